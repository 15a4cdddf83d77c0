/*
 * Closes the statistics activity when its view model's closeSignal emits true, and ignores false
 * values. onCreate must run first, since it stores the view model and makes the only subscription.
 * onDestroy clears the container that holds that subscription.
 */
package com.syladex.fc.statistic

import androidx.lifecycle.lifecycleScope
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.statistic.viewmodels.StatisticViewModel

class StatisticActivityObserver(private val _statisticActivity: StatisticActivity) {
    private val _disposables = ClosableDisposables.factory.create()
    private lateinit var _viewModel: StatisticViewModel

    private fun attachObservers() {
        // The subscription runs in the activity's lifecycleScope and is kept in _disposables so
        // that onDestroy can release it.
        _disposables.add(_viewModel.closeSignal.subscribe({
                if (it) { _statisticActivity.finish() }
            }, _statisticActivity.lifecycleScope))
    }

    fun onCreate(viewModel: StatisticViewModel) {
        _viewModel = viewModel
        attachObservers()
    }

    fun onDestroy() {
        _disposables.clear()
    }
}

/*
 * Closes the word-edit activity when the view model's close signal emits true. onCreate stores the
 * view model and subscribes, and onDestroy clears the container.
 */
package com.syladex.fc.editing

import androidx.lifecycle.t_2

import com.syladex.fc.editing.viewmodels.WordEditViewModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

class WordEditObserver(private val _activity: WordEditActivity) {

    private val _disposables: ClosableDisposables
    /**
     * Accessing this before onCreate throws.
     */
    private lateinit var _viewModel: WordEditViewModel

    private fun attachObservers() {
        _disposables.add(
            _viewModel.closeSignal.subscribe(
                { value: Boolean ->
                    if (value) {
                        _activity.finish()
                    }
                },
                t_2.a(_activity))
        )
    }

    fun onCreate(viewModel: WordEditViewModel) {
        _viewModel = viewModel
        attachObservers()
    }

    fun onDestroy() {
        _disposables.clear()
    }

    init {
        _disposables = ClosableDisposables.factory.create()
    }
}

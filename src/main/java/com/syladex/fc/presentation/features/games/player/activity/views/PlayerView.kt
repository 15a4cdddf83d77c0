package com.syladex.fc.presentation.features.games.player.activity.views

import android.app.Activity
import com.syladex.fc.R
import com.syladex.fc.data.models.PlayerModel
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.presentation.features.games.learn.view.ReviewItViewPager
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import com.syladex.fc.base.sqlite.IndexType as LanguageSide

/**
 * The player's word pages: shows the played records in the activity's pager and follows the
 * view model's current record, font sizes and field visualization. A tap on a page calls onTouch.
 */
class PlayerView(
    private val _activity: Activity,
    private val _onTouch: () -> Unit,
    private val _scope: CoroutineScope
) {
    private lateinit var _presenter: PlayerViewModel
    private var _adapter: WordPagerAdapter? = null
    // The records are kept, so records that come before the player starts are shown at start.
    private var _records: PlayerModel.RecordsInfo? = null

    private val _pager: ReviewItViewPager
        get() = _activity.findViewById(R.id.viewpager_words)

    fun initialize(presenter: PlayerViewModel) {
        _presenter = presenter
        presenter.startPlayer.subscribe({ onStartPlayer(it) }, _scope)
        presenter.stopPlayer.subscribe({ onStopPlayer() }, _scope)
        presenter.records.subscribe({ it.runIfActed { info -> onRecordsInfoChanged(info) } }, _scope)
        presenter.currentItem.subscribe({ it.runIfActed { index -> onCurrentItemChanged(index) } }, _scope)
        presenter.fontSizeUpdate.subscribe({ onFontSizeUpdate(it) }, _scope)
        presenter.updateFieldsVisualization.subscribe({ value: Boolean -> onFieldsVisualizationChanged(value) }, _scope)
    }

    private fun onStartPlayer(info: PlayerViewModel.StartInformation) {
        val adapter = WordPagerAdapter(_activity, info.fieldVisualization, info.fontSize, OnSimpleClickListener { _onTouch() })
        _adapter = adapter
        _pager.adapter = adapter
        _records?.let { fill(adapter, it) }
    }

    private fun onStopPlayer() {
        _adapter?.destroy()
        _adapter?.notifyDataSetChanged()
    }

    private fun onRecordsInfoChanged(info: PlayerModel.RecordsInfo) {
        _records = info
        _adapter?.let { fill(it, info) }
    }

    // The sides are taken as the player service takes them, so the page shows the words it speaks.
    private fun fill(adapter: WordPagerAdapter, info: PlayerModel.RecordsInfo) {
        val direction = _presenter.languageDirection
        adapter.clear()
        info.records.forEach {
            adapter.addItem(WordPagerAdapter.Item(it.getWord(LanguageSide.FIRST.getType(!direction)),
                it.getWord(LanguageSide.SECOND.getType(!direction))))
        }
        adapter.notifyDataSetChanged()
        if (info.currentIndex >= 0) {
            _pager.setCurrentItem(info.currentIndex, false)
        }
    }

    private fun onCurrentItemChanged(index: Int) {
        if (index >= 0) {
            _pager.setCurrentItem(index, true)
        }
    }

    private fun onFontSizeUpdate(modifier: PlayerViewModel.FontSizeModifier) {
        _adapter?.let {
            it.updateFont(modifier)
            it.notifyDataSetChanged()
        }
    }

    // The adapter reads the settings' own map, so the pages on screen only need to be re-arranged.
    private fun onFieldsVisualizationChanged(value: Boolean) {
        if (!value) return
        _adapter?.let { adapter ->
            for (i in 0 until _pager.childCount) {
                adapter.updateFieldVisualization(_pager.getChildAt(i))
            }
        }
    }
}

/*
 * Adapts the review page view for auto-play, where the user cannot swipe the pager and pages come
 * from an adapter given the simple-click listener. The current page is redrawn on pause and
 * resume. update rebuilds the adapter from paired word and translation lists, adds a terminator
 * page, attaches the adapter at the presenter's last index and then reports that word as current.
 */
package com.syladex.fc.game.auto_play.views

import android.view.View
import androidx.viewpager.widget.PagerAdapter

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.enums.PageViewMoveDirection
import com.syladex.fc.game.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.game.learn.view.ReviewItFragmentAdapter
import com.syladex.fc.game.learn.view.ReviewItView

class AutoPlayReviewItView(resId: Int, private val _onSimpleClickListener: OnSimpleClickListener) :
    ReviewItView(resId) {
    override fun activate() {
        super.activate()
        // Applied after super.activate(), so pages change only from code and not by swiping.
        pager.enableSwipeability(false)
    }

    override fun createReviewItAdapter(): ReviewItFragmentAdapter {
        return ReviewItFragmentAdapter(
            activity, this,
            presenter, createEditButtonListener(),
            createSayButtonListener(), null, _onSimpleClickListener, false, false, false
        )
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.PLAYER
    }

    override fun pause() {
        super.pause()
        // Redraws the visible page so it reflects the paused state.
        adapter.updateItem(pager.currentItem)
    }

    override fun resume() {
        super.resume()
        adapter.updateItem(pager.currentItem)
    }

    /**
     * words and translate are paired by index, so translate needs at least as many entries as
     * words or the loop throws.
     */
    override fun update(words: List<IWord?>, translate: List<IWord?>) {
        adapter.clear()
        for (index in words.indices) {
            adapter.addItem(words[index], translate[index])
        }
        adapter.addTerminatorItem()
        if (pager != null) {
            // An empty adapter is set first so the pager drops its current pages before the real adapter is attached
            pager.adapter = object : PagerAdapter() {
                override fun getCount(): Int = 0
                override fun isViewFromObject(view: View, `object`: Any): Boolean = false
            }
            pager.currentItem = presenter.lastIndex
            pager.adapter = adapter
            // The index is set again after the real adapter is attached, since the adapter only
            // has pages to position on from that point.
            pager.currentItem = presenter.lastIndex
        }
        // Reported with direction NEXT even when the index did not change.
        onChangeWord(presenter.lastIndex, PageViewMoveDirection.NEXT)
    }
}

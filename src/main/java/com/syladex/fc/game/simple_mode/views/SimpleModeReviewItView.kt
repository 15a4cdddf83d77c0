/*
 * Fits ReviewItView to simple flashcard mode like the other simple-mode views, and rebuilds the
 * review pager from scratch whenever new word lists arrive.
 */
package com.syladex.fc.game.simple_mode.views

import android.view.View
import androidx.viewpager.widget.PagerAdapter
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.enums.PageViewMoveDirection
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.game.learn.view.ReviewItView

open class SimpleModeReviewItView(resId: Int) : ReviewItView(resId) {
    override fun createDialogShower(): GameViewDialogShower {
        return SimpleViewDialogShower(parentActivity, mLocalizer)
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.SIMPLE_FLASHCARDS
    }

    override fun getShowForgetWordButton(): Boolean {
        return true
    }

    /**
     * words and translate are read as parallel lists; translate needs at least as many entries as
     * words, or indexing throws IndexOutOfBoundsException.
     */
    override fun update(words: List<IWord?>, translate: List<IWord?>) {
        adapter.clear()
        for (i in words.indices) adapter.addItem(words[i], translate[i])
        // Appended after every word pair, so the terminator is always last, even when words is
        // empty.
        adapter.addTerminatorItem()
        // Copied to a local val so Kotlin can smart-cast it to non-null inside the if.
        val reviewItPager = reviewItPager
        if (reviewItPager != null) {
            // An empty adapter is set first so the pager drops its old pages before the real adapter is attached
            reviewItPager.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return 0
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return false
                }
            }
            reviewItPager.currentItem = presenter.lastIndex
            reviewItPager.adapter = adapter
            // Set again after attaching, because ViewPager ignores a current item set while its
            // adapter has zero pages.
            reviewItPager.currentItem = presenter.lastIndex
        }
        // Runs even when the pager is null, with NOT_DEFINED because the jump to lastIndex has no
        // move direction.
        onChangeWord(presenter.lastIndex, PageViewMoveDirection.NOT_DEFINED)
    }
}

/*
 * Shows review cards in a pager for an auto-play game and tells the presenter which record is on
 * screen. Content comes in through update: it fills the ReviewItPagerAdapter with word/translation
 * pairs and a terminator item, then jumps to the presenter's last index. ItemSelectedListener
 * tracks the current page and the scroll state. A selection made while the pager is still moving
 * is held back until the pager is idle, and then onChangeWord sends the record, or null for an
 * empty item, to the presenter. activate must run before update, because update uses the adapter
 * without checking that it is initialized.
 */
package com.syladex.fc.presentation.features.games.auto_play.views

import android.app.Dialog
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.grammar.LanguagePair2
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.features.games.auto_play.presenters.AutoPlayReviewItPresenter
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed
import com.syladex.fc.presentation.features.games.learn.view.LearnView
import com.syladex.fc.presentation.features.games.learn.view.ReviewItPagerAdapter
import com.syladex.fc.presentation.features.games.learn.view.ReviewItViewPager
import com.syladex.fc.presentation.features.games.learn.view.ZoomOutPageTransformer
import com.syladex.fc.statistic.sqlite.GameType

class AutoPlayReviewItView(
    resourceLayoutId: Int,
    private val _onSimpleClickListener: OnSimpleClickListener
):
    LearnView(resourceLayoutId) {
    /**
     * Found in activate from the activity layout; stays null if that lookup fails.
     */
    private var pager: ReviewItViewPager? = null
    /**
     * Set in activate; every member except update checks isInitialized before using it.
     */
    private lateinit var adapter: ReviewItPagerAdapter
    private val listener = ItemSelectedListener();
    /**
     * A selection held back until scrolling stops, with the direction it was reached from.
     */
    class PageSelection(val position: Int, val direction: PageViewMoveDirection)

    inner class ItemSelectedListener : ViewPager.OnPageChangeListener {
        /**
         * Mirrors the pager's scroll state; nextSlide refuses to move unless this is IDLE.
         */
        var scrollState = ViewPager.SCROLL_STATE_IDLE
        private var pendingSelection: PageSelection? = null
        /**
         * -1 means no page has been seen yet, so the first selection gets NOT_DEFINED.
         * onChangeWord also writes it, so the next direction is measured from the last handled
         * page.
         */
        var currentPage = -1

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            var direction = PageViewMoveDirection.NOT_DEFINED
            if (currentPage >= 0) {
                // Example: with currentPage 3, position 4 gives diff 1 and NEXT, position 2 gives
                // PREV, and position 3 gives NOT_DEFINED.
                val diff = position - currentPage
                direction = if (diff > 0) {
                    PageViewMoveDirection.NEXT
                } else if (diff < 0) {
                    PageViewMoveDirection.PREV
                } else {
                    PageViewMoveDirection.NOT_DEFINED
                }
            }

            currentPage = position

            // The presenter gets the selected record at once, even mid-scroll, while onChangeWord
            // may be deferred below; the cast requires the presenter to be an
            // AutoPlayReviewItPresenter.
            val itemInfo = adapter.getInfo(position)
            if (itemInfo is ReviewItPagerAdapter.DataItem) {
                (presenter as AutoPlayReviewItPresenter).updateSelectedPage(
                    itemInfo.record,
                    position
                )
            }

            // When idle, the selection is handled now; otherwise it is stored, and a later
            // selection during the same scroll replaces the earlier one.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                pendingSelection = null
                onChangeWord(position, direction)
            } else {
                pendingSelection = PageSelection(position, direction)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            scrollState = state
            // If it went from scrolling to idle but we had a saved selection, process it now.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (pendingSelection != null) {
                    // The field is cleared before onChangeWord runs, so a stored selection is
                    // handled only once.
                    val selection = pendingSelection
                    pendingSelection = null
                    onChangeWord(selection!!.position, selection.direction)
                }
            }
        }
    }

    private fun createEditButtonListener() : IButtonPressed {
        return object: IButtonPressed {
            override fun pressed() {
                if (::adapter.isInitialized) {
                    // The edit action fires only when the current page holds a DataItem; other
                    // pages ignore the button.
                    val item = adapter.getInfo(pager?.currentItem ?: -1)
                    if (item is ReviewItPagerAdapter.DataItem) {
                        presenter.fireEditCard()
                    }
                }
            }
        }
    }

    private fun createReviewItAdapter() : ReviewItPagerAdapter {
        return ReviewItPagerAdapter(
            this.activity,
            this,
            presenter,
            createEditButtonListener(),
            createSayButtonListener(),
            null,
            _onSimpleClickListener,
            false,
            false,
            false
        )
    }

    private fun createSayButtonListener(): IButtonSayPressed {
        return object : IButtonSayPressed {
            override fun pressed(tag: Any?) {
                if(::adapter.isInitialized) {
                    // Same guard as the edit button; the tag is passed to the presenter unchanged.
                    val wordPosition = pager?.currentItem ?: -1
                    val item = adapter.getInfo(wordPosition)
                    if (item is ReviewItPagerAdapter.DataItem) {
                        presenter.fireSpeakRecordByButton(item.record, tag)
                    }
                }
            }
        }
    }

    fun hasNextSlide(): Boolean {
        // Example: 4 words plus the terminator give count 5, so currentItem 3 has a next slide and
        // currentItem 4 does not.
        return pager != null && pager!!.adapter != null &&
                pager!!.currentItem < pager!!.adapter!!.count - 1;
    }

    // Returns true if the next slide was selected
    fun nextSlide(): Boolean {
        if (pager == null) {
            return false;
        }

        if (!hasNextSlide()) {
            return false;
        }

        // No move is started while a scroll is in progress, so it cannot overlap a held-back
        // selection.
        if (listener.scrollState != ViewPager.SCROLL_STATE_IDLE) {
            return false;
        }

        val nextItemNumber = pager!!.currentItem + 1;

        val itemInfo = adapter.getInfo(nextItemNumber)
        // An EmptyItem is not scrolled to; the presenter is told directly with a null record, and
        // listener.currentPage moves on while the pager's currentItem stays where it was. Either
        // branch returns true.
        if (itemInfo is ReviewItPagerAdapter.EmptyItem){
            onChangeWord(nextItemNumber, PageViewMoveDirection.NEXT)
        }
        else {
            // Animated move; the listener's onPageSelected and its later idle state change lead to
            // onChangeWord.
            pager!!.setCurrentItem(nextItemNumber, true)
        }

        return true
    }

    fun getCurrentSlideId(): Int {
        return pager?.currentItem ?: -1
    }

    /**
     * Maps a position to its adapter item. A DataItem sends its record and an EmptyItem sends
     * null; any other item makes no presenter call, but currentPage is still updated.
     */
    private fun onChangeWord(position: Int, direction: PageViewMoveDirection) {
        val item = adapter.getInfo(position)
        listener.currentPage = position
        if (item is ReviewItPagerAdapter.DataItem) {
            presenter.recordSelected(item.record, direction)
        }
        else if (item is ReviewItPagerAdapter.EmptyItem) {
            presenter.recordSelected(null, direction)
        }
    }

    override fun activate() {
        super.activate()
        // Failures here are only logged, which can leave pager null or adapter uninitialized; the
        // guards in the other members cover that.
        try {
            this.pager = this.getReviewItPager()
            this.adapter = this.createReviewItAdapter()
            this.pager?.addOnPageChangeListener(listener)
            this.pager?.setPageTransformer(true, ZoomOutPageTransformer())
            this.pager?.enableSwipeability(false)
        }
        catch (ex: Exception) {
            this.log.error("Error setActivity.", ex)
        }
    }

    override fun deactivate() {
        // The adapter is destroyed before the base deactivation, and the page listener is removed
        // after it.
        if (::adapter.isInitialized) adapter.destroy()
        super.deactivate();
        this.pager?.removeOnPageChangeListener(listener)
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.PLAYER
    }

    private fun showTutorialDialog() {
        // Any touch dismisses the dialog, and returning false passes the event to no dialog view.
        val dialog: Dialog = object : Dialog(this.activity.getActivity(), R.style.full_screen_tutorial_dialog) {
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                // Tap anywhere to close dialog.
                this.dismiss()
                return false
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tutorial_for_review_it)
        // Full-screen, translucent, undimmed and with a transparent background, so the tutorial
        // layout is drawn over the game.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.setFormat(PixelFormat.TRANSLUCENT)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }

        dialog.show()

        // The view is looked up after show, once the content view is attached.
        val imageViewSwipe = dialog.window?.findViewById<ImageView>(R.id.imageViewSwipe)
        val animationSwipe: Animation = AnimationUtils.loadAnimation(this.activity.getActivity(), R.anim.swipe_animation)
        imageViewSwipe?.startAnimation(animationSwipe)
    }

    override fun onPostActivate() {
        // The first-run flag is set only when the tutorial is shown, and both branches act only
        // when the mode is not PLAYER.
        if (this.preferences.isFirstRunForGame(GameType.LEARN_IT)) {
            if (this.getDefaultGameTypeMode() != GameTypeMode.PLAYER) {
                this.preferences.setFirstRunForGame(GameType.LEARN_IT)
                this.showTutorialDialog()
            }
        }
        else {
            val manager = hintManager
            if (getDefaultGameTypeMode() != GameTypeMode.PLAYER && !manager.isDisplayed(HintManager.Types.SHOW_TTS_VOICES_HINT)) {
                activity.showTtsVoiceHint()
            }
        }

        super.onPostActivate()
    }

    /**
     * Rebuilds all items, then tells the presenter again about the current slide, which is -1 if
     * there is no pager.
     */
    override fun invalidate() {
        if (::adapter.isInitialized) {
            this.adapter.updateItems()
        }
        this.onChangeWord(this.getCurrentSlideId(), PageViewMoveDirection.NOT_DEFINED)
    }

    fun getReviewItPager(): ReviewItViewPager {
        val view = this.activity.getActivity().findViewById<View>(R.id.game_reviewit_gallery)

        // Throws if the view is missing or of another type; activate catches this.
        return view as ReviewItViewPager
    }

    override fun pause() {
        super.pause();
        // The page at the current index is refreshed on pause, and the same is done on resume.
        val index = pager?.currentItem ?: -1

        if (::adapter.isInitialized && pager != null) {
            adapter.updateItem(index)
        }
    }

    override fun resume() {
        super.resume()
        val index = pager?.currentItem ?: -1

        if (::adapter.isInitialized && pager != null) {
            adapter.updateItem(index)
        }
    }

    override fun update(words: List<IWord>, translate: List<IWord>) {
        // The items are rebuilt from scratch on each call.
        adapter.clear()

        // Words and translations are paired by index, so translate needs at least words.size
        // entries; 3 words give pairs 0..2.
        for (i in 0..<words.size) {
            adapter.addItem(words[i], translate[i]);
        }

        // The terminator comes after the words, so the count is words.size + 1.
        adapter.addTerminatorItem();

        var index = presenter.getLastIndex()

        if (pager != null) {
            // An empty adapter is set first so the pager drops its current pages
            pager!!.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return 0
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    return false
                }
            }

            // Once the real adapter is attached, the second setCurrentItem moves the pager to the
            // restored index.
            pager!!.setCurrentItem(index)
            pager!!.adapter = adapter
            pager!!.setCurrentItem(index)
        }

        // The presenter is told about the restored index directly with NEXT, whether or not the
        // pager fired a selection.
        onChangeWord(index, PageViewMoveDirection.NEXT)
    }

    override fun onSetFontModifier(indexType: LanguageSide, modifier: Int) {
        // A font change re-renders every item.
        if(::adapter.isInitialized) this.adapter.updateItems()
    }

    override fun getTitle(): String {
        val base = this.presenter.getCurrentBase()
        // The name side comes from the language pair's reversed flag; the cast requires a
        // LanguagePair2.
        val view = base.getName(LanguageSide.FIRST.getType((this.presenter.getLanguagePair() as LanguagePair2).reversed))

        return view
    }
}

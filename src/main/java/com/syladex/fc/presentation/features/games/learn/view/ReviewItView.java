/*
 * Drives the review game screen. On activation it looks up the pager, creates the fragment adapter
 * with edit, say and forget listeners, and attaches a page-change listener. update refills the
 * adapter from parallel card and translation lists plus a trailing terminator page, re-attaches it
 * and moves to the presenter's last index. Each page change, whether from a swipe, nextSlide or
 * invalidate, reaches onChangeWord, which tells the presenter the selected record and the move
 * direction and rebuilds that page's fragment. deactivate clears the fragments and detaches the
 * listener.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syladex.fc.base.sqlite.IndexType;
import app.util2.Logger;

import com.syladex.fc.R;
import com.syladex.fc.R.id;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection;
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextSizeTextView;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.List;

public class ReviewItView extends LearnView {
    protected ReviewItViewPager pager = null;
    protected ReviewItFragmentAdapter adapter;

    public ReviewItView(int maxStatisticsItemCount) {
        super(maxStatisticsItemCount);
    }

    public IButtonPressed createForgetButtonListener() {
        return new ForgetButtonListener(this);
    }

    public IButtonPressed createEditButtonListener() {
        return new IButtonPressed() {
            @Override
            public void pressed() {
                // The listener reads the adapter field when pressed, so it uses whichever adapter
                // the latest activate created; with no adapter or no page data the press is
                // ignored.
                ReviewItFragmentAdapter adapter = ReviewItView.this.adapter;
                if (adapter != null) {
                    ReviewItFragmentAdapter.ItemData data = adapter.getInfo(ReviewItView.this.pager.getCurrentItem());
                    if (data != null) {
                        // fireEditCard takes no argument, so the current page's data only gates
                        // the call.
                        ReviewItView.this.presenter.fireEditCard();
                    }
                }
            }
        };
    }

    public IButtonSayPressed createSayButtonListener() {
        return new IButtonSayPressed() {
            @Override
            public void pressed(Object tag) {
                ReviewItFragmentAdapter adapter = ReviewItView.this.adapter;
                if (adapter != null) {
                    ReviewItFragmentAdapter.ItemData data = adapter.getInfo(ReviewItView.this.pager.getCurrentItem());
                    if (data != null) {
                        // On the terminator page the data exists but has no word, so a null record
                        // is passed with the tag.
                        ReviewItView.this.presenter.fireSpeakRecordByButton(data.getRecord(), tag);
                    }
                }
            }
        };
    }

    public ReviewItFragmentAdapter createReviewItAdapter() {
        // The click listener does nothing; edit and say buttons are always enabled, while the
        // forget button follows getShowForgetWordButton().
        return new ReviewItFragmentAdapter(this.activity, this, this.presenter, createEditButtonListener(),
                createSayButtonListener(), createForgetButtonListener(), () -> { }, true, true, getShowForgetWordButton());
    }

    @Override
    public void activate() {
        super.activate();
        // Failures are only logged. If adapter creation throws, the adapter field keeps its
        // previous value.
        try {
            this.pager = getReviewItPager();
            this.adapter = createReviewItAdapter();

            if (this.pager != null) {
                // The same listener instance is added here and removed in deactivate, so the
                // removal matches.
                this.pager.addOnPageChangeListener(this.listener);
                this.pager.setPageTransformer(true, new ZoomOutPageTransformer());
            }
        } catch (Exception ex) {
            Logger.error("Error setActivity.", ex);
        }
    }

    @Override
    public void deactivate() {
        if (this.adapter != null) {
            this.adapter.destroy();
        }
        super.deactivate();
        // The pager is looked up again here rather than read from the field.
        com.syladex.fc.presentation.features.games.learn.view.ReviewItViewPager pager = this.getReviewItPager();
        if (pager != null) {
            pager.removeOnPageChangeListener(this.listener);
        }
    }

    @Override
    public void onPostActivate() {
        PreferenceParams preferenceParams = this.getPreferences();
        // In player mode neither the tutorial nor the voice hint is shown, and setFirstRunForGame
        // is not called.
        if (preferenceParams.isFirstRunForGame(GameType.LEARN_IT)) {
            if (!getDefaultGameTypeMode().equals(GameTypeMode.PLAYER)) {
                this.getPreferences().setFirstRunForGame(GameType.LEARN_IT);
                showTutorialDialog();
            }
        } else if (!getDefaultGameTypeMode().equals(GameTypeMode.PLAYER)){
            // The voice hint is offered on each later activation until its hint is marked as
            // displayed.
            if (!this.getHintManager().isDisplayed(HintManager.Types.SHOW_TTS_VOICES_HINT)) {
                this.activity.showTtsVoiceHint();
            }
        }
        super.onPostActivate();
    }

    @Override
    public void update(List<IWord> cards, List<IWord> translates) {
        // translates must have at least as many entries as cards, or get(i) throws. With 3 cards
        // the adapter holds 4 pages, and page 3 is the terminator with no word.
        this.adapter.clear();
        for (int i = 0; i < cards.size(); i++) {
            this.adapter.addItem(cards.get(i), translates.get(i));
        }
        this.adapter.addTerminatorItem();

        int currentPageId = this.getPresenter().getLastIndex();
        ViewPager pager = this.getReviewItPager();
        if (pager != null) {
            // an empty adapter is set first so the pager drops its current pages
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return 0;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return false;
                }
            });
            // The second setCurrentItem, made after the real adapter is attached, is the call that
            // positions the pager on the refilled list.
            pager.setCurrentItem(currentPageId);
            pager.setAdapter(this.adapter);
            pager.setCurrentItem(currentPageId);
        }

        // The presenter is told about the restored page directly, with no direction, whether or
        // not the pager reported a selection.
        onChangeWord(currentPageId, PageViewMoveDirection.NOT_DEFINED);
    }

    public ReviewItViewPager getReviewItPager() {
        return (ReviewItViewPager)this.activity.getActivity().findViewById(R.id.game_reviewit_gallery);
    }

    private final ItemSelectedListener listener = new ItemSelectedListener();

    public class ItemSelectedListener implements ViewPager.OnPageChangeListener {
        /**
         * -1 means no page has been seen yet, so the first selection has no direction.
         */
        int currentPage = -1;

        private ItemSelectedListener() {
        }

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float offset, int offsetPos) {
        }

        public void onPageSelected(int position) {
            PageViewMoveDirection direction = PageViewMoveDirection.NOT_DEFINED;
            if (this.currentPage >= 0) {
                // The direction comes from the sign of the step: from page 2 to 3 gives NEXT, from
                // 3 to 1 gives PREV, and reselecting page 3 stays NOT_DEFINED.
                int move = position - this.currentPage;
                if (move > 0) {
                    direction = PageViewMoveDirection.NEXT;
                } else if (move < 0) {
                    direction = PageViewMoveDirection.PREV;
                }
            }
            this.currentPage = position;
            onChangeWord(position, direction);
        }
    }

    public int getCurrentSlideId() {
        if (this.pager != null) {
            return this.pager.getCurrentItem();
        }
        return -1;
    }

    public void onChangeWord(int pageId, PageViewMoveDirection direction) {
        ReviewItFragmentAdapter.ItemData data = this.adapter.getInfo(pageId);
        // Storing the page here means a later swipe is measured from it even when this call did
        // not come from the listener. For example, after update restores page 5, a swipe to 6
        // reports NEXT.
        this.listener.currentPage = pageId;
        if (data != null) {
            // The terminator page has no word, so the presenter receives a null record for it.
            IRecord Irecord = data.getWord() != null ? (IRecord) data.getWord().getParent() : null;
            this.presenter.recordSelected(Irecord, direction);
            this.adapter.updateItem(pageId);
        }
    }

    public boolean hasNextSlide() {
        // With the terminator counted, a 4-page adapter has a next slide from pages 0 to 2 but not
        // from page 3.
        return (this.pager != null
                && this.pager.getCurrentItem() < this.pager.getAdapter().getCount() - 1);
    }

    public boolean nextSlide() {
        if (hasNextSlide()) {
            // The pager's selection callback then reaches onChangeWord with the NEXT direction.
            this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getLocalizer().getString(R.string.game_reviewit_title);
    }

    @Override
    public void onSetFontModifier(IndexType side, int delta) {
        ViewPager pager = getReviewItPager();
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View view = pager.getChildAt(i);
                if (view != null) {
                    ChangeTextSizeTextView fontModifableControl = null;
                    if (side == IndexType.FIRST) {
                        fontModifableControl = (ChangeTextSizeTextView) view.findViewById(R.id.game_reviewit_translate);
                    } else {
                        fontModifableControl = (ChangeTextSizeTextView) view.findViewById(R.id.game_reviewit_word);
                    }

                    if (fontModifableControl != null) {
                        fontModifableControl.changeFontSize(delta);
                    }
                }
            }
        }
    }

    @Override
    public void invalidate() {
        // Re-announces the current page. With no pager the id is -1, getInfo returns null and the
        // presenter is not called.
        this.onChangeWord(this.getCurrentSlideId(), PageViewMoveDirection.NOT_DEFINED);
    }

    public void showTutorialDialog() {
        // Any touch dismisses the dialog, and returning false reports the event as not handled.
        Dialog dialog = new Dialog(this.activity.getActivity(), R.style.full_screen_tutorial_dialog) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                this.dismiss();
                return false;
            }

        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_tutorial_for_review_it);

        // Full-screen, translucent, undimmed and with a transparent background, so the game screen
        // stays visible under the tutorial.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The swipe image is found and animated only after show(), once the content view is in the
        // window.
        ImageView imageViewSwipe = (ImageView) dialog.getWindow().findViewById(R.id.imageViewSwipe);
        Animation animationSlide = AnimationUtils.loadAnimation(this.activity.getActivity(), R.anim.swipe_animation);
        imageViewSwipe.startAnimation(animationSlide);
    }

    public static void noOp() {
    }
}

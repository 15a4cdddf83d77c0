/*
 * Runs the review game as a ViewPager of card pages. activate finds the pager and builds a
 * ReviewItPagerAdapter wired to edit, say and forget listeners. update refills the adapter,
 * reattaches it and moves to the presenter's last index. Each page selection passes through
 * ItemSelectedListener to onChangeWord, which tells the presenter the shown record and the move
 * direction. If activate fails, pager and adapter can stay null, so most entry points check them
 * first.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.presentation.core.helpers.ClickDispatcher;
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.statistic.sqlite.GameType;

import com.syladex.fc.base.sqlite.IndexType;

import java.util.List;

public class ReviewItViewNew extends LearnView {

    /**
     * Null until activate succeeds, replaced by a new adapter on each activate, and destroyed in
     * deactivate.
     */
    protected ReviewItPagerAdapter adapter;
    protected ReviewItViewPager pager = null;

    /**
     * A single listener for the life of the view, so the object added in activate is the same one
     * removed in deactivate; its currentPage is the base for computing move direction.
     */
    private final ItemSelectedListener listener = new ItemSelectedListener();

    public ReviewItViewNew(int pageId) {
        super(pageId);
    }

    @Override
    public String getTitle() {
        return getLocalizer().getString(R.string.game_reviewit_title);
    }

    @Override
    public void activate() {
        super.activate();
        // Failures while finding the pager or building the adapter are only logged, so activation
        // completes with pager or adapter possibly null.
        try{
            pager = getReviewItPager();
            adapter = createReviewItAdapter();
            if (pager != null) {
                pager.addOnPageChangeListener(listener);
                pager.setPageTransformer(true, new ZoomOutPageTransformer());
            }
        } catch (Exception e){
            getLog().error("Error setActivity.", e);
        }
    }

    @Override
    public void onPostActivate() {
        // The tutorial appears once, on the first run that is not in PLAYER mode; in PLAYER mode
        // the first-run flag is left set, so the tutorial still waits. Later runs outside PLAYER
        // mode show the TTS voice hint while the hint manager reports it as not displayed.
        if (getPreferences().isFirstRunForGame(GameType.LEARN_IT)){
            if (!getDefaultGameTypeMode().equals(GameTypeMode.PLAYER)){
                getPreferences().setFirstRunForGame(GameType.LEARN_IT);
                showTutorialDialog();
            }
        } else {
            if (!getDefaultGameTypeMode().equals(GameTypeMode.PLAYER) &&
                    !getHintManager().isDisplayed(HintManager.Types.SHOW_TTS_VOICES_HINT)){
                activity.showTtsVoiceHint();
            }
        }
        super.onPostActivate();
    }

    /**
     * The edit action fires only when the current page is a DataItem; on any other page type,
     * pressing edit does nothing.
     */
    public IButtonPressed createEditButtonListener(){
        return new IButtonPressed() {
            @Override
            public void pressed() {
                if (null != adapter) {
                    ReviewItPagerAdapter.Item item = adapter.getInfo(pager.getCurrentItem());
                    if (item instanceof ReviewItPagerAdapter.DataItem) {
                        presenter.fireEditCard();
                    }
                }
            }
        };
    }

    public IButtonPressed createForgetButtonListener(){
        return new ReviewItViewNew$3(this);
    }

    /**
     * Speaks the record of the current DataItem page and passes the pressed button on as the
     * sender; other pages are ignored.
     */
    public IButtonSayPressed createSayButtonListener(){
        return new IButtonSayPressed() {
            @Override
            public void pressed(Object sender) {
                if (null != adapter) {
                    ReviewItPagerAdapter.Item item = adapter.getInfo(pager.getCurrentItem());
                    if (item != null && item instanceof ReviewItPagerAdapter.DataItem) {
                        ReviewItPagerAdapter.DataItem dataItem = (ReviewItPagerAdapter.DataItem) item;
                        presenter.fireSpeakRecordByButton(dataItem.getRecord(), sender);
                    }
                }
            }
        };
    }

    /**
     * Each adapter gets new listeners, and they read adapter and pager from this view only when
     * pressed, so they act on whichever adapter is current at that moment.
     */
    public ReviewItPagerAdapter createReviewItAdapter(){
        return new ReviewItPagerAdapter(activity,
                this, presenter,
                createEditButtonListener(),
                createSayButtonListener(),
                createForgetButtonListener(), new ClickDispatcher(3),
                true, true, getShowForgetWordButton());
    }

    @Override
    public void onSetFontModifier(IndexType side, int modifierSP) {
        // Both arguments are ignored; a font change only makes the adapter update its items.
        if (adapter != null) adapter.updateItems();
    }

    public ReviewItViewPager getReviewItPager(){
        return activity.getActivity().findViewById(R.id.game_reviewit_gallery);
    }

    public int getCurrentSlideId(){
        if (pager != null) {
            return pager.getCurrentItem();
        } else {
            return -1;
        }
    }

    @Override
    public void deactivate() {
        // The adapter is destroyed before base deactivation. The pager is then looked up again
        // instead of using the field, and the listener is removed so the pager stops reporting
        // page changes to this view.
        if (adapter != null) adapter.destroy();
        super.deactivate();
        ViewPager pager = getReviewItPager();
        if (pager != null){
            pager.removeOnPageChangeListener(listener);
        }
    }

    @Override
    public void invalidate() {
        if (null != adapter) {
            adapter.updateItems();
        }
        onChangeWord(getCurrentSlideId(), PageViewMoveDirection.NOT_DEFINED);
    }

    @Override
    public void update(List<IWord> oldTranslations, List<IWord> newTranslations) {
        // Requires a non-null adapter and a newTranslations list at least as long as
        // oldTranslations; words are paired by position, and a terminator item is appended after
        // them.
        adapter.clear();

        for (int i = 0; i < oldTranslations.size(); i++) {
            adapter.addItem(oldTranslations.get(i), newTranslations.get(i));
        }
        adapter.addTerminatorItem();

        int dataIndex = getPresenter().getLastIndex();

        ViewPager pager = getReviewItPager();

        if (pager != null) {
            // Switching to an empty adapter first makes the pager drop the pages built from the
            // old contents, so the refilled adapter gets fresh pages; the last setCurrentItem
            // places the pager on dataIndex in the real adapter.
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return 0;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return false;
                }
            });
            pager.setCurrentItem(dataIndex);
            pager.setAdapter(adapter);
            pager.setCurrentItem(dataIndex);
        }
        // Reported directly, and also when no pager was found, so the presenter learns the
        // selected page after every update.
        onChangeWord(dataIndex, PageViewMoveDirection.NOT_DEFINED);
    }

    public void onChangeWord(int pageIndex, PageViewMoveDirection moveDirection) {
        ReviewItPagerAdapter.Item item;

        // currentPage is set before the presenter call, so the next swipe is measured from this
        // page. DataItem pages select their record and EmptyItem pages select null; a null item or
        // any other type leaves the presenter untouched.
        item = adapter.getInfo(pageIndex);
        listener.currentPage = pageIndex;
        if (null != item) {
            if (item instanceof ReviewItPagerAdapter.DataItem) {
                ReviewItPagerAdapter.DataItem dataItem =
                        (ReviewItPagerAdapter.DataItem) item;
                presenter.recordSelected(dataItem.getRecord(), moveDirection);
            } else if (item instanceof ReviewItPagerAdapter.EmptyItem) {
                presenter.recordSelected(null, moveDirection);
            }
        }
    }

    public static void noOp() {
    }

    public class ItemSelectedListener implements ViewPager.OnPageChangeListener{

        /**
         * -1 means no page has been seen yet, so the first selection reports NOT_DEFINED.
         */
        int currentPage = -1;

        private ItemSelectedListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            PageViewMoveDirection direction = PageViewMoveDirection.NOT_DEFINED;
            // Example: coming from page 3, selecting 4 gives NEXT, 2 gives PREV, and 3 again stays
            // NOT_DEFINED.
            if (currentPage>=0){
                int distance = position - currentPage;
                if (distance > 0) direction = PageViewMoveDirection.NEXT;
                else if (distance < 0) direction = PageViewMoveDirection.PREV;
            }

            currentPage = position;
            onChangeWord(position, direction);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void showTutorialDialog(){
        // Any touch closes the tutorial; super is never called, so the dialog's own views never
        // receive touches.
        final Dialog dialog = new Dialog(activity.getActivity(), R.style.full_screen_tutorial_dialog){
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                this.dismiss();
                return false;
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tutorial_for_review_it);
        // A full-screen, translucent window with a transparent background and no dimming keeps the
        // game visible behind the swipe animation.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView imageView = dialog.getWindow().findViewById(R.id.imageViewSwipe);
        Animation anim = AnimationUtils.loadAnimation(activity.getActivity(), R.anim.swipe_animation);
        imageView.startAnimation(anim);
    }

}

/*
 * Shows review cards in a swipeable pager, filled by update from parallel word and phrase lists
 * plus a closing terminator page. activate finds the pager, builds the adapter with edit, say and
 * forget button callbacks, and registers one page-change listener; deactivate destroys the adapter
 * and unregisters that same listener. Page selections from swiping, nextSlide, update and
 * invalidate all end in onChangeWord, which tells the presenter which record is shown and which
 * way the user moved. The listener's currentPage is shared with onChangeWord, so each move's
 * direction is measured from the last page reported. onPostActivate shows either a first-run
 * tutorial or a voice hint.
 */
package com.syladex.fc.game.learn.view;

import app.util2.Logger;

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

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.game.enums.PageViewMoveDirection;
import com.syladex.fc.game.learn.controls.textview.ChangeTextSizeTextView;
import com.syladex.fc.game.learn.interfaces.IButtonPressed;
import com.syladex.fc.game.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.game.learn.view.ReviewItFragmentAdapter.ItemData;
import com.syladex.fc.helpers.GameViewHelper;
import com.syladex.fc.preferences.HintManager;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.List;

import z2.TextField;

public class ReviewItView extends LearnView   {

    
    /**
     * Built in activate; the button callbacks and onChangeWord read it to map the pager's current
     * index to item data.
     */
    protected ReviewItFragmentAdapter adapter;    
    /**
     * Stays null when the pager view cannot be found in the activity, and the code checks for that
     * before using it.
     */
    protected ReviewItViewPager pager =null;
    /**
     * A single instance, so deactivate can remove exactly the listener that activate added.
     */
    private final ItemSelectedListener listener = new ItemSelectedListener();
    
    public ReviewItView(int viewId) {
        super(viewId);
    }

    @Override
    public void activate() {
        super.activate();
        try {
            pager = getReviewItPager(); 
            adapter=createReviewItAdapter();
            if (pager != null){
                pager.addOnPageChangeListener(listener);
                pager.setPageTransformer( true, new ZoomOutPageTransformer() );                                
            }
        }
        catch(Exception e){
            Logger2.error("Error setActivity.", e);
        }
    }
    
    /**
     * Fires the edit action only when the adapter returns data for the current page.
     */
    protected IButtonPressed createEditButtonListener() {
        return new IButtonPressed() {            
            @Override
            public void pressed() {                
                if (adapter != null){
                    ItemData itemData =adapter.getInfo(pager.getCurrentItem());
                    if (itemData != null)
                    {
                        presenter.fireEditCard();    
                    }
                }
            }
        };
    }

    /**
     * Does nothing unless the forget button is enabled and an adapter exists. On the first press
     * the word is forgotten only from the message callback, which also marks the hint as
     * displayed. Later presses forget the word at once.
     */
    protected IButtonPressed createForgetButtonListener() {
        return new IButtonPressed() {            
            public void pressed() {     
                    if (!getShowForgetWordButton() || adapter == null)
                        return;
                    
                      final HintManager hintManager = HintManager.getInstance();
                      ItemData itemData	=	adapter.getInfo(pager.getCurrentItem());
                      if (itemData != null)
           					{
                    	   if (!hintManager.isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)){
                    		   GameViewHelper.INSTANCE.showForgetWordButtonMessage(getParentActivity(), () -> {
                    			   hintManager.setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
                    			   presenter.forgetWord(itemData.getWord());
         				   });
                    	   }
                    	   else
                    	   {
                    		   presenter.forgetWord(itemData.getWord());
                    	   }
            }
            }
        };
    }

    /**
     * Passes the three button callbacks, a no-op callback, two true flags and the forget-button
     * setting to the adapter.
     */
    protected ReviewItFragmentAdapter	createReviewItAdapter(){
    	return 
		   new ReviewItFragmentAdapter(activity, this,
			 presenter,createEditButtonListener(), createSayButtonListener(),
			 createForgetButtonListener(),() -> {},true,true,getShowForgetWordButton());
    }

	protected IButtonSayPressed createSayButtonListener() {
		return new IButtonSayPressed() {
		    @Override
		    public void pressed(Object data) {
		        if (adapter != null)
		        {
		            ItemData itemData =adapter.getInfo(pager.getCurrentItem());
		            if (itemData != null)
		            {
		                presenter.fireSpeakRecordByButton(itemData.getRecord(), data);    
		            }			        
		        }
		    }
		 };
	}    
    
    /**
     * The adapter is destroyed before the superclass deactivates, and the pager is looked up again
     * here instead of using the field.
     */
    @Override
    public void deactivate() {
        if(this.adapter!=null)
        	this.adapter.destroy();
        super.deactivate();
        ReviewItViewPager pager = getReviewItPager();            
        if (pager != null)
        	pager.removeOnPageChangeListener(listener);
        
    }
        
    @Override
    public String getTitle() {
        return mLocalizer.d(R.string.game_reviewit_title);
    }
    
    /**
     * Returns -1 when there is no pager.
     */
    public int getCurrentSlideId() {
        if (pager != null)        
            return pager.getCurrentItem();
        return -1;
    }

    public boolean hasNextSlide() {
        if (pager != null){
            // Compares the current index with the last index, so this is false on the last page.
            // For example, with a count of 5 and current index 4 it is false, and with index 3 it
            // is true and nextSlide then asks for page 4.
            if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1)
                return true; 
        }
        
        return false;
    }

    /**
     * Uses the same bound as hasNextSlide. Moving with setCurrentItem fires the listener's
     * onPageSelected, which reports the new page as a NEXT move.
     */
    public boolean nextSlide() {
        if (pager != null){
            if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1){
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                return true;
            } 
        }
        return false;
    }

    
    
    /**
     * Reports the current slide again with no direction. With no pager this passes -1 to
     * onChangeWord.
     */
    @Override
    public void invalidate() {
        onChangeWord(getCurrentSlideId(), PageViewMoveDirection.NOT_DEFINED);
    }

    /**
     * Both lists are read at the same index, so phraseList must be at least as long as wordList.
     * The terminator page adds one more, so three words give pages 0 to 3.
     */
    @Override
    public void update( List<IWord> wordList,  List<IWord> phraseList) {
        adapter.clear();
        for (int i =0; i < wordList.size(); i++){
            adapter.addItem(wordList.get(i), phraseList.get(i));
        }
        adapter.addTerminatorItem();
        
        int lastIndex= getPresenter().getLastIndex();
        ReviewItViewPager pager = getReviewItPager();             
        if (pager != null){
            // An empty adapter is set first so the pager is reset before the real one is attached
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return 0;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return false;
                }
            });
            // This first call runs against the zero-count adapter.
            pager.setCurrentItem(lastIndex);
            
            pager.setAdapter(adapter);
            // The index is set again because the earlier call had no pages to select.
            pager.setCurrentItem(lastIndex);
        }
        // Reports the restored page directly, even when no pager was found.
        onChangeWord(lastIndex, PageViewMoveDirection.NOT_DEFINED);        
    }    
        
    public ReviewItViewPager getReviewItPager(){
        return ((ReviewItViewPager) activity.getActivity().findViewById(R.id.game_reviewit_gallery));
    }

    /**
     * Works out the swipe direction by comparing each newly selected page with the one before it.
     */
    private class ItemSelectedListener implements ViewPager.OnPageChangeListener{

        /**
         * Starts at -1, so the first selection is reported as NOT_DEFINED.
         */
        int currentPage = -1;

        @Override
        public void onPageScrolled( int i, float v, int i2) {
        }

        @Override
        public void onPageSelected( int newPage) {
            PageViewMoveDirection direction = PageViewMoveDirection.NOT_DEFINED;
            if (currentPage >=0)
            {
                // For example, going from 2 to 3 gives 1, which is NEXT; going from 3 to 1 gives
                // -2, which is PREV; selecting the same page leaves NOT_DEFINED.
                int diff = newPage - currentPage; 
                if (diff > 0){
                    direction = PageViewMoveDirection.NEXT;
                }
                else{
                    if (diff < 0){
                        direction = PageViewMoveDirection.PREV;
                    }
                }    
            }
            currentPage = newPage;
            onChangeWord(newPage, direction);
        }

        @Override
        public void onPageScrollStateChanged( int i) {
        }
    }
    
    protected void onChangeWord(int pageNo, PageViewMoveDirection direction){
        ItemData itemData = adapter.getInfo( pageNo);
        // Keeps the listener in step when a page is reached without a swipe, so the next swipe's
        // direction is measured from this page.
        listener.currentPage = pageNo;
        if (itemData != null){
            IRecord mRecord = null;
            // The record is the word's parent. It stays null for an item without a word, and the
            // presenter is still notified with null.
            if (itemData.getWord() != null)
                mRecord = (IRecord) itemData.getWord().getParent(); 

            presenter.recordSelected(mRecord,direction);
            adapter.updateItem(pageNo);    
        }
        
    }

    
    /**
     * Only the page views currently attached to the pager are changed. FIRST resizes the
     * translation view and any other part resizes the word view.
     */
    @Override
    public void onSetFontModifier(TextField part, int modifierPx){
        ReviewItViewPager pager = getReviewItPager();             
        if (pager != null){
            for(int i=0; i<pager.getChildCount(); i++)
            {
                View view=pager.getChildAt(i);
                if (view != null){
                    ChangeTextSizeTextView tv = null;
                    if (part == TextField.FIRST)
                    {
                        tv = (ChangeTextSizeTextView)view.findViewById(R.id.game_reviewit_translate);
                    }
                    else
                    {
                        tv = (ChangeTextSizeTextView)view.findViewById(R.id.game_reviewit_word);
                    }
                    if (tv != null)
                    {
                        tv.changeFontSize(modifierPx);      
                    }
                }
            }  
        }
    }
    
    @Override
    public void onPostActivate() {
        PreferenceParams preferenceParams = PreferenceParams.getInstance();
        HintManager hintManager = HintManager.getInstance();
        // In PLAYER mode nothing is shown and setFirstRunForGame is not called. In other modes the
        // first run shows the tutorial and later runs show the voice hint until it has been
        // displayed.
        if (preferenceParams.isFirstRunForGame(GameType.LEARN_IT)) {
            if (!getDefaultGameTypeMode().equals(GameTypeMode.PLAYER)){
                preferenceParams.setFirstRunForGame(GameType.LEARN_IT);
                showTutorialDialog();
            }
        }
        else
            if (!getDefaultGameTypeMode().equals(GameTypeMode.PLAYER))
            {
                // Show hint for TTS
                if (!hintManager.isDisplayed(HintManager.Types.SHOW_TTS_VOICES_HINT)){
                    this.activity.showTtsVoiceHint();
                }
            }
        
        super.onPostActivate();
    }

    protected void showTutorialDialog(){
        // Any touch anywhere closes the tutorial and is not handled further.
        final Dialog mDialog = new Dialog(this.activity.getActivity(), R.style.full_screen_tutorial_dialog){
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                dismiss();
                return false;
            }
        };
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_tutorial_for_review_it);
        // Full screen and transparent, with no dimming behind, so the game stays visible under the
        // tutorial.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        mDialog.show();

        // The swipe animation starts once the dialog is shown.
        ImageView imageViewSwipe  = ((ImageView)mDialog.getWindow().findViewById(R.id.imageViewSwipe));
        Animation swipe = AnimationUtils.loadAnimation(this.activity.getActivity(), R.anim.swipe_animation);
        imageViewSwipe.startAnimation(swipe);       
    }
    
}

/*
 * Text view that links its word, transcription and sample text views into one AnimationObject and
 * builds two ChangeTextAnimators from it. Before its animation, the show animator makes the view
 * VISIBLE and applies the new values, and the hide animator does the same with INVISIBLE. Every
 * constructor creates the AnimationObject before calling init, because init fills it in. After
 * construction, skipPrevAnimation is called on the show animator and skipPostAnimation on the hide
 * animator.
 */
package com.syladex.fc.game.learn.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.animation.AnimationObject.Field;
import com.syladex.fc.game.learn.animation.AnimationObject.Values;
import com.syladex.fc.game.learn.animation.ChangeTextAnimator;
import com.syladex.fc.game.learn.animation.listeners.iface.ChangeTextAnimatorListener;
import com.syladex.fc.game.learn.controls.textview.ChangeTextAnimatedTextView;

public class ShowHideAnimatedTextView extends ChangeTextAnimatedTextView { 

    private ChangeTextAnimator onlyShowAnimator;
    private ChangeTextAnimator onlyHideAnimator;
    private AnimationObject mObject; 
    
    public ShowHideAnimatedTextView( Context context) {
        super(context);
        mObject = new AnimationObject(this);
        init(context,null);
    }
    
    public ShowHideAnimatedTextView( Context context,  AttributeSet attrs) {
        super(context, attrs);
        mObject = new AnimationObject(this);
        init(context,attrs);
    }

    public ShowHideAnimatedTextView( Context context,  AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mObject = new AnimationObject(this);
        init(context,attrs);
    }
    
    /**
     * Clears the object first so it holds only these three fields. The text views come from the
     * superclass, whose constructor has already run.
     */
    private void init(Context context, AttributeSet attrs){
        mObject.clear();
        mObject.addTextView(Field.WORD, mTextViewWord);
        mObject.addTextView(Field.TRANSCRIPTION, mTextViewTransc);
        mObject.addTextView(Field.SAMPLE, mTextViewSample);
        
        onlyShowAnimator = new ChangeTextAnimator(context,attrs, mObject, new ChangeTextAnimatorListener(){
            @Override
            public void OnPrevAnimation( AnimationObject object,  Values newValues) {
                // Visibility and values are set before the superclass handler runs.
                object.mParent.setVisibility(VISIBLE);
                object.setValues(newValues);
                super.OnPrevAnimation(object, newValues);
            }
            @Override
            public void OnPostAnimation( AnimationObject object,  Values newValues) {
                super.OnPostAnimation(object, newValues);
            }
        });
        onlyShowAnimator.skipPrevAnimation();
        
        onlyHideAnimator = new ChangeTextAnimator(context,attrs, mObject, new ChangeTextAnimatorListener(){
            @Override
            public void OnPrevAnimation( AnimationObject object,  Values newValues) {
                // INVISIBLE hides the text but keeps its layout space, so hiding does not shift
                // nearby views.
                object.mParent.setVisibility(INVISIBLE);
                object.setValues(newValues);
                super.OnPrevAnimation(object, newValues);
            }
            @Override
            public void OnPostAnimation( AnimationObject object,  Values newValues) {
                super.OnPostAnimation(object, newValues);
            }
        });
        onlyHideAnimator.skipPostAnimation();
    }    
    
    
}

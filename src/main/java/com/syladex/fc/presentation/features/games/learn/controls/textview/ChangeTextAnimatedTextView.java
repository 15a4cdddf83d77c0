/*
 * Text view that shows new values through a ChangeTextAnimator. init fills the AnimationObject
 * with the parent's word, transcription and sample text views and its image view, then builds the
 * animator with the internal listener. setTextWithAnimation clears the view, stores an optional
 * caller listener and passes the values to the animator. The listener applies the values on the
 * pre-animation callback and forwards both callbacks. Unlike the edit text version, it keeps no
 * animating flag.
 */
package com.syladex.fc.presentation.features.games.learn.controls.textview;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.animation.ChangeTextAnimator;
import com.syladex.fc.presentation.features.games.learn.animation.listeners.iface.ChangeTextAnimatorListener;

public class ChangeTextAnimatedTextView extends ChangeTextSizeTextView {
    private ChangeTextAnimator animator;
    /**
     * Built with this view as owner, before any constructor body runs.
     */
    private final AnimationObject mObject = new AnimationObject(this);
    private ChangeTextAnimator.IAnimationListener clientListener = null;

    ChangeTextAnimatorListener animationListener = new ChangeTextAnimatorListener() {
        @Override
        public void OnPostAnimation(AnimationObject animationObject, AnimationObject.Values animationValues) {
            if (clientListener != null)
                clientListener.onPostAnimation();
        }
        @Override
        public void OnPrevAnimation(AnimationObject animationObject, AnimationObject.Values animationValues) {
            // Writes the values into every view registered in init, at the start of the animation.
            animationObject.setValues(animationValues);
            if (clientListener != null)
                clientListener.onPrevAnimation();
        }
    };

    public ChangeTextAnimatedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ChangeTextAnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChangeTextAnimatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init (Context context, AttributeSet attrs) {
        mObject.clear();
        // These views are read from the parent class, whose constructor has already finished when
        // init runs.
        mObject.addTextView(AnimationObject.Field.WORD, mTextViewWord);
        mObject.addTextView(AnimationObject.Field.TRANSCRIPTION, mTextViewTransc);
        mObject.addTextView(AnimationObject.Field.SAMPLE, mTextViewSample);
        mObject.addImageView(mIVImage);
        animator = new ChangeTextAnimator(context, attrs, mObject, animationListener);
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Passing null also drops any listener stored by an earlier call, because the field is
     * overwritten.
     */
    public void setTextWithAnimation (AnimationObject.Values values) {
        setTextWithAnimation(values, null);
    }

    public void setTextWithAnimation (AnimationObject.Values values, ChangeTextAnimator.IAnimationListener client) {
        // The parent's clear runs before the new values go to the animator.
        clear();
        clientListener = client;
        animator.setText(values);
    }
}

/*
 * Edit text whose text changes go through a ChangeTextAnimator and which reports whether an
 * animation is running. Every constructor calls init, which registers this view as the WORD field
 * of its AnimationObject and builds the animator with the internal listener. setTextWithAnimation
 * stores the caller's listener, calls skipPostAnimation and then setText. The internal listener
 * applies the values and raises the animating flag on the pre-animation callback, lowers the flag
 * on the post-animation callback, and passes both callbacks on to the caller.
 */
package com.syladex.fc.presentation.features.games.learn.controls.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.animation.ChangeTextAnimator;
import com.syladex.fc.presentation.features.games.learn.animation.listeners.iface.ChangeTextAnimatorListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChangeTextAnimatedEdit extends ChangeTextSizeEditText {
    private ChangeTextAnimator animator;
    /**
     * Replaced on every setTextWithAnimation call; while null, callbacks are not forwarded.
     */
    private ChangeTextAnimator.IAnimationListener clientListener = null;

    /**
     * True from the pre-animation callback until the post-animation callback; isAnimating reads
     * it.
     */
    private AtomicBoolean _animating = new AtomicBoolean(false);
    private AnimationObject mObject = new AnimationObject(this);

    ChangeTextAnimatorListener animationListener = new ChangeTextAnimatorListener() {
        @Override
        public void OnPostAnimation(AnimationObject animationObject, AnimationObject.Values animationValues) {
            _animating.set(false);
            if (clientListener != null)
                clientListener.onPostAnimation();
        }
        @Override
        public void OnPrevAnimation(AnimationObject animationObject, AnimationObject.Values animationValues) {
            // The new values reach the view here, when the animation starts, not when
            // setTextWithAnimation is called.
            animationObject.setValues(animationValues);
            _animating.set(true);
            if (clientListener != null)
                clientListener.onPrevAnimation();
        }
    };

    public ChangeTextAnimatedEdit(Context context) {
        super(context);
        init(context, null);
    }

    public ChangeTextAnimatedEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChangeTextAnimatedEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init (Context context, AttributeSet attrs) {
        // Cleared first so the object holds only this view, under WORD.
        mObject.clear();
        mObject.addTextView(AnimationObject.Field.WORD, this);
        animator = new ChangeTextAnimator(context, attrs, mObject, animationListener);
        // Stops the keyboard from opening its full-screen extract editor; this replaces any IME
        // options set from XML.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public boolean isAnimating() {
        return _animating.get();
    }

    public void setTextWithAnimation(AnimationObject.Values values, ChangeTextAnimator.IAnimationListener client) {
        // Stored before the animator starts, so callbacks raised during setText reach this caller.
        clientListener = client;
        animator.skipPostAnimation();
        animator.setText(values);
    }
}

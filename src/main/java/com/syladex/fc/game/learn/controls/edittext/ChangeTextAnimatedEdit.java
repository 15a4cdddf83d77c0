/*
 * An edit field that shows text changes through a ChangeTextAnimator bound to itself as the WORD
 * field, and tracks whether an animation is running. setTextWithAnimation stores the caller's
 * listener and passes the values to the animator. The animator's pre-callback applies the previous
 * values and raises the animating flag, and its post-callback lowers the flag. Both callbacks
 * forward to the stored listener when one is set. A back key caught before the input method
 * handles it finishes the hosting activity.
 */
package com.syladex.fc.game.learn.controls.edittext;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.animation.ChangeTextAnimator;
import com.syladex.fc.game.learn.animation.listeners.iface.ChangeTextAnimatorListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChangeTextAnimatedEdit extends ChangeTextSizeEditText {

    private ChangeTextAnimator animator;
    private Activity parentActivity = null;
    private ChangeTextAnimator.IAnimationListener clientListener = null;
    /**
     * Set by the animator callbacks and read by isAnimating. AtomicBoolean keeps the latest value
     * visible even if those calls happen on different threads.
     */
    private AtomicBoolean _animating = new AtomicBoolean(false);
    private AnimationObject mObject = new AnimationObject(this);

    ChangeTextAnimatorListener animationListener = new ChangeTextAnimatorListener() {
        @Override
        public void OnPostAnimation(AnimationObject object, AnimationObject.Values finalValues) {
            _animating.set(false);
            if (null != clientListener) {
                clientListener.onPostAnimation();
            }
        }

        @Override
        public void OnPrevAnimation(AnimationObject object, AnimationObject.Values prevValues) {
            // Puts the previous values back on the bound view before the animation runs, then
            // marks it as animating.
            object.setValues(prevValues);
            _animating.set(true);
            if (null != clientListener) {
                clientListener.onPrevAnimation();
            }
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

    public ChangeTextAnimatedEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Only an Activity context lets the back key finish a screen; any other context leaves
     * parentActivity null. mObject is cleared before binding, so it holds just this view under
     * WORD. IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract editor.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context instanceof Activity) {
            parentActivity = (Activity) context;
        } else {
            parentActivity = null;
        }
        this.mObject.clear();
        this.mObject.addTextView(AnimationObject.Field.WORD, this);

        this.animator = new ChangeTextAnimator(context, attrs, this.mObject, this.animationListener);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public boolean isAnimating() {
        return _animating.get();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returns false even after requesting finish, so the key event still goes on to normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(null != parentActivity) {
                parentActivity.finish();
            }
        }
        return false;
    }

    /**
     * Replaces any earlier listener, so callbacks still due from a running animation now reach the
     * new listener, or nobody if it is null. skipPostAnimation is called before the new values are
     * handed to setText.
     */
    public void setTextWithAnimation(AnimationObject.Values values, ChangeTextAnimator.IAnimationListener listener) {
        this.clientListener = listener;
        this.animator.skipPostAnimation();
        this.animator.setText(values);
    }
}

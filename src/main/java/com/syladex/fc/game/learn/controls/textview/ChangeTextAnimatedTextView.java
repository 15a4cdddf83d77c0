/*
 * A text view that animates content changes across several inherited child views. The three text
 * views registered under WORD, TRANSCRIPTION and SAMPLE, plus one image view, all share one
 * AnimationObject driven by ChangeTextAnimator. setTextWithAnimation clears the view, stores the
 * caller's listener and passes the new values to the animator. The animator's pre-callback and
 * post-callback are forwarded to that listener. Unlike the edit-field variant, it keeps no
 * animating flag and never calls skipPostAnimation.
 */
package com.syladex.fc.game.learn.controls.textview;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.animation.ChangeTextAnimator;
import com.syladex.fc.game.learn.animation.listeners.iface.ChangeTextAnimatorListener;

public class ChangeTextAnimatedTextView extends ChangeTextSizeTextView {
    private ChangeTextAnimator animator;
    /**
     * Built as a field initializer, which runs before init, so init only resets and fills it.
     */
    private final AnimationObject mObject = new AnimationObject(this);

    private ChangeTextAnimator.IAnimationListener clientListener = null;

    ChangeTextAnimatorListener animationListener = new ChangeTextAnimatorListener() {
        @Override
        public void OnPostAnimation(AnimationObject object, AnimationObject.Values finalValues) {
            if (null != clientListener) {
                clientListener.onPostAnimation();
            }
        }

        @Override
        public void OnPrevAnimation(AnimationObject object, AnimationObject.Values prevValues) {
            // Applies the previous values to all registered views before the animation starts.
            object.setValues(prevValues);
            if (null != clientListener) {
                clientListener.onPrevAnimation();
            }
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

    /**
     * Clearing first leaves exactly four bindings: three text views by field key and one image
     * view.
     */
    private void init(Context context, AttributeSet attrs) {

        this.mObject.clear();
        this.mObject.addTextView(AnimationObject.Field.WORD, this.mTextViewWord);
        this.mObject.addTextView(AnimationObject.Field.TRANSCRIPTION, this.mTextViewTransc);
        this.mObject.addTextView(AnimationObject.Field.SAMPLE, this.mTextViewSample);
        this.mObject.addImageView(this.mIVImage);

        this.animator = new ChangeTextAnimator(context, attrs, this.mObject, this.animationListener);
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Passing null removes any stored listener, so callbacks still due from an earlier animation
     * reach nobody.
     */
    public void setTextWithAnimation(AnimationObject.Values values) {
        setTextWithAnimation(values, null);

    }

    public void setTextWithAnimation(AnimationObject.Values values, ChangeTextAnimator.IAnimationListener listener) {
        // Clears the current content before the listener is replaced and the animator receives the
        // new values.
        clear();

        this.clientListener = listener;
        this.animator.setText(values);
    }
}

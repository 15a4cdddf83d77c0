package com.syladex.fc.presentation.features.games.learn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.animation.ChangeTextAnimator;
import com.syladex.fc.presentation.features.games.learn.animation.listeners.iface.ChangeTextAnimatorListener;
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextAnimatedTextView;

/**
 * A text view with two ChangeTextAnimator instances that share one AnimationObject holding the
 * word, transcription and sample text views. In the pre-animation step, the first animator's
 * listener makes ao.mParent visible and the second makes it invisible; both apply the new values
 * and then defer to the default listener handling. The first animator skips its prev animation and
 * the second skips its post animation.
 */
public class ShowHideAnimatedTextView extends ChangeTextAnimatedTextView{

    private ChangeTextAnimator onlyShowAnimator, onlyHideAnimator;
    /**
     * Field initializers run after the superclass constructor returns and before init is called,
     * so mObject already exists when init uses it.
     */
    private AnimationObject mObject = new AnimationObject(this);

    public ShowHideAnimatedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ShowHideAnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShowHideAnimatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // Clearing before registering leaves exactly the three text views from the superclass in
        // the shared object.
        mObject.clear();
        mObject.addTextView(AnimationObject.Field.WORD, mTextViewWord);
        mObject.addTextView(AnimationObject.Field.TRANSCRIPTION, mTextViewTransc);
        mObject.addTextView(AnimationObject.Field.SAMPLE, mTextViewSample);
        onlyShowAnimator = new ChangeTextAnimator(context, attributeSet, mObject,
                new ChangeTextAnimatorListener(){
                    @Override
                    public void OnPostAnimation(AnimationObject ao, AnimationObject.Values values) {
                        super.OnPostAnimation(ao, values);
                    }

                    @Override
                    public void OnPrevAnimation(AnimationObject ao, AnimationObject.Values values) {
                        // Visibility and values are set before the default handling, so the new
                        // text is in place as the view appears.
                        ao.mParent.setVisibility(View.VISIBLE);
                        ao.setValues(values);
                        super.OnPrevAnimation(ao, values);
                    }
                });
        onlyShowAnimator.skipPrevAnimation();

        onlyHideAnimator = new ChangeTextAnimator(context, attributeSet, mObject,
                new ChangeTextAnimatorListener(){
                    @Override
                    public void OnPostAnimation(AnimationObject ao, AnimationObject.Values values) {
                        super.OnPostAnimation(ao, values);
                    }

                    @Override
                    public void OnPrevAnimation(AnimationObject ao, AnimationObject.Values values) {
                        // Here the parent is hidden before the values are applied, the opposite of
                        // the show animator.
                        ao.mParent.setVisibility(View.INVISIBLE);
                        ao.setValues(values);
                        super.OnPrevAnimation(ao, values);
                    }
                });
        onlyHideAnimator.skipPostAnimation();
    }
}

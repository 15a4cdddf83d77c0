package com.syladex.fc.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This class is representing button for game.
 *
 * Button text will clear (with animation) and than new text set for sure.
 *
 */
public class ChangeTextAnimatedButton extends Button {

    private ChangeTextAnimator animator;


    public ChangeTextAnimatedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ChangeTextAnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChangeTextAnimatedButton(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * SIMPLE_CHANGETEXT_LISTENER swaps the text when the first animation ends, or at once if that
     * animation is skipped. attrs is null when the view is built with the one-argument
     * constructor.
     */
    private void init(Context context, AttributeSet attrs) {
        animator = new ChangeTextAnimator(context, attrs, this, ChangeTextAnimator.SIMPLE_CHANGETEXT_LISTENER);
    }

    /**
     * Set the new button text
     * @param text
     */
    public void setTextWithAnimation(CharSequence text)
    {
        animator.setText(text);
    }
}

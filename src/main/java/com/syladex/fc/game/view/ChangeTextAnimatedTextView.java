package com.syladex.fc.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This class is representing TextView for game.
 *
 * TextView text will clear (with animation) and than new text set for sure.
 *
 */
public class ChangeTextAnimatedTextView extends TextView {

    private ChangeTextAnimator animator;
    public ChangeTextAnimatedTextView(Context context) {
        super(context);
        init(context, null);

    }
    public ChangeTextAnimatedTextView(Context context, AttributeSet attr)
    {
        super(context, attr);
        init(context, attr);
    }
    public ChangeTextAnimatedTextView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        init(context, attr);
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
     * Set the new text
     * @param text
     */
    public void setTextWithAnimation(CharSequence text)
    {
        animator.setText(text);
    }
}

/*
 * Adds font-size control to CustomButton by passing both IChangeFontSize methods on to a
 * TextSizeChanger that wraps the inherited mTextView.
 */
package com.syladex.fc.presentation.features.games.learn.controls.button;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.presentation.features.games.learn.interfaces.IChangeFontSize;
import com.syladex.fc.presentation.features.games.learn.view.TextSizeChanger;

public class ChangeTextSizeButton extends CustomButton implements IChangeFontSize {
    private TextSizeChanger changer;

    public ChangeTextSizeButton(Context context) {
        super(context);
        init();
    }

    public ChangeTextSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextSizeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void changeFontSize(int fontSizeSp) {
        changer.changeFontSize(fontSizeSp);
    }

    /**
     * Called from each constructor after the parent has inflated the layout, so mTextView is
     * already set when the changer wraps it; calling it again replaces the changer.
     */
    public void init() {
        changer = new TextSizeChanger(mTextView);
    }

    @Override
    public void setModifierSP(int value) {
        changer.setModifierSP(value);
    }
}

/*
 * CustomButton whose font size is adjusted by a TextSizeChanger bound to its text view;
 * changeFontSize and setModifierSP forward to it.
 */
package com.syladex.fc.game.learn.controls.button;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.game.learn.interfaces.IChangeFontSize;
import com.syladex.fc.game.learn.view.TextSizeChanger;

public class ChangeTextSizeButton extends CustomButton implements IChangeFontSize {

    private TextSizeChanger changer;

    public ChangeTextSizeButton(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    public ChangeTextSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextSizeButton(Context context) {
        super(context);
        init();
    }

    @Override
    public void changeFontSize(int newModifierSP) {
        changer.changeFontSize(newModifierSP);
    }

    /**
     * Called from each constructor after super has inflated the layout, so mTextView is set when
     * the changer is created.
     */
    void init() {
        changer = new TextSizeChanger(mTextView);
    }

    @Override
    public void setModifierSP(int newModifier) {
        changer.setModifierSP(newModifier);
    }


}

/*
 * Extends the toggle button with text sizing by passing font size and modifier changes through to
 * a TextSizeChanger that wraps the button's text view.
 */
package com.syladex.fc.game.controls.togglebutton;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.game.view.TextSizeChanger;

public class ChangeTextSizeToggleButton extends ToggleCustomButton {
    private TextSizeChanger changer;

    public ChangeTextSizeToggleButton(Context context) {
        super(context);
        init();
    }

    public ChangeTextSizeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextSizeToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void changeFontSize(int fontSize) {
        changer.changeFontSize(fontSize);
    }

    /**
     * Runs after the superclass constructor has inflated the layout, so mTextView is already set
     * when the changer wraps it.
     */
    void init(){
        changer = new TextSizeChanger(mTextView);
    }

    public void setModifierSP(int modifierSP) {
        changer.setModifierSP(modifierSP);
    }

}

/*
 * A toggle button whose word text can be resized. Each constructor runs the parent's setup first,
 * so the inherited text view exists, and then init wraps it in a TextSizeChanger. Both font-size
 * calls are passed straight to that changer.
 */
package com.syladex.fc.game.learn.controls.togglebutton;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.game.learn.interfaces.IChangeFontSize;
import com.syladex.fc.game.learn.view.TextSizeChanger;

public class ChangeTextSizeToggleButton extends ToggleCustomButton implements IChangeFontSize {
    private TextSizeChanger changer;

    public ChangeTextSizeToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void changeFontSize(int fontSize) {
        changer.changeFontSize(fontSize);
    }

    void init() {
        // mTextView is assigned inside the parent constructor's initializeViews, so init must run
        // after super; the changer is built around that already bound text view.
        changer = new TextSizeChanger(mTextView, -15);
    }

    @Override
    public void setModifierSP(int modifierSP) {
        changer.setModifierSP(modifierSP);
    }

    public ChangeTextSizeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextSizeToggleButton(Context context) {
        super(context);
        init();
    }

}

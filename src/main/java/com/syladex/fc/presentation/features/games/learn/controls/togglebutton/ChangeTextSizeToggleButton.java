/*
 * Wraps the toggle button's text view in a TextSizeChanger so font size can be adjusted from the
 * visible text length. It is created in init after the parent constructor has inflated the views.
 * Both IChangeFontSize calls are forwarded to that changer.
 */
package com.syladex.fc.presentation.features.games.learn.controls.togglebutton;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.presentation.features.games.learn.interfaces.IChangeFontSize;
import com.syladex.fc.presentation.features.games.learn.view.TextSizeChanger;

public class ChangeTextSizeToggleButton extends ToggleCustomButton implements IChangeFontSize {

    private TextSizeChanger changer;

    public ChangeTextSizeToggleButton(Context context) {
        super(context);
        init();
    }

    public ChangeTextSizeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextSizeToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void changeFontSize(int textLenghtWithoutTags){
        this.changer.changeFontSize(textLenghtWithoutTags);
    }

    public void init(){
        // Runs after super() has finished, so mTextView is already inflated; the -15 argument is
        // passed to TextSizeChanger unchanged.
        this.changer = new TextSizeChanger(this.mTextView, -15);
    }

    @Override
    public void setModifierSP(int modifierSP){
        this.changer.setModifierSP(modifierSP);
    }
}

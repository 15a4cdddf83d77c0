/*
 * Edit text that hands font size and size-step changes to a TextSizeChanger bound to this view.
 * All three constructors call init right after super, so the changer exists before any
 * IChangeFontSize call reaches it.
 */
package com.syladex.fc.presentation.features.games.learn.controls.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.presentation.features.games.learn.interfaces.IChangeFontSize;
import com.syladex.fc.presentation.features.games.learn.view.TextSizeChanger;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text whose font size can be changed
 */
public class ChangeTextSizeEditText extends AppCompatEditText implements IChangeFontSize {
    private TextSizeChanger changer;

    @Override
    public void changeFontSize(int fontSize) {
        changer.changeFontSize(fontSize);
    }

    public ChangeTextSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextSizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChangeTextSizeEditText(Context context) {
        // Passes null attributes to the two-argument parent constructor.
        super(context, null);
        init();
    }
    /**
     * Each call makes a new changer for this view and replaces the previous one.
     */
    public void init() {
        changer = new TextSizeChanger(this);
    }

    @Override
    public void setModifierSP(int modifierStepSP) {
        changer.setModifierSP(modifierStepSP);
    }
}

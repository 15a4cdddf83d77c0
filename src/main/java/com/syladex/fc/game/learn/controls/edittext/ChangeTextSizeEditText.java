/*
 * An edit field whose font sizing is handled by a TextSizeChanger built on itself. Both
 * IChangeFontSize methods forward straight to that changer.
 */
package com.syladex.fc.game.learn.controls.edittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.l_2;

import com.syladex.fc.game.learn.interfaces.IChangeFontSize;
import com.syladex.fc.game.learn.view.TextSizeChanger;

public class ChangeTextSizeEditText extends l_2 implements IChangeFontSize {

    private TextSizeChanger changer;

    public ChangeTextSizeEditText(Context context) {
        super(context);
        init();
    }

    public ChangeTextSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextSizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void changeFontSize(int fontModifier) {
        this.changer.changeFontSize(fontModifier);
    }

    /**
     * Every constructor calls this after super returns, so changer is set for any font call made
     * once construction is done. Subclass constructors run after this point.
     */
    void init() {
        this.changer = new TextSizeChanger(this);
    }

    @Override
    public void setModifierSP(final int modifierSP) {
        this.changer.setModifierSP(modifierSP);
    }
}

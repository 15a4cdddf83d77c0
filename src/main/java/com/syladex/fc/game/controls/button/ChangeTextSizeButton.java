/*
 * A Button whose font size is handled by a TextSizeChanger bound to it; every constructor creates
 * the changer once the Button superclass is built, and changeFontSize and setModifierSP forward to
 * it.
 */
package com.syladex.fc.game.controls.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.syladex.fc.game.view.TextSizeChanger;

public class ChangeTextSizeButton extends Button {

    private TextSizeChanger changer;

    public ChangeTextSizeButton(Context context) {
        super(context);
        init();
    }

    public ChangeTextSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextSizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void changeFontSize(int modifier) {
        changer.changeFontSize(modifier);
    }

    /**
     * Package-private and called from every constructor; until it runs, changer is null and both
     * forwarding methods would throw.
     */
    void init() {
        changer = new TextSizeChanger(this);
    }

    public void setModifierSP(int modifier) {
        changer.setModifierSP(modifier);
    }
}

/*
 * A borderless variant of the resizable toggle button: the two constructors that take attributes
 * always pass the platform borderlessButtonStyle as the default style, ignoring any defStyle
 * given, while the context-only one keeps the parent's defaults.
 */
package com.syladex.fc.game.learn.controls.togglebutton;

import android.content.Context;
import android.util.AttributeSet;

public class InvisibleAnimatedToggleButton extends ChangeTextSizeToggleButton {

    public InvisibleAnimatedToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    public InvisibleAnimatedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }


    public InvisibleAnimatedToggleButton(Context context) {
        super(context);
    }
}

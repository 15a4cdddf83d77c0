/*
 * Hide-animated toggle button whose hide target is INVISIBLE, so a hidden button keeps its layout
 * space; the constructors taking attributes pass the borderless button style attribute as the
 * default style.
 */
package com.syladex.fc.game.controls.togglebutton;

import android.content.Context;
import android.support.design.R;
import android.util.AttributeSet;

public class InvisibleAnimatedToggleButton extends HideAnimatedToggleButton {

    public InvisibleAnimatedToggleButton(Context context) {
        super(context);
    }

    public InvisibleAnimatedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.borderlessButtonStyle);
    }

    public InvisibleAnimatedToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, R.attr.borderlessButtonStyle);
    }

    @Override
    protected HideType getHideType() {
        return HideType.INVISIBLE;
    }
}

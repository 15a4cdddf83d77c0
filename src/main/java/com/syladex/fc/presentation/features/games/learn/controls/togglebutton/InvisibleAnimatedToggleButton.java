/*
 * Subclass of the font-resizing toggle button that requests the platform borderless button style
 * whenever attributes are supplied.
 */
package com.syladex.fc.presentation.features.games.learn.controls.togglebutton;

import android.content.Context;
import android.util.AttributeSet;

public class InvisibleAnimatedToggleButton extends ChangeTextSizeToggleButton {
    public InvisibleAnimatedToggleButton(Context context) {
        super(context);
    }

    public InvisibleAnimatedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    public InvisibleAnimatedToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The given defStyleAttr is not used; borderlessButtonStyle is always passed up.
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }

}

/*
 * Hide-animated toggle button whose deferred hide makes it INVISIBLE, so it keeps its layout
 * space. All animation handling is inherited, and this class adds only the constructors.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.util.AttributeSet;

public class InvisibleAnimatedToggleButton extends HideAnimatedToggleButton {

	public InvisibleAnimatedToggleButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public InvisibleAnimatedToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InvisibleAnimatedToggleButton(Context context) {
		super(context);
	}

	@Override
	protected HideType getHideType() {
		return HideType.INVISIBLE;
	}

}

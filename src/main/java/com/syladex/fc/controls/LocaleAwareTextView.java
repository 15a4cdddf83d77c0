package com.syladex.fc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The Class LocaleAwareTextView.
 */
public class LocaleAwareTextView extends TextView {

	/**
	 * Instantiates a new locale aware text view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public LocaleAwareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getResources().getConfiguration().getLayoutDirection();
		
		// Set after super, so it overrides any gravity given in the layout attributes. Every
		// constructor does the same, so the text is always centered horizontally.
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Instantiates a new locale aware text view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public LocaleAwareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getResources().getConfiguration().getLayoutDirection();
		
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Instantiates a new locale aware text view.
	 *
	 * @param context the context
	 */
	public LocaleAwareTextView(Context context) {
		super(context);
		getResources().getConfiguration().getLayoutDirection();
		
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

}

/*
 * Shows text that, when clicked, opens its hint text as a URI through an ACTION_VIEW intent
 * started from its own context.
 */
package com.syladex.fc.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class UrlTextView extends TextView {

	public UrlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public UrlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public UrlTextView(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		// Clicking opens the URL stored in the view's hint
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView view = (TextView)v;
				// The hint must be set before any click because its text is the target; with no
				// activity able to view it, startActivity throws.
				Intent goDetail = new Intent(Intent.ACTION_VIEW).setData(Uri
						.parse(view.getHint().toString()));
				UrlTextView.this.getContext().startActivity(goDetail);
			}
		});
	}
}

/*
 * Plain ViewPager subclass giving the review pager a distinct type that ReviewItView casts its
 * layout lookup to.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ReviewItViewPager extends ViewPager {

	public ReviewItViewPager(Context context) {
		super(context);
	}
	
	public ReviewItViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

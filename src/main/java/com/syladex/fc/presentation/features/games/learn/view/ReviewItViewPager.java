/*
 * A ViewPager whose finger swiping can be turned off. While mSwipeable is false, both touch
 * methods return false without calling ViewPager's code, so drags neither turn pages nor take
 * events from child views; setCurrentItem still changes pages because it does not go through
 * touch.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ReviewItViewPager extends ViewPager {
    private boolean mSwipeable = true;

    public ReviewItViewPager(Context context) {
        super(context);
    }

    public ReviewItViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSwipeability( boolean enable ) {
        mSwipeable = enable;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mSwipeable && super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeable && super.onTouchEvent(event);
    }
}

/*
 * Caps the measured height of a LinearLayout at a pixel limit. The limit is read from the
 * maxHeightDp XML attribute when present, and can be changed later in dp or px. Every constructor
 * goes through init. onMeasure then swaps the parent's height spec for an AT_MOST spec of the
 * limit.
 */
package com.syladex.fc.presentation.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syladex.fc.R;

import app.util2.AppUtilsKt;

public class MaxHeightLinearLayout extends LinearLayout {
    /**
     * Limit in pixels. It stays 0 when there is no attribute and no setter call, and an AT_MOST
     * spec of 0 measures the layout at height 0.
     */
    private int mMaxHeight;

    public MaxHeightLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        updateCustomAttributes(context, attrs);
    }

    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout);
            if (ta.hasValue(R.styleable.MaxHeightLinearLayout_maxHeightDp)) {
                // The fallback of 10 is never returned here, because hasValue was checked first.
                mMaxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightLinearLayout_maxHeightDp, 10);
            }
            // recycle hands the TypedArray back to the framework, so it must come after the read.
            ta.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always capped at mMaxHeight.
        int measureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        // The caller's height spec is dropped entirely. For example, a parent offering exactly
        // 300px with mMaxHeight at 500 lets the layout grow up to 500.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    public void setMaxHeightInDp(int newMaxHeight) {
        mMaxHeight = AppUtilsKt.dpToPx(newMaxHeight);
        // requestLayout is needed because onMeasure only reads the new cap on the next measure
        // pass.
        requestLayout();
        invalidate();
    }

    public void setMaxHeightInPx(int newMaxHeight) {
        mMaxHeight = newMaxHeight;
        requestLayout();
        invalidate();
    }
}

/*
 * Caps the measured height of a LinearLayout at a pixel limit that comes from the maxHeight
 * attribute or from either setter. onMeasure swaps the parent's height spec for an AT_MOST spec of
 * that limit before the normal measure runs.
 */
package com.syladex.fc.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syladex.fc.R;

import v2.a_2;

public class MaxHeightLinearLayout extends LinearLayout {

    /**
     * Height limit in pixels. It stays 0 when no maxHeight attribute or setter has supplied one,
     * so the layout is then measured with an at-most-zero height.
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

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)  {
        // Update custom attributes
        updateCustomAttributes(context, attrs);
    }

    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if ( attrs != null ) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout);
            if ( ta.hasValue(R.styleable.MaxHeightLinearLayout_maxHeight) ) {
                mMaxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightLinearLayout_maxHeight, 10);
            }
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is dropped entirely, even an EXACTLY one; only the width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST));
    }

    public void setMaxHeightInDp(int dp) {
        mMaxHeight = a_2.a.i(dp);
        // requestLayout makes onMeasure run again so the new limit takes effect on the next layout
        // pass.
        requestLayout();
        invalidate();
    }

    public void setMaxHeightInPx(int pixels) {
        mMaxHeight = pixels;
        requestLayout();
        invalidate();
    }
}

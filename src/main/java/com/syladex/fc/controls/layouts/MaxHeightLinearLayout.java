/*
 * A LinearLayout whose measured height is capped by a pixel limit. The limit comes from the
 * maxHeightDp XML attribute or from either setter. Constructors read the attribute once. onMeasure
 * then replaces the parent's height spec with an AT_MOST spec of that limit.
 */
package com.syladex.fc.controls.layouts;

import U2.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syladex.fc.R;

public class MaxHeightLinearLayout extends LinearLayout 
{
    /**
     * Height cap in pixels. It stays 0 when neither the attribute nor a setter supplied it, and
     * then the AT_MOST spec allows at most zero height.
     */
    private int mMaxHeight;

    public MaxHeightLinearLayout( Context context) {
        super(context);
        init(context, null);
    }

    public MaxHeightLinearLayout( Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightLinearLayout( Context context,  AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init( Context context,  AttributeSet attrs) {
        updateCustomAttributes(context, attrs);
    }

    private void updateCustomAttributes( Context context,  AttributeSet attrs) {
        if (attrs != null) {
             TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout);
            // The value is read only when present. getDimensionPixelSize converts the declared
            // dimension into whole pixels.
            if (typedArray.hasValue(R.styleable.MaxHeightLinearLayout_maxHeightDp)) {
                int defMaxHeight = 10;
                mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightLinearLayout_maxHeightDp, defMaxHeight);
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec,  int heightMeasureSpec) {
        // The incoming height spec is discarded entirely. An EXACTLY or larger parent constraint
        // still yields at most mMaxHeight, while the width spec passes through untouched.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST));
    }

    public void setMaxHeightInDp(int maxHeightDp) {
        // Converts dp to pixels through the shared Utils helper. requestLayout re-runs onMeasure
        // with the new cap.
        mMaxHeight = Utils.INSTANCE.dpToPx(maxHeightDp);
        requestLayout();
        invalidate();
    }

    public void setMaxHeightInPx(int maxHeightPx) {
        mMaxHeight = maxHeightPx;
        requestLayout();
        invalidate();
    }

}

/*
 * Makes a text view square: after the normal measure pass, both dimensions are set to the larger
 * of the measured width and height.
 */
package com.syladex.fc.presentation.controls.edits;

import android.content.Context;
import android.util.AttributeSet;

import widget.BaseTextView;

public class EqualWidthHeightTextView extends BaseTextView {

    public EqualWidthHeightTextView(Context context) {
        this(context, null);
    }

    public EqualWidthHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualWidthHeightTextView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a 40×24 measurement becomes 40×40. The enlarged side is not clamped to the
        // measure spec again, so it can exceed the parent's limit.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }
}

/*
 * Lays out children like LinearLayout, on a background drawable obtained once from
 * ViewUtils.generateBackgroundWithShadow. Each constructor sets default colour, corner radius,
 * elevation, gravity and mode values, then init lets layout attributes override them and builds
 * the background from the final values. The background is built only during construction, so it
 * reflects the attributes given at inflation.
 */
package com.syladex.fc.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.syladex.fc.R;
import com.syladex.fc.controls.utils.ViewUtils;

import v2.a_2;

public class ShadowLinearLayout extends LinearLayout {
    /**
     * mShadowGravity defaults to Gravity.CENTER and mShowOnly to 0; both are read as plain ints
     * from attributes and passed on unchanged.
     */
    private int mBackgroundColor, mShadowColor, mCornerRadius, mElevation, mShadowGravity, mShowOnly;
    private float mAlpha;

    public ShadowLinearLayout(Context context) {
        super(context);

        // Defaults come before init so updateCustomAttributes can use them as fallback values for
        // absent attributes.
        mBackgroundColor = Color.WHITE;
        mAlpha = 1;
        mShadowColor = Color.GRAY;
        mCornerRadius = a_2.a.i(4);
        mElevation = a_2.a.i(3);
        mShadowGravity = Gravity.CENTER;
        mShowOnly = 0;
        init(context, null);
    }

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBackgroundColor = Color.WHITE;
        mAlpha = 1;
        mShadowColor = Color.GRAY;
        mCornerRadius = a_2.a.i(4);
        mElevation = a_2.a.i(3);
        mShadowGravity = Gravity.CENTER;
        mShowOnly = 0;

        init(context, attrs);
    }

    public ShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mBackgroundColor = Color.WHITE;
        mAlpha = 1;
        mShadowColor = Color.GRAY;
        mCornerRadius = a_2.a.i(4);
        mElevation = a_2.a.i(3);
        mShadowGravity = Gravity.CENTER;
        mShowOnly = 0;

        init(context, attrs);
    }

    /**
     * Attributes must be read first, because the background is generated from the field values as
     * they stand at this point.
     */
    private void init(Context context, AttributeSet attrs) {
        updateCustomAttributes(context, attrs);

        setBackground(ViewUtils.generateBackgroundWithShadow(this, mBackgroundColor,
                mCornerRadius, mShadowColor, mElevation, mShadowGravity, mShowOnly));
    }

    /**
     * Only attributes that are present replace a default, and the TypedArray is recycled after
     * reading.
     */
    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ShadowAttributes);
            if (attributes.hasValue(1)) {
                mBackgroundColor = attributes.getColor(1, mBackgroundColor);
            }
            if (attributes.hasValue(4)) {
                mShadowColor = attributes.getColor(4, mShadowColor);
            }
            if (attributes.hasValue(0)) {
                mAlpha = attributes.getFloat(0, mAlpha);
            }
            if (attributes.hasValue(3)) {
                mCornerRadius = attributes.getDimensionPixelSize(3, mCornerRadius);
            }
            if (attributes.hasValue(5)) {
                mShadowGravity = attributes.getInt(5, mShadowGravity);
            }
            if (attributes.hasValue(2)) {
                mElevation = attributes.getDimensionPixelSize(2, mElevation);
            }
            if (attributes.hasValue(6)) {
                mShowOnly = attributes.getInt(6, mShowOnly);
            }
            attributes.recycle();
        }
    }
}

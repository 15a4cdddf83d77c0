/*
 * Gives a FrameLayout a rounded background with a shadow, drawn by
 * ViewUtils.generateBackgroundWithShadow from the colour, radius, elevation, gravity and show-only
 * fields below. Each constructor runs init, which first replaces defaults with any XML attribute
 * values and then builds the drawable. changeElevation is the only way to change the look after
 * construction, and it rebuilds the background only when the elevation really changes.
 */
package com.syladex.fc.controls

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

import com.syladex.fc.R
import com.syladex.fc.controls.utils.ViewUtils

import v2.AppHelper

class ShadowFrameLayout : FrameLayout {
    private var mShowOnly: Int = 0
    private var mBackgroundColor: Int = Color.WHITE
    private var mShadowColor: Int = Color.GRAY
    private var mAlpha: Float = 1.0f
    /**
     * Radius and elevation defaults are converted from dp to pixels up front, so both fields
     * always hold pixels, the same unit getDimensionPixelSize returns below.
     */
    private var mCornerRadius: Int = AppHelper.dpToPx(4)
    private var mElevation: Int = AppHelper.dpToPx(3)
    private var mShadowGravity: Int = Gravity.CENTER

    constructor(context: Context): super(context) {
        init(context, null)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        updateCustomAttributes(context, attrs)
        // This must run after updateCustomAttributes; in the other order the drawable would be
        // built from the defaults and XML values would have no visible effect.
        recreateBackground()
    }

    private fun recreateBackground() {
        background = ViewUtils.generateBackgroundWithShadow(
            this,
            mBackgroundColor,
            mCornerRadius,
            mShadowColor,
            mElevation,
            mShadowGravity,
            mShowOnly
        )
    }

    // Reads the ShadowAttributes styleable by index
    private fun updateCustomAttributes(context: Context, attrs: AttributeSet?) {
        // A view created in code has no AttributeSet, so nothing is read and every default stays
        // in place.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ShadowAttributes)

            // Each index is read only when the attribute is present, so an absent one keeps the
            // field's current default rather than a zero.
            if (a.hasValue(1)) {
                mBackgroundColor =
                    a.getColor(1, mBackgroundColor)
            }
            if (a.hasValue(4)) {
                mShadowColor =
                    a.getColor(4, mShadowColor)
            }
            if (a.hasValue(0)) {
                mAlpha =
                    a.getFloat(0, mAlpha)
            }
            if (a.hasValue(3)) {
                mCornerRadius =
                    a.getDimensionPixelSize(3, mCornerRadius)
            }
            if (a.hasValue(5)) {
                mShadowGravity =
                    a.getInt(5, mShadowGravity)
            }
            if (a.hasValue(2)) {
                mElevation =
                    a.getDimensionPixelSize(2, mElevation)
            }
            if (a.hasValue(6)) {
                mShowOnly =
                    a.getInt(6, mShowOnly)
            }

            // Recycling returns the TypedArray to the framework's pool, so `a` must not be read
            // after this.
            a.recycle()
        }
    }

    /**
     * The value is in pixels, like mElevation; repeating the current value skips rebuilding the
     * drawable.
     */
    fun changeElevation(elevation: Int) {
        if (mElevation != elevation) {
            mElevation = elevation
            recreateBackground()
        }
    }
}

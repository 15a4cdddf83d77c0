/*
 * Gives a FrameLayout a ShadowDrawable background built from a background color, corner radius,
 * shadow color, elevation, gravity and show-only value. Every constructor runs init, which first
 * overrides the code defaults with any XML attributes from the ShadowAttributes styleable and only
 * then builds the drawable. After construction the only public way to change anything is
 * changeElevation, which replaces the whole drawable rather than editing it.
 */
package com.syladex.fc.presentation.layouts

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.syladex.fc.R
import com.syladex.fc.presentation.features.games.learn.controls.auxiliary.ShadowDrawable
import app.util2.dpToPx

class ShadowFrameLayout : FrameLayout {
    private var mShowOnly = 0

    private var mAlpha = 1f

    private var mBackgroundColor = Color.WHITE
    private var mShadowColor = Color.GRAY

    /**
     * XML values are read with getDimensionPixelSize, so these fields hold pixel sizes.
     */
    private var mCornerRadius = 4.dpToPx
    private var mElevation = 3.dpToPx
    /**
     * Kept as the raw Int from getInt and passed to ShadowDrawable unchanged.
     */
    private var mShadowGravity = Gravity.CENTER

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        updateCustomAttributes(context, attrs)
        // Must follow updateCustomAttributes, or the drawable would be built from the code
        // defaults.
        recreateBackground()
    }

    private fun recreateBackground() {
        background = ShadowDrawable(
            this,
            mBackgroundColor,
            mCornerRadius,
            mShadowColor,
            mElevation,
            mShadowGravity,
            mShowOnly
        )
    }

    private fun updateCustomAttributes(context: Context, attrs: AttributeSet?) {
        // Views created in code pass null attrs and keep every default.
        if (attrs == null) {
            return
        }
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ShadowAttributes)
        // Each hasValue check leaves the current default in place when the attribute is absent.
        if (typedArray.hasValue(R.styleable.ShadowAttributes_backgroundColor)) {
            mBackgroundColor = typedArray.getColor(
                R.styleable.ShadowAttributes_backgroundColor,
                mBackgroundColor
            )
        }
        if (typedArray.hasValue(R.styleable.ShadowAttributes_shadowColor)) {
            mShadowColor = typedArray.getColor(R.styleable.ShadowAttributes_shadowColor, mShadowColor)
        }
        if (typedArray.hasValue(R.styleable.ShadowAttributes_android_alpha)) {
            mAlpha = typedArray.getFloat(R.styleable.ShadowAttributes_android_alpha, mAlpha)
        }
        if (typedArray.hasValue(R.styleable.ShadowAttributes_cornerRadius)) {
            mCornerRadius = typedArray.getDimensionPixelSize(
                R.styleable.ShadowAttributes_cornerRadius,
                mCornerRadius
            )
        }
        if (typedArray.hasValue(R.styleable.ShadowAttributes_shadowGravity)) {
            mShadowGravity = typedArray.getInt(R.styleable.ShadowAttributes_shadowGravity, mShadowGravity)
        }
        if (typedArray.hasValue(R.styleable.ShadowAttributes_componentElevation)) {
            mElevation = typedArray.getDimensionPixelSize(R.styleable.ShadowAttributes_componentElevation, mElevation)
        }
        if (typedArray.hasValue(R.styleable.ShadowAttributes_showOnly)) {
            mShowOnly = typedArray.getInt(R.styleable.ShadowAttributes_showOnly, mShowOnly)
        }
        typedArray.recycle()
    }

    /**
     * Rebuilds only on a real change, so changeElevation(mElevation) does nothing. The argument is
     * stored as given, with no dp conversion.
     */
    fun changeElevation(elevation: Int) {
        if (mElevation != elevation) {
            mElevation = elevation
            recreateBackground()
        }
    }
}

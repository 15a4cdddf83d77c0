/*
 * Holds shadow styling read from XML attributes and lazily builds a single ShadowDrawable from it.
 * updateCustomAttributes fills the colors, corner radius and elevation, snapshots them into
 * DrawableParameters and drops any cached drawable. getDrawableBackground then builds and caches
 * the drawable from that snapshot, so it must be called only after updateCustomAttributes has run
 * at least once.
 */
package com.syladex.fc.game.learn.controls.auxiliary

import H2.DimensionUtils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.syladex.fc.R
import com.syladex.fc.controls.drawables.ShadowDrawable

class FieldShadowDrawable {
    private var mBackgroundColor: Int = Color.WHITE
    private var mShadowColor: Int = Color.GRAY
    /**
     * Defaults stay in effect for any attribute absent from the XML, and both sizes are in pixels
     * after toPx.
     */
    private var mCornerRadius: Int = DimensionUtils.toPx(4)
    private var mElevation: Int = DimensionUtils.toPx(3)
    private var _drawable: Drawable? = null
    private var _drawableParameters: DrawableParameters? = null

    private fun updateStateDrawables() {
        _drawable = null
        _drawableParameters = DrawableParameters(mBackgroundColor, mShadowColor, mCornerRadius, mElevation)
    }

    /**
     * The drawable is cached after the first call, so later calls return the same instance even
     * for a different view, until updateCustomAttributes clears it.
     */
    fun getDrawableBackground(view: View): Drawable {
        if (_drawable == null)
            _drawable =
                ShadowDrawable(
                    view,
                    _drawableParameters!!.backgroundColor,
                    _drawableParameters!!.cornerRadius,
                    _drawableParameters!!.shadowColor,
                    _drawableParameters!!.elevation
                )
        return _drawable!!
    }

    fun updateCustomAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ShadowAttributes)
        if (array.hasValue(R.styleable.ShadowAttributes_shadowBackgroundColor))
            mBackgroundColor = array.getColor(R.styleable.ShadowAttributes_shadowBackgroundColor, mBackgroundColor)
        if (array.hasValue(R.styleable.ShadowAttributes_shadowColor))
            mShadowColor = array.getColor(R.styleable.ShadowAttributes_shadowColor, mShadowColor)
        if (array.hasValue(R.styleable.ShadowAttributes_cornerRadius))
            mCornerRadius = array.getDimensionPixelSize(R.styleable.ShadowAttributes_cornerRadius, mCornerRadius)
        if (array.hasValue(R.styleable.ShadowAttributes_elevation))
            mElevation = array.getDimensionPixelSize(R.styleable.ShadowAttributes_elevation, mElevation)
        updateStateDrawables()
        // Recycling comes after every read, since the TypedArray must not be used once it is
        // returned.
        array.recycle()
    }
}

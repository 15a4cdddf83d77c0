/*
 * Builds and caches the shadowed background drawables for each button drawing state.
 * updateCustomAttributes reads colors, corner radius and elevations from XML attributes over the
 * defaults, then rebuilds the per-state parameters. getDrawableBackground turns those parameters
 * into a ShadowDrawable on first request and reuses it afterwards. Until updateCustomAttributes
 * has run, no parameters exist and every background request returns null.
 */
package com.syladex.fc.game.learn.controls.auxiliary

import U2.ThemeHelper

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.syladex.fc.R
import com.syladex.fc.controls.drawables.ShadowDrawable
import com.syladex.fc.controls.drawables.ShadowElevationValues

class ButtonShadowDrawable {
    /**
     * Per-state parameters; filled only by updateStateDrawables.
     */
    private val _states: LinkedHashMap<ButtonDrawingState, DrawableParameters> =
        LinkedHashMap<ButtonDrawingState, DrawableParameters>()
    /**
     * Built drawables, cached per state; cleared whenever the parameters are rebuilt.
     */
    private val _drawables: LinkedHashMap<ButtonDrawingState, Drawable> =
        LinkedHashMap<ButtonDrawingState, Drawable>()


    private var mBackgroundColor: Int = -0x1
    /**
     * The three pressed colors copy the normal color once, at construction; later they change only
     * in updateCustomAttributes.
     */
    private var mBackgroundAnyPressedColor: Int = mBackgroundColor
    private var mBackgroundRightPressedColor: Int = mBackgroundColor
    private var mBackgroundWrongPressedColor: Int = mBackgroundColor

    private var mShadowColor: Int = -0x777778
    private var mCornerRadius: Int = ThemeHelper.h(4)
    private var mElevation: Int = ThemeHelper.h(3)
    private var mElevationPressed: Int = ThemeHelper.h(3)

    /**
     * Lazy, so it keeps the mElevation value current at first access. An attribute update after
     * that first access does not change it.
     */
    val elevationValues: ShadowElevationValues by lazy {
        ShadowElevationValues(mElevation, 0)
    }

    /**
     * Clears the cache so no drawable built from old parameters survives a new attribute update.
     * All four states get the same shadow color and corner radius. NORMAL uses mElevation, and the
     * three pressed states use mElevationPressed.
     */
    private fun updateStateDrawables() {
        _states.clear()
        _drawables.clear()

        _states.put(
            ButtonDrawingState.NORMAL,
            DrawableParameters(mBackgroundColor, mShadowColor, mCornerRadius, mElevation)
        )
        _states.put(
            ButtonDrawingState.ANY_PRESSED,
            DrawableParameters(mBackgroundAnyPressedColor, mShadowColor, mCornerRadius, mElevationPressed)
        )
        _states.put(
            ButtonDrawingState.RIGHT_PRESSED,
            DrawableParameters(mBackgroundRightPressedColor, mShadowColor, mCornerRadius, mElevationPressed)
        )
        _states.put(
            ButtonDrawingState.WRONG_PRESSED,
            DrawableParameters(mBackgroundWrongPressedColor, mShadowColor, mCornerRadius, mElevationPressed)
        )
    }

    fun getCornerRadius(): Int {
        return mCornerRadius
    }

    /**
     * A cached drawable is returned even when a different view is passed. The first view given for
     * a state is the one its ShadowDrawable is built with.
     */
    fun getDrawableBackground(view: View, state: ButtonDrawingState): Drawable? {
        if (_drawables.containsKey(state)) {
            val drawable = _drawables[state]
            return drawable
        }
        val parameters = _states[state]
        if (parameters != null) {
            val drawable = ShadowDrawable(
                view, parameters.backgroundColor,
                parameters.cornerRadius,
                parameters.shadowColor,
                parameters.elevation,
                17,
                0
            )
            _drawables[state] = drawable
            return drawable
        }
        return null
    }

    fun updateCustomAttributes(context: Context, attrs: AttributeSet) {
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ButtonGameAttributes)

        // A plain background color also sets the three pressed colors. The specific pressed-color
        // attributes below are read afterwards so they can override it; reversing the order would
        // lose them.
        if (typedArray.hasValue(R.styleable.ButtonGameAttributes_backgroundColor))
            typedArray.getColor(R.styleable.ButtonGameAttributes_backgroundColor, mBackgroundColor).run {
                mBackgroundColor = this
                mBackgroundAnyPressedColor = this
                mBackgroundRightPressedColor = this
                mBackgroundWrongPressedColor = this
            }

        if (typedArray.hasValue(R.styleable.ButtonGameAttributes_backgroundAnyPressedColor)) {
            typedArray.getColor(R.styleable.ButtonGameAttributes_backgroundAnyPressedColor, mBackgroundAnyPressedColor)
                .run { mBackgroundAnyPressedColor = this }
        }

        if (typedArray.hasValue(R.styleable.ButtonGameAttributes_backgroundRightPressedColor)) {
            typedArray.getColor(R.styleable.ButtonGameAttributes_backgroundRightPressedColor, mBackgroundRightPressedColor)
                .run { mBackgroundRightPressedColor = this }
        }

        if (typedArray.hasValue(R.styleable.ButtonGameAttributes_backgroundWrongPressedColor)) {
            typedArray.getColor(R.styleable.ButtonGameAttributes_backgroundWrongPressedColor, mBackgroundWrongPressedColor)
                .run { mBackgroundWrongPressedColor = this }
        }

        if (typedArray.hasValue(R.styleable.ButtonGameAttributes_shadowColor)) {
            typedArray.getColor(R.styleable.ButtonGameAttributes_shadowColor, mShadowColor).run { mShadowColor = this }
        }
        if (typedArray.hasValue(R.styleable.ButtonGameAttributes_cornerRadius)) {
            typedArray.getDimensionPixelSize(R.styleable.ButtonGameAttributes_cornerRadius, mCornerRadius)
                .run { mCornerRadius = this }
        }
        // The elevation also becomes the pressed elevation unless componentElevationPressed, read
        // next, overrides it. A value of 6 px with no pressed attribute gives 6 px in every state.
        if (typedArray.hasValue(R.styleable.ButtonGameAttributes_componentElevation)) {
            typedArray.getDimensionPixelSize(R.styleable.ButtonGameAttributes_componentElevation, mElevation)
                .run {
                    mElevation = this
                    mElevationPressed = mElevation
                }
        }

        if (typedArray.hasValue(R.styleable.ButtonGameAttributes_componentElevationPressed)) {
            typedArray.getDimensionPixelSize(R.styleable.ButtonGameAttributes_componentElevationPressed, mElevationPressed)
                .run { mElevationPressed = this }
        }
        // Rebuilds the parameters from the new values before the typed array is recycled. No
        // attribute is read after recycle.
        updateStateDrawables()
        typedArray.recycle()
    }
}

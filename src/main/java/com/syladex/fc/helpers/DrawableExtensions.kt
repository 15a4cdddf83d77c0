/*
 * Recolors Android drawables in place. overrideColor sets the fill color of a GradientDrawable,
 * ShapeDrawable or ColorDrawable, and overrideStroke sets the stroke of a GradientDrawable; each
 * calls mutate() before changing anything. Drawables of any other type are left unchanged.
 */
package com.syladex.fc.helpers

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable

/**
 * Plain-function form of overrideColor, with the same effect.
 */
public fun drawableOverrideColor(drawable: Drawable, colorInt: Int) {
    drawable.overrideColor(colorInt)
}

public fun Drawable.overrideColor(colorInt: Int) {
    when (this) {
        is GradientDrawable -> {
            mutate() // keeps the change from affecting drawables that share the same state
            setColor(colorInt)
        }
        is ShapeDrawable -> {
            mutate()
            paint.color = colorInt
        }
        is ColorDrawable -> {
            mutate()
            color = colorInt
        }
    }
}

public fun Drawable.overrideStroke(width: Int, colorInt: Int) {
    when (this) {
        is GradientDrawable -> {
            mutate()
            setStroke(width, colorInt)
        }
    }
}

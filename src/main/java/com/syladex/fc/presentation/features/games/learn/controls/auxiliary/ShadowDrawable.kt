/*
 * Builds a view background that draws a rounded shape with a paint shadow. The constructor hands
 * LayerDrawable a single layer made by createShadowLayerDrawable from four helper objects:
 * ShadowElevationValues gives the insets, ShadowCornerValues the radii, ShadowDrawingPadding the
 * content padding and ShadowLayerOffset the vertical shift of the shadow. The public fields build
 * these four again from the same arguments, so they hold the same values the layer was built with.
 */
package com.syladex.fc.presentation.features.games.learn.controls.auxiliary

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View

class ShadowDrawable(
    view: View,
    backgroundColor: Int,
    cornerRadius: Int,
    shadowColor: Int,
    elevation: Int,
    shadowGravity: Int,
    showOnly: Int
) :
    LayerDrawable(
        arrayOf(
            createShadowLayerDrawable(
                view = view,
                backgroundColor = backgroundColor,
                shadowColor = shadowColor,
                elevation = elevation,
                elevationValues = ShadowElevationValues(elevation, showOnly),
                cornerValues = ShadowCornerValues(cornerRadius, showOnly),
                drawingPadding = ShadowDrawingPadding(elevation, shadowGravity),
                layerOffset = ShadowLayerOffset(elevation, shadowGravity)
            )
        )
    ) {

    val elevationValues = ShadowElevationValues(elevation = elevation, showOnly = showOnly)
    val cornerValues = ShadowCornerValues(cornerRadius, showOnly)
    val drawingPadding = ShadowDrawingPadding(elevation, shadowGravity)
    val layerOffset = ShadowLayerOffset(elevation, shadowGravity)

    companion object {
        private fun createShadowLayerDrawable(
            view: View,
            backgroundColor: Int,
            shadowColor: Int,
            elevation: Int,
            elevationValues: ShadowElevationValues,
            cornerValues: ShadowCornerValues,
            drawingPadding: ShadowDrawingPadding,
            layerOffset: ShadowLayerOffset
        ): Drawable {

            // fill with shadow
            val gradientDrawable = ShapeDrawable()

            // apply padding
            gradientDrawable.setPadding(
                drawingPadding.padding
            )

            gradientDrawable.paint.isAntiAlias = true
            gradientDrawable.paint.color = backgroundColor
            // The blur radius equals elevation, and the shadow is shifted by layerOffset. For
            // example, elevation 9 with Gravity.BOTTOM blurs by 9 and moves the shadow 3 down.
            gradientDrawable.paint.setShadowLayer(
                elevation.toFloat(),
                layerOffset.offsetX.toFloat(),
                layerOffset.offsetY.toFloat(),
                shadowColor
            )
            // shadow layers need software rendering
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, gradientDrawable.paint)

            gradientDrawable.shape = RoundRectShape(
                cornerValues.outerRadius,
                null,
                null
            )

            // The shape sits inside its own LayerDrawable so it can be inset, which leaves room
            // inside the bounds for the blur on the sides that showOnly selects.
            val layerDrawable = LayerDrawable(
                arrayOf<Drawable>(
                    gradientDrawable
                )
            )
            // inset the shape by the elevation values
            layerDrawable.setLayerInset(
                0,
                elevationValues.leftElevationValue,
                elevationValues.topElevationValue,
                elevationValues.rightElevationValue,
                elevationValues.bottomElevationValue
            )
            return layerDrawable
        }
    }
}

/*
 * Works out per-corner radii for the rounded shadow shape and packs them into the eight-value
 * array that RoundRectShape expects.
 */
package com.syladex.fc.presentation.features.games.learn.controls.auxiliary

import android.view.Gravity

class ShadowCornerValues(
    cornerRadius: Int,
    showOnly: Int,
) {
    var startTopCornerRadiusValue: Float

    var endTopCornerRadiusValue: Float

    var startBottomCornerRadiusValue: Float

    var endBottomCornerRadiusValue: Float

    /**
     * Holds x and y radius pairs ordered top-left, top-right, bottom-right, bottom-left, so the
     * start values land on the left whatever the layout direction.
     */
    var outerRadius: FloatArray

    /**
     * With showOnly 0 all four radii stay at cornerRadius. Otherwise only the TOP and BOTTOM bits
     * are tested, so a LEFT or RIGHT bit alone leaves every corner at 0.
     */
    init {
        startTopCornerRadiusValue = cornerRadius.toFloat()
        endTopCornerRadiusValue = cornerRadius.toFloat()
        startBottomCornerRadiusValue = cornerRadius.toFloat()
        endBottomCornerRadiusValue = cornerRadius.toFloat()

        // Determine which corner radii to use based on showOnly
        if (showOnly != 0) {
            // The test needs every bit of Gravity.TOP to be set. For example, cornerRadius 8 with
            // showOnly Gravity.TOP gives 8 for both top corners and 0 for both bottom corners.
            startTopCornerRadiusValue =
                when {
                    showOnly and Gravity.TOP == Gravity.TOP -> cornerRadius.toFloat()
                    else -> 0f
                }
            endTopCornerRadiusValue =
                when {
                    showOnly and Gravity.TOP == Gravity.TOP -> cornerRadius.toFloat()
                    else -> 0f
                }
            startBottomCornerRadiusValue =
                when {
                    showOnly and Gravity.BOTTOM == Gravity.BOTTOM -> cornerRadius.toFloat()
                    else -> 0f
                }
            endBottomCornerRadiusValue =
                when {
                    showOnly and Gravity.BOTTOM == Gravity.BOTTOM -> cornerRadius.toFloat()
                    else -> 0f
                }
        }

        // Construct the outer radius array
        outerRadius = floatArrayOf(
            startTopCornerRadiusValue, startTopCornerRadiusValue,
            endTopCornerRadiusValue, endTopCornerRadiusValue,
            endBottomCornerRadiusValue, endBottomCornerRadiusValue,
            startBottomCornerRadiusValue, startBottomCornerRadiusValue
        )
    }
}

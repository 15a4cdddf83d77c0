/*
 * Works out how far the shadow shape is inset on each side; ShadowDrawable passes these values to
 * setLayerInset.
 */
package com.syladex.fc.presentation.features.games.learn.controls.auxiliary

import android.view.Gravity

class ShadowElevationValues(
    elevation: Int,
    showOnly: Int
) {
    var topElevationValue: Int = elevation

    var bottomElevationValue: Int = elevation

    var leftElevationValue: Int = elevation

    var rightElevationValue: Int = elevation

    /**
     * A side keeps elevation only when all of its gravity bits are present. For example,
     * Gravity.TOP or Gravity.LEFT with elevation 6 insets top and left by 6, and right and bottom
     * by 0.
     */
    init {
        // Compute inset values based on showOnly
        if (showOnly != 0) {
            topElevationValue = when {
                showOnly and Gravity.TOP == Gravity.TOP -> elevation
                else -> 0
            }
            bottomElevationValue = when {
                showOnly and Gravity.BOTTOM == Gravity.BOTTOM -> elevation
                else -> 0
            }
            leftElevationValue = when {
                showOnly and Gravity.LEFT == Gravity.LEFT -> elevation
                else -> 0
            }
            rightElevationValue = when {
                showOnly and Gravity.RIGHT == Gravity.RIGHT -> elevation
                else -> 0
            }
        }
    }
}

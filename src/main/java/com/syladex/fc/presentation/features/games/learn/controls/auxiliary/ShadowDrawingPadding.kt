/*
 * Computes the padding Rect reported by the shadow shape, doubling elevation on the side the
 * shadow falls toward.
 */
package com.syladex.fc.presentation.features.games.learn.controls.auxiliary

import android.graphics.Rect
import android.view.Gravity

class ShadowDrawingPadding(
    elevation: Int,
    shadowGravity: Int,
) {

    val padding = Rect()

    init {
        padding.left = elevation
        padding.right = elevation

        // Any gravity other than CENTER or TOP pads like BOTTOM. For example, elevation 6 with
        // Gravity.BOTTOM gives left 6, top 6, right 6 and bottom 12.
        when (shadowGravity) {
            Gravity.CENTER -> {
                padding.top = elevation
                padding.bottom = elevation
            }

            Gravity.TOP -> {
                padding.top = elevation * 2
                padding.bottom = elevation
            }

            Gravity.BOTTOM -> {
                padding.top = elevation
                padding.bottom = elevation * 2
            }

            else -> {
                padding.top = elevation
                padding.bottom = elevation * 2
            }
        }
    }

}

/*
 * Shifts the shadow vertically by elevation / 3 in integer division (8 gives 2): upward for TOP,
 * not at all for CENTER and downward otherwise. offsetX is always 0.
 */
package com.syladex.fc.presentation.features.games.learn.controls.auxiliary

import android.view.Gravity

class ShadowLayerOffset(elevation: Int, shadowGravity: Int) {

    val offsetX: Int = 0
    val offsetY: Int = when (shadowGravity) {

        Gravity.TOP -> {
            -(elevation / 3)
        }

        Gravity.BOTTOM -> {
            (elevation / 3)
        }

        Gravity.CENTER -> {
            0
        }

        else -> {
            (elevation / 3)
        }
    }

}

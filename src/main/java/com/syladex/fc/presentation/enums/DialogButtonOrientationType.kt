/*
 * Names the two orientations, vertical or horizontal, that a dialog's buttons can take.
 */
package com.syladex.fc.presentation.enums

enum class DialogButtonOrientationType {
    VERTICAL,
    HORIZONTAL
}

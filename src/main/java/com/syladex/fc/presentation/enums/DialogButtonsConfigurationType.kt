/*
 * Names the three ways of laying out dialog buttons: vertical, vertical with a tertiary button, or
 * horizontal.
 */
package com.syladex.fc.presentation.enums

enum class DialogButtonsConfigurationType {
    VERTICAL,
    VERTICAL_WITH_TERTIARY,
    HORIZONTAL,
}

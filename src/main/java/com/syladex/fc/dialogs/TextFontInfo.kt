/*
 * Holds optional font tweaks; isNotEmpty() is true once any field is set.
 */
package com.syladex.fc.dialogs

data class TextFontInfo(val lightFont: Boolean? = null, val condenseFont: Boolean? = null, val lineSpacing: Float? = null) {
    fun isNotEmpty() = lightFont != null || condenseFont != null || lineSpacing != null
}

/*
 * Pairs a display label with a keyboard type; toString returns only the label.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import com.syladex.fc.domain.enums.KeyboardType

data class KeyboardTypeItem(val item: String, val keyboardType: KeyboardType) {

    override fun toString(): String {
        return item
    }
}

/*
 * Holds a Play state and an optional version name, and derives a display caption from them.
 */
package com.syladex.fc.domain.value_objects

import com.syladex.fc.domain.enums.GooglePlayState

data class GooglePlayVersion(
    val state: GooglePlayState,
    val versionName: String? = null
) {
    val caption: String
        get() {
            return when (state) {
                // INSTALLED shows the bare version name when it is known, while DISABLED appends
                // it in parentheses.
                GooglePlayState.INSTALLED -> versionName ?: state.caption
                GooglePlayState.DISABLED -> if (versionName != null) "${state.caption} ($versionName)" else state.caption
                GooglePlayState.NOT_INSTALLED, GooglePlayState.UNKNOWN -> state.caption
            }
        }
}

/*
 * Four Google Play states, each carrying a lowercase caption string for text output.
 */
package com.syladex.fc.domain.enums

enum class GooglePlayState(val caption: String) {
    INSTALLED("installed"),
    DISABLED("disabled"),
    NOT_INSTALLED("not installed"),
    UNKNOWN("unknown")
}

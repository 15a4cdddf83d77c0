/*
 * Two-value permission state, ALLOWED or NOT_ALLOWED, with no id attached.
 */
package com.syladex.fc.domain.enums

enum class PermissionState {
    ALLOWED,
    NOT_ALLOWED
}

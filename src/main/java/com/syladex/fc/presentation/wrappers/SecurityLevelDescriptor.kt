/*
 * Turns a SecurityLevel, fixed at construction, into the theme color attribute, drawable, message
 * string and availability flag shown for it. Each method is a separate when over the same value,
 * so the methods can be called in any order and always agree with one another.
 */
package com.syladex.fc.presentation.wrappers

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.syladex.fc.R
import com.syladex.fc.infrastructure.services.security.enums.SecurityLevel

class SecurityLevelDescriptor(
    private val _securityLevel: SecurityLevel,
) {
    @AttrRes
    fun getSecurityLevelColorId(): Int {
        // HIGHLY_SECURE and SECURE get the same result here and in every other method; only
        // UNAVAILABLE differs.
        return when (_securityLevel) {
            SecurityLevel.HIGHLY_SECURE -> R.attr.stroke_success_strong
            SecurityLevel.SECURE -> R.attr.stroke_success_strong
            SecurityLevel.UNAVAILABLE -> R.attr.stroke_error_strong
        }
    }

    @DrawableRes
    fun getSecurityLevelIconId(): Int {
        return when (_securityLevel) {
            SecurityLevel.HIGHLY_SECURE -> R.drawable.ic_highly_secured
            SecurityLevel.SECURE -> R.drawable.ic_highly_secured
            SecurityLevel.UNAVAILABLE -> R.drawable.ic_not_secured
        }
    }

    @StringRes
    fun getSecurityLevelMessageId(): Int {
        return when (_securityLevel) {
            SecurityLevel.HIGHLY_SECURE -> R.string.security_level_secured
            SecurityLevel.SECURE -> R.string.security_level_secured
            SecurityLevel.UNAVAILABLE -> R.string.security_level_unavailable
        }
    }

    fun isSecureStorageAvailable(): Boolean {
        // Each when is an expression with no else, so adding a SecurityLevel value stops
        // compilation until every method gets a branch for it.
        return when (_securityLevel) {
            SecurityLevel.HIGHLY_SECURE -> true
            SecurityLevel.SECURE -> true
            SecurityLevel.UNAVAILABLE -> false
        }
    }
}

/*
 * Immutable outcome of an initialization step; every field has a default, so a bare
 * InitializationResult() means not initialized, not secured, level NONE and no error.
 */
package com.syladex.fc.infrastructure.services.security.value_objects

import com.syladex.fc.infrastructure.services.security.enums.SecurityKeyLevel

data class InitializationResult(
    val isInitialized: Boolean = false,
    val isSecured: Boolean = false,
    val securityLevel: SecurityKeyLevel = SecurityKeyLevel.NONE,
    val errorMessage: String? = null
) {
    // The error message is only shown when present
    override fun toString(): String {
        val builder = StringBuilder("InitializationResult(")
        builder.append("isInitialized = $isInitialized, ")
        builder.append("isSecured = $isSecured, ")
        builder.append("securityLevel = $securityLevel")
        // Goes before the closing parenthesis, with a leading comma and single quotes around the
        // text.
        errorMessage?.let { builder.append(", errorMessage='$it'") }
        return builder.append(")").toString()
    }
}

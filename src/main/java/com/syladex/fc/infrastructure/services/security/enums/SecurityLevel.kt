/*
 * Three security grades whose declaration order runs from HIGHLY_SECURE down to UNAVAILABLE.
 */
package com.syladex.fc.infrastructure.services.security.enums

enum class SecurityLevel {
    HIGHLY_SECURE, SECURE, UNAVAILABLE
}

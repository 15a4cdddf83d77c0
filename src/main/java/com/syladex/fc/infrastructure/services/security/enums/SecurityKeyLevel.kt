/*
 * Key storage levels, with NONE, UNKNOWN and ERROR for outcomes without a usable level.
 */
package com.syladex.fc.infrastructure.services.security.enums

enum class SecurityKeyLevel {
    NONE, UNKNOWN, STRONGBOX, TEE, SOFTWARE, ERROR
}

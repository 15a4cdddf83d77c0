/*
 * Lists six key security levels; declaration order fixes each constant's ordinal.
 */
package com.syladex.fc.data_layer.enums

enum class SecurityKeyLevel {
    NONE,
    UNKNOWN,
    STRONGBOX, TEE, SOFTWARE,
    ERROR
}

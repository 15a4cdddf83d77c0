/*
 * Immutable name and value string pair that compares by value.
 */
package com.syladex.fc.infrastructure.value_objects

data class LinkParameter (
    val name: String,
    val value: String
)

/*
 * Wraps a worker tag string; toString returns the raw value.
 */
package com.syladex.fc.services.data_manipulation.value_objects

@JvmInline
value class WorkerTag(val value: String) {
    override fun toString(): String = value
}

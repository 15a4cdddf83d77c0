/*
 * Declares one suspending pick taking makePathPermanentWritable, with an untyped result.
 */
package com.syladex.fc.domain.interfaces

interface WritableLocalPathPicker {
    suspend fun pick(makePathPermanentWritable: Boolean): Any?
}

/*
 * Declares acquire and release of a wake lock, each keyed by a tag.
 */
package com.syladex.fc.domain.interfaces

interface WakeLockService {
    fun acquire(tag: String)
    fun release(tag: String)
}

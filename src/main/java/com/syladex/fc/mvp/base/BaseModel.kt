package com.syladex.fc.mvp.base

/**
 * Lifecycle contract with one setup call, init, and one teardown call, close.
 */
interface BaseModel {
    fun init()
    fun close()
}

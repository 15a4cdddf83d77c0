/*
 * A contract with two steps: init starts the model, and close ends it.
 */
package com.syladex.fc.app.base

interface BaseModel {
    fun init()
    fun close()
}

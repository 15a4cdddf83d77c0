/*
 * Single callback for notifying a listener that something updated.
 */
package com.syladex.fc.editing.interfaces

interface OnUpdateListener {
    fun onUpdate()
}

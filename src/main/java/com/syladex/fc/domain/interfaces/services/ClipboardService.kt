/*
 * Reads and inserts clipboard text, and registers, removes or clears callbacks that fire when the
 * primary clip changes.
 */
package com.syladex.fc.domain.interfaces.services

interface ClipboardService {

    interface ClipChangedListener {
        fun onClipChanged()
    }

    fun getText(): String?

    fun insertText(text: String)

    @Suppress("unused")
    fun addPrimaryClipChangedListener(listener: ClipChangedListener)

    @Suppress("unused")
    fun removePrimaryClipChangedListener(listener: ClipChangedListener)

    fun clearListeners()
}

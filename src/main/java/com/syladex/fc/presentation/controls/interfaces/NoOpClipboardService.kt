package com.syladex.fc.presentation.controls.interfaces

import com.syladex.fc.domain.interfaces.services.ClipboardService

/** Clipboard service that ignores all calls and always returns empty text. */
class NoOpClipboardService : ClipboardService {
    override fun getText(): String? = ""
    override fun insertText(text: String) {}
    /**
     * Listeners are never stored or called, so add, remove and clear need no pairing.
     */
    override fun addPrimaryClipChangedListener(listener: ClipboardService.ClipChangedListener) {}
    override fun clearListeners() {}
    override fun removePrimaryClipChangedListener(listener: ClipboardService.ClipChangedListener) {}
}

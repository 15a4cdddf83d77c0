/*
 * Wraps the system ClipboardManager behind ClipboardService: it reads the first clip item as plain
 * text, writes plain text, and fans out clip-change events. Client listeners are kept in a list.
 * After every add, remove or clear, managerClipboardListener keeps one system listener registered
 * while the list is non-empty and none while it is empty. That system listener forwards each
 * change to all client listeners in list order.
 */
package com.syladex.fc.infrastructure.services

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.ClipboardManager.OnPrimaryClipChangedListener
import android.content.Context
import com.syladex.fc.domain.interfaces.services.ClipboardService
import app.util2.Logger
class AndroidClipboardService(
    application: Context,
    log: Logger
) : ClipboardService {
    private val _application: Context
    private val _listeners: MutableList<ClipboardService.ClipChangedListener>
    private val _log: Logger

    /**
     * The single system listener, or null when none is registered; checking for null is what makes
     * repeated register and unregister calls do nothing.
     */
    private var _clipboardListener: OnPrimaryClipChangedListener? = null

    private fun getClipboard(): ClipboardManager? {
        return _application.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    }

    private fun managerClipboardListener() {
        if (!_listeners.any()) {
            unregisterClipboardListener()
            return
        }

        registerClipboardListener()
    }

    private fun registerClipboardListener() {
        if (_clipboardListener == null) {
            _clipboardListener = OnPrimaryClipChangedListener {
                onPrimaryClipChanged()
            }

            getClipboard()?.addPrimaryClipChangedListener(_clipboardListener)
        }
    }

    private fun unregisterClipboardListener() {
        if (_clipboardListener != null) {
            getClipboard()?.removePrimaryClipChangedListener(_clipboardListener)
            _clipboardListener = null
        }
    }

    private fun onPrimaryClipChanged() {
        for (listener in _listeners) {
            listener.onClipChanged()
        }
    }

    override fun addPrimaryClipChangedListener(listener: ClipboardService.ClipChangedListener) {
        // Duplicate adds are ignored, so a listener receives each change only once.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener)
        }

        managerClipboardListener()
    }

    override fun clearListeners() {
        _listeners.clear()
        managerClipboardListener()
    }

    /**
     * Returns null when there is no clipboard service, the clip is missing or has no items, its
     * description lacks text/plain, the first item's text is blank, or any step throws; only the
     * first item is read.
     */
    override fun getText(): String? {
        try {
            val cm = getClipboard()
            if (cm == null) {
                return null
            }

            val data = cm.primaryClip

            if (data == null || data.itemCount == 0) {
                return null
            }

            val description = cm.getPrimaryClipDescription()
            if (description == null || !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return null
            }

            val item = data.getItemAt(0);
            val cs = item.coerceToText(_application);

            val text = if (cs != null) cs.toString() else null;

            if (text == null || text.isBlank()) {
                return null
            }

            return text
        } catch (ex: Exception) {
            _log.error("AndroidClipboardService::getText ${ex.message}", ex)
        }
        return null
    }

    override fun insertText(text: String) {
        val cm = getClipboard()
        if (cm != null) {
            // Replaces the current primary clip with a single plain-text item under a fixed label;
            // with no clipboard service nothing happens.
            val data = ClipData.newPlainText(ClipLabelSupport, text)
            cm.setPrimaryClip(data)
        }
    }

    override fun removePrimaryClipChangedListener(listener: ClipboardService.ClipChangedListener) {
        _listeners.remove(listener)
        managerClipboardListener()
    }

    init {
        this._log = log
        this._application = application.applicationContext
        this._listeners = mutableListOf<ClipboardService.ClipChangedListener>()
    }
}

private const val ClipLabelSupport = "Vocabix support info"

/*
 * Keeps one Dialog per enum constant and creates it through the subclass's create only on the
 * first show for that type. hide dismisses a showing dialog and drops it from the cache, so the
 * next show builds a new one. hideAll only calls Dialog.hide and keeps every cached entry for
 * later reuse.
 */
package com.syladex.fc.presentation.dialogs.popup

import android.app.Dialog

@Suppress("unused")
abstract class PopupStatusDialogs<T : Enum<T>> {
    private val _dialogs: MutableMap<T, Dialog> = mutableMapOf()

    abstract fun create(type: T): Dialog

    fun hide(type: T) {
        val dialog = _dialogs[type]
        if (dialog != null) {
            if (dialog.isShowing) {
                dialog.dismiss()
                _dialogs.remove(type)
            }
        }
    }

    fun hideAll() {
        for (d in _dialogs.values) {
            d.hide()
        }
    }

    fun show(type: T) {
        if (!_dialogs.containsKey(type)) {
            val createdDialog = create(type)
            _dialogs[type] = createdDialog
        }

        val dialog = _dialogs[type]
        if (dialog != null) {
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }
}

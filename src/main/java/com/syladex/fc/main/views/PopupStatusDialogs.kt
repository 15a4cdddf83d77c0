/*
 * Keeps at most one status dialog per enum type and creates it the first time it is shown.
 */
package com.syladex.fc.main.views

import android.app.Dialog

abstract class PopupStatusDialogs<T : Enum<T>> {
    private val _dialogs = LinkedHashMap<T, Dialog>()
    abstract fun create(type: T): Dialog
    fun show(type: T) {
        if (!_dialogs.containsKey(type)) {
            _dialogs[type] = create(type)
        }
        val toShow = _dialogs[type]
        if (toShow != null && !toShow.isShowing) {
            toShow.show()
        }
    }

    /**
     * Dismissing also removes the cache entry, so the next show builds a new dialog, while hideAll
     * only hides dialogs and keeps them for reuse.
     */
    fun hide(type: T) {
        val d = _dialogs[type]
        if (d != null && d.isShowing) {
            d.dismiss()
            _dialogs.remove(type)
        }
    }

    fun hideAll() {
        for (ds in _dialogs.values) {
            ds.hide()
        }
    }
}

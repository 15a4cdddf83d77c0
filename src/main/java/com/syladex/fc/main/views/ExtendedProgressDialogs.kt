/*
 * Creates one progress dialog per enum type on first use and caches it, and update lets callers
 * control both the dialog's visibility and its progress.
 */
package com.syladex.fc.main.views

import com.syladex.fc.dialogs.ExtendedProgressDialog

abstract class ExtendedProgressDialogs<T : Enum<T>> {
    /**
     * The LinkedHashMap keeps insertion order, so hideAll visits the dialogs in the order they
     * were first created.
     */
    private val _dialogs = LinkedHashMap<T, ExtendedProgressDialog>()
    abstract fun create(type: T): ExtendedProgressDialog
    fun update(type: T, isOn: Boolean, value: Int) {
        if (isOn) {
            show(type)
            // A value of zero or below shows the dialog without changing its progress, so
            // update(type, true, 0) only makes sure it is visible.
            if (value > 0) {
                _dialogs[type]?.update(value)
            }
        } else {
            hide(type)
        }
    }

    fun show(type: T) {
        if (!_dialogs.containsKey(type)) {
            _dialogs[type] = create(type)
        }
        val toShow = _dialogs[type]
        if (toShow != null && !toShow.isVisible) {
            toShow.show()
        }
    }

    fun hide(type: T) {
        val d = _dialogs[type]
        if (d != null && d.isVisible) {
            d.hide()
        }
    }

    fun hideAll() {
        for (ds in _dialogs.values) {
            if (ds.isVisible) {
                ds.hide()
            }
        }
    }
}

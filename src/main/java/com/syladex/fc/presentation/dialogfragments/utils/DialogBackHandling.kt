/*
 * Routes a dialog's back action to one callback. On API 33 and above it uses a registered back
 * callback that is removed on dismiss, and otherwise it uses a key listener.
 */
package com.syladex.fc.presentation.dialogfragments.utils

import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.window.OnBackInvokedCallback

fun Dialog.setBackHandling(onBack: Function0<Unit>) {
    if (Build.VERSION.SDK_INT >= 33) {
        val callback = OnBackInvokedCallback { onBack() }

        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, callback)

        // Setting this replaces any dismiss listener set earlier on the dialog.
        setOnDismissListener {onBackInvokedDispatcher.unregisterOnBackInvokedCallback(callback) }
    } else {
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onBack()
                true
            } else {
                false
            }
        }
    }
}

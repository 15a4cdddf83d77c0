/*
 * Routes a dialog's back action to one callback: from API 33 it registers an OnBackInvokedCallback
 * at default priority and unregisters it on dismiss, while older versions use the back key's
 * release.
 */
package com.syladex.fc.dialogfragments.utils

import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

fun Dialog.setBackHandling(onBack: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val callback = OnBackInvokedCallback { onBack() }
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback
        )
        // This replaces any earlier dismiss listener, and one set later would replace it and leave
        // the callback registered.
        setOnDismissListener {
            onBackInvokedDispatcher.unregisterOnBackInvokedCallback(callback)
        }
    } else {
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onBack()
                true
            } else false
        }
    }
}

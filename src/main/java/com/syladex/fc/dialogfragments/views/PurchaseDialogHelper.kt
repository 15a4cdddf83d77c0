/*
 * Opens a new NewPurchaseDialog on the given fragment manager under the fixed tag
 * "NewPurchaseDialog" each time start is called.
 */
package com.syladex.fc.dialogfragments.views

import app.util2.Logger as c_2
import androidx.fragment.app.FragmentManager as w_2

import com.syladex.fc.remoteconfig.RemoteConfigService

class PurchaseDialogHelper(
    private val _removeConfigService: RemoteConfigService,
    private val _log: c_2
) {
    fun start(manager: w_2) {
        val dialog: NewPurchaseDialog = NewPurchaseDialog()
        dialog.show(manager, "NewPurchaseDialog")
    }
}

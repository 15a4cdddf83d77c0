/*
 * Each start call creates a fresh NewPurchaseDialog and shows it on the given FragmentManager
 * under the tag "NewPurchaseDialog".
 */
package com.syladex.fc.infrastructure.managers

import androidx.fragment.app.FragmentManager
import app.util2.Logger
import com.syladex.fc.presentation.dialogfragments.views.NewPurchaseDialog

class PurchaseDialogManager(log: Logger) {
    private val _log: Logger = log

    fun start(manager: FragmentManager) {
        NewPurchaseDialog().show(manager, "NewPurchaseDialog")
    }
}

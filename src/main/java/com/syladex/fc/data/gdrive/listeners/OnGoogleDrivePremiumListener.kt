/*
 * Callback told whether a premium dialog should be shown.
 */
package com.syladex.fc.data.gdrive.listeners

interface OnGoogleDrivePremiumListener {
    fun onPremium(showPremiumDialog: Boolean)
}

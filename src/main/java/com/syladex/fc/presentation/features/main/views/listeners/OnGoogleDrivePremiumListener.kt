/*
 * Callback carrying whether the premium dialog should be shown.
 */
package com.syladex.fc.presentation.features.main.views.listeners

interface OnGoogleDrivePremiumListener {
    fun onPremium (showPremiumDialog: Boolean)
}

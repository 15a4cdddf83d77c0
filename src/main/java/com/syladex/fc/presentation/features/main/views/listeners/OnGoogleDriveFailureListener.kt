package com.syladex.fc.presentation.features.main.views.listeners

// Callback interface for resolving Google Drive failures
interface OnGoogleDriveFailureListener {
    /**
     * The exception may be null, so receivers must not assume a cause.
     */
    fun onFailure(ex: Exception?, needRecovery: Boolean)
}

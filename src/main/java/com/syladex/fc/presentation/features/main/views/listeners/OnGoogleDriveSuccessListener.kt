package com.syladex.fc.presentation.features.main.views.listeners

// Callback interface for resolving a successful Google Drive result.
interface OnGoogleDriveSuccessListener<T> {
    /**
     * The result is nullable even when T itself is not.
     */
    fun onSuccess (result: T?)
}

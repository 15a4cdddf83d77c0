/*
 * Generic callback taking a successful result of type T.
 */
package com.syladex.fc.data.gdrive.listeners

interface OnGoogleDriveSuccessListener<T> {
    fun onSuccess(result: T)
}

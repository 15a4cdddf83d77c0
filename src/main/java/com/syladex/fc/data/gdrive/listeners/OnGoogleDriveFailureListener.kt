/*
 * Callback taking a Drive exception and whether recovery is needed.
 */
package com.syladex.fc.data.gdrive.listeners

interface OnGoogleDriveFailureListener {
    fun onFailure(ex: Exception, needRecovery: Boolean)
}

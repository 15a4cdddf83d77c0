/*
 * Contract for taking a photo with the camera; results go to a registered ImageProviderListener.
 */
package com.syladex.fc.editing_dialog.auxiliary.image_provider

import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider.ImageProviderListener

interface AbstractCameraImageProvider {
    fun checkCameraAvailability(): Boolean
    fun getCameraImage()
    fun addListener(listener: ImageProviderListener)
}

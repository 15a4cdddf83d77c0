package com.syladex.fc.editing_dialog.auxiliary.image_provider

/**
 * Results arrive through the registered listener, not as return values.
 */
interface AbstractCameraImageProvider {
    fun checkCameraAvailability(): Boolean
    fun getCameraImage()
    fun addListener(listener: ImageProviderListener)
}

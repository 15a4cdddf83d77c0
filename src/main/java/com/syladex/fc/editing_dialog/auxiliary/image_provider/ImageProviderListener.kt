/*
 * Callbacks that deliver a picked image as bytes, an error, or a cancellation.
 */
package com.syladex.fc.editing_dialog.auxiliary.image_provider

interface ImageProviderListener {
    fun onImage(byteArray: ByteArray)
    fun onError(message: String, exception: Exception)
    fun onCancel()
}

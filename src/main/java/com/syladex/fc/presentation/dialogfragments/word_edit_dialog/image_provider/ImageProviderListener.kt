/*
 * Receives the outcome of an image request: cancellation, image bytes, or an error.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider

interface ImageProviderListener
{
    fun onCancel()
    fun onImage(byteArray: ByteArray)
    fun onError(message: String, exception: Exception)
}

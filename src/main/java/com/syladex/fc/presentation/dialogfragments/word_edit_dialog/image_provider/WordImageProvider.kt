/*
 * Starts camera or gallery image requests and reports each result to a registered listener.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider

interface WordImageProvider
{
    fun addListener(listener: ImageProviderListener)
    fun getCameraImage()
    fun getGalleryImage()
    fun checkCameraAvailability(): Boolean
}

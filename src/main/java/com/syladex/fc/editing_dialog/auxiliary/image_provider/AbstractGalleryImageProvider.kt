/*
 * Contract for picking an image from the gallery; results go to an ImageProviderListener.
 */
package com.syladex.fc.editing_dialog.auxiliary.image_provider

import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider.ImageProviderListener

interface AbstractGalleryImageProvider {
    fun getGalleryImage()
    fun addListener(listener: ImageProviderListener)
}

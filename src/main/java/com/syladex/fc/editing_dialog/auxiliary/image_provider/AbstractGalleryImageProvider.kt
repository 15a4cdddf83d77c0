package com.syladex.fc.editing_dialog.auxiliary.image_provider

/**
 * The picked image is delivered to the registered listener, not returned.
 */
interface AbstractGalleryImageProvider {
    fun getGalleryImage()
    fun addListener(listener: ImageProviderListener)
}

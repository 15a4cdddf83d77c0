/*
 * Declares what a word-editing dialog view must provide: a way to receive activity results, plus
 * camera and gallery image providers.
 */
package com.syladex.fc.editing_dialog.views

import android.content.Intent

import com.syladex.fc.editing_dialog.auxiliary.image_provider.AbstractCameraImageProvider
import com.syladex.fc.editing_dialog.auxiliary.image_provider.AbstractGalleryImageProvider

interface WordEditDialogView {
    fun onActivityResultCall(requestCode: Int, resultCode: Int, data: Intent?)
    val cameraImageProvider: AbstractCameraImageProvider
    val galleryImageProvider: AbstractGalleryImageProvider
}

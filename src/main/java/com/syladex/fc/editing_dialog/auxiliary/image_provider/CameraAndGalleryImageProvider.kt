/*
 * Serves both camera and gallery requests through one _easyImage object built from the parent
 * activity. getCameraImage or getGalleryImage starts the request. The host activity must then
 * forward its onActivityResult here, which routes the outcome to the single registered listener. A
 * picked file is decoded, rotated by its "Orientation" tag, scaled down to fit 320x240 and passed
 * on as bytes.
 */
package com.syladex.fc.editing_dialog.auxiliary.image_provider

import app.util2.Logger as c_2
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import com.syladex.fc.editing_dialog.viewmodels.auxiliary.toByteArray

import java.io.File

import kotlin.math.min

import w6.a_2
import w6.b_2
import w6.g_2
import w6.h_2

class CameraAndGalleryImageProvider(
    private val _parentActivity: Activity,
    private val _log: c_2
) : AbstractCameraImageProvider, AbstractGalleryImageProvider {
    private var _easyImage: w6.c_2? = w6.c_2.b_2(_parentActivity)
        .c(a_2.CAMERA_AND_GALLERY)
        .a(false)
        .b()

    private var _listener: ImageProviderListener? = null

    /**
     * Only the first returned file is used; a null or empty array, or a file that fails to decode
     * or rotate, ends without any listener call.
     */
    private fun onImageReturned(returnedPhotos: Array<g_2>?) {
        returnedPhotos?.also {
            if (it.isEmpty()) return

            val rotatedBitmap = it[0].a().rotateBitmap()
            if (rotatedBitmap != null) {
                val resizedImage = rotatedBitmap
                    .resizeBitmap()
                    .toByteArray()
                _listener?.onImage(resizedImage)
            }
        }
    }

    /**
     * Scales to fit within 320x240 while keeping the aspect ratio, and never enlarges. Example:
     * 1000x500 gives ratios 0.32 and 0.48, so 0.32 yields 320x160. For 200x100 the ratio is 1.6,
     * no side shrinks, and the bitmap is returned unchanged.
     */
    private fun Bitmap.resizeBitmap(): Bitmap {
        val originalWidth = width
        val originalHeight = height

        // Calculate ratios for desired width and height
        val maxWidth = 320
        val maxHeight = 240
        val widthRatio = maxWidth.toFloat() / originalWidth
        val heightRatio = maxHeight.toFloat() / originalHeight

        // Choose the smaller ratio to maintain aspect ratio
        val ratio = min(widthRatio, heightRatio)

        // Calculate new dimensions
        val newWidth = (originalWidth * ratio).toInt()
        val newHeight = (originalHeight * ratio).toInt()

        // Resize bitmap with the calculated dimensions
        if ((newWidth < originalWidth) || (newHeight < originalHeight)) {
            return Bitmap.createScaledBitmap(this, newWidth, newHeight, true)
        } else {
            return this
        }
    }

    private fun File.rotateBitmap(): Bitmap? {
        return try {
            val bitmap = BitmapFactory.decodeFile(this.path)
            val ei = androidx.exifinterface.media.a_2(this)
            // A missing tag reads as 1, which, like any value not matched below, leaves the matrix
            // unrotated.
            val orientation =
                ei.c("Orientation", 1)
            val matrix = Matrix()

            when (orientation) {
                6 -> matrix.postRotate(90f) // Rotated 90 degrees CW
                3 -> matrix.postRotate(180f) // Rotated 180 degrees CW
                8 -> matrix.postRotate(270f) // Rotated 270 degrees CW
            }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: Exception) {
            _log.error("cannot rotate bitmap", e)
            null
        }
    }

    override fun addListener(listener: ImageProviderListener) {
        // Replaces any earlier listener instead of adding to it.
        _listener = listener
    }

    override fun getCameraImage() {
        _easyImage?.i(_parentActivity)
    }

    override fun getGalleryImage() {
        _easyImage?.j(_parentActivity)
    }

    override fun checkCameraAvailability(): Boolean {
        return _parentActivity
            .applicationContext
            .packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Errors are wrapped in an Exception with a fixed message, picked files go through
        // onImageReturned, and cancellation is passed straight on.
        _easyImage?.c(requestCode, resultCode, data, _parentActivity, object : b_2 {
            override fun onImagePickerError(error: Throwable, source: h_2) {
                _listener?.onError(
                    "CameraAndGalleryImageProvider::onActivityResult error: cannot get image",
                    Exception(error)
                )
            }

            override fun onMediaFilesPicked(imageFiles: Array<g_2>, source: h_2) {
                onImageReturned(imageFiles)
            }

            override fun onCanceled(source: h_2) {
                _listener?.onCancel()
            }
        })
    }
}

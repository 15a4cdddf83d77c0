/*
 * Loads images through Glide into Bitmaps by bridging Glide's callback target into a suspend
 * function. It also offers in-memory helpers that shrink a bitmap into a 320 by 320 box and turn a
 * photo upright from its EXIF orientation tag. getBitmapsBytesByUrl builds on getBitmapByUrl and
 * passes its failure through unchanged. Errors come back as FailureResult values rather than
 * exceptions, except in resizeBitmap, which has no error handling.
 */
package com.syladex.fc.infrastructure.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.syladex.fc.presentation.dialogfragments.utils.toByteArrayWithTransparency
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import androidx.exifinterface.media.ExifInterface
import java.io.File
import kotlin.coroutines.resume
import kotlin.math.min
import kotlinx.coroutines.suspendCancellableCoroutine

class ImagesService(
    context: Context,
    log: Logger
) {
    private val MAX_IMAGE_WIDTH: Int = 320
    private val MAX_IMAGE_HEIGHT: Int = 320
    private val _applicationContext: Context = context.applicationContext
    private val _log: Logger = log

    /**
     * Suspends until Glide calls one of the target's callbacks. DATA disk caching keeps the
     * downloaded source, while skipMemoryCache forces a fresh decode, and centerInside with
     * override scales the result to fit within width by height without cropping.
     */
    suspend fun getBitmapByUrl(
        url: String?,
        width: Int = MAX_IMAGE_WIDTH,
        height: Int = MAX_IMAGE_HEIGHT
    ): Result = suspendCancellableCoroutine { continuation ->
        val target = object : CustomTarget<Bitmap>(width, height) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // isActive turns false once the continuation has been resumed or cancelled, so
                // this guard stops any later callback, such as onLoadCleared after a success, from
                // resuming it a second time.
                if (continuation.isActive) {
                    // Resume the coroutine with the success result
                    continuation.resume(Success(resource))
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // Called when the resource is no longer displayed on the target view
                // This is often called when the request is cancelled
                if (continuation.isActive) {
                    continuation.resume(FailureResult(ErrorDetails("Request was cancelled", null)))
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                if (continuation.isActive) {
                    // Resume the coroutine with a failure result
                    continuation.resume(FailureResult(ErrorDetails("Failed to load bitmap", null)))
                }
            }
        }

        // Build the Glide request.
        Glide.with(_applicationContext)
            .asBitmap()
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .skipMemoryCache(true)
            .centerInside()
            .override(width, height)
            .into(target)


        // Set the coroutine cancellation handler
        // If the coroutine is cancelled, we should also cancel the Glide request
        continuation.invokeOnCancellation {
            // Clearing the target stops the Glide request together with the coroutine; any
            // onLoadCleared this triggers does nothing because the continuation is no longer
            // active.
            Glide.with(_applicationContext).clear(target)
        }
    }

    suspend fun getBitmapsBytesByUrl(
        url: String?,
        width: Int = MAX_IMAGE_WIDTH,
        height: Int = MAX_IMAGE_HEIGHT
    ): Result {
        val bitmapResult = getBitmapByUrl(url, width, height)
        return when(bitmapResult) {
            is Success -> {
                // The cast holds because the only Success that getBitmapByUrl creates wraps the
                // Bitmap handed to onResourceReady.
                val byteArray = (bitmapResult.value as Bitmap).toByteArrayWithTransparency()
                Success(byteArray)
            }
            is FailureResult -> {
                FailureResult(bitmapResult.error)
            }
        }
    }

    fun resizeBitmap(bitmap: Bitmap): Bitmap {
        val targetW = MAX_IMAGE_WIDTH
        val targetH = MAX_IMAGE_HEIGHT

        val w = bitmap.width
        val h = bitmap.height

        // Images that already fit are returned as the same instance, so smaller images are never
        // upscaled.
        if (w <= targetW && h <= targetH) return bitmap

        // Taking the smaller ratio keeps the aspect ratio and fits both sides: 640 by 480 gives
        // min(0.5, 0.667) = 0.5, so the result is 320 by 240.
        val scale = min(targetW / w.toFloat(), targetH / h.toFloat())

        val newW = (w * scale).toInt()
        val newH = (h * scale).toInt()

        val resized = Bitmap.createScaledBitmap(bitmap, newW, newH, true)

        return resized
    }

    fun rotateBitmap(file: File): Result {
        try {
            // If decoding fails, source is null, so reading its width below throws and the catch
            // turns that into a FailureResult.
            val source = BitmapFactory.decodeFile(file.path)

            // Read EXIF orientation, 1 when it is missing or cannot be parsed
            val exif = ExifInterface(file)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)

            val matrix = Matrix()

            // Only the three pure rotations are handled; value 1, the mirrored orientations and
            // any other value leave the matrix as identity, giving an unrotated result.
            when (orientation) {
                6 -> matrix.postRotate(90f)       // ROTATE_90
                3 -> matrix.postRotate(180f)      // ROTATE_180
                8 -> matrix.postRotate(270f)      // ROTATE_270
            }

            // Apply rotation
            val rotated = Bitmap.createBitmap(
                source,
                0,
                0,
                source.width,
                source.height,
                matrix,
                true
            )

            return Success(rotated)
        } catch (e: Exception) {
            // The warning log keeps the exception, while the returned ErrorDetails carries no
            // cause.
            _log.warn("cannot rotate bitmap", e)
            return FailureResult(ErrorDetails("cannot rotate bitmap", null))
        }
    }
}

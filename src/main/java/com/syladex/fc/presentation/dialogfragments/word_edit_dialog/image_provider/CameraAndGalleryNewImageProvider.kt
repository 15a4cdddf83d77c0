/*
 * Gets a word image from the camera or the gallery through the Activity Result API and hands it to
 * one ImageProviderListener as bytes. Camera path: a cache file is created, exposed as a
 * FileProvider content URI, filled by TakePicture, then processed. Gallery path: the picked URI is
 * turned into a file by the stream helper, then processed. Processing rotates, resizes and encodes
 * the bitmap, then calls onImage. Failures go to onError, and a dismissed camera or picker goes to
 * onCancel. Both launchers are registered in property initializers, so the provider must be built
 * while the owner can still register for results.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.PickVisualMediaRequest
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.activity.result.contract.ActivityResultContracts
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.infrastructure.services.ImagesService
import com.syladex.fc.infrastructure.utils.ResolvedFile
import com.syladex.fc.presentation.dialogfragments.utils.toByteArrayWithTransparency
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageAndVideo
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import java.io.File

class CameraAndGalleryNewImageProvider(
    owner: ActivityResultCaller,
    context: Context,
    private val _fileService: FileService,
    private val _imagesService: ImagesService,
    private val _streamHelper: StreamHelper,
    private val _systemEnvironment: SystemEnvironment,
    private val _log: Logger
) : WordImageProvider {
    /**
     * Only the application context is kept; it is used to build FileProvider URIs.
     */
    private val _context: Context = context.applicationContext
    /**
     * Only one listener is held. Results that arrive before one is set are dropped by the safe
     * calls.
     */
    private var _listener: ImageProviderListener? = null
    private var _cameraOutputUri: Uri? = null
    /**
     * Set in getCameraImage and read in the TakePicture callback, so it must persist from launch
     * until the result.
     */
    private var _cameraOutputFile: File? = null

    // contract for picking an image from the gallery
    private val _pickImageLauncher = owner.registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri != null) {
            // Returning here keeps a picked image from also being reported as a cancel.
            onGalleryImagePicked(uri)
            return@registerForActivityResult
        }

        // A null URI means the picker closed without a choice.
        _listener?.onCancel()
    }

    // contract for taking a picture with the camera
    private val _takePictureLauncher = owner.registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success: Boolean ->
        if (success) {
            // Success with no stored file is reported as an error, not a cancel.
            val outputFile = _cameraOutputFile
            if (outputFile != null) {
                onCameraImagePicked(outputFile)
                return@registerForActivityResult
            }

            notifyError("Camera image file is missing after capture")
            return@registerForActivityResult
        }

        // TakePicture returns false when no picture was saved, which is reported as a cancel.
        _listener?.onCancel()
    }

    /**
     * Replaces any earlier listener instead of adding another.
     */
    override fun addListener(listener: ImageProviderListener) {
        _listener = listener
    }

    override fun checkCameraAvailability(): Boolean {
        return _systemEnvironment.hasCamera
    }

    override fun getCameraImage() {
        when (val createFileResult = createCacheFile(CAMERA_FILE_PREFIX, CAMERA_FILE_SUFFIX)) {
            is Success -> {
                // The success value is cast to File, and the cast throws if it is anything else.
                val outputFile = createFileResult.value as File
                _cameraOutputFile = outputFile
                val outputUri = createContentUri(outputFile)
                _cameraOutputUri = outputUri
                _takePictureLauncher.launch(outputUri, null)
            }

            is FailureResult -> {
                val error = createFileResult.error
                // The log always gets a throwable; one is built from the error message when the
                // error carries none.
                _log.error("CameraAndGalleryNewImageProvider::getCameraImage failed", error.throwable ?: Exception(error.message))
                notifyError("Cannot open camera", error.throwable as? Exception)
            }
        }
    }

    override fun getGalleryImage() {
        // request that limits the picker to images
        val request = PickVisualMediaRequest.Builder()
        request.setMediaType(ImageAndVideo)
        request.setMediaType(ImageOnly)
        // The second argument passes no activity options.
        _pickImageLauncher.launch(request.build(), null)
    }

    private fun createCacheFile(prefix: String, suffix: String): Result {
        return _fileService.createCacheFile(prefix, suffix)
    }

    private fun createContentUri(file: File): Uri {
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        return FileProvider.getUriForFile(
            _context,
            FILE_PROVIDER_AUTHORITY,
            file
        )
    }

    private fun notifyError(message: String, cause: Exception? = null) {
        // Messages get a class prefix. When no cause is given, the listener gets a new Exception
        // built from the message, so it never receives null.
        _listener?.onError("CameraAndGalleryNewImageProvider error: $message", cause ?: Exception(message))
    }

    private fun onCameraImagePicked(file: File) {
        processImageFile(file)
    }

    private fun onGalleryImagePicked(uri: Uri) {
        // A null result means the URI could not be read. Only its scheme is logged.
        val resolvedFile = _streamHelper.uriToFile(uri)
        if (resolvedFile == null) {
            _log.error(
                "CameraAndGalleryNewImageProvider::onGalleryImagePicked failed",
                Exception("Cannot open input stream for uri, scheme: ${uri.scheme}")
            )
            notifyError("Cannot read selected image")
            return
        }

        processImageFile(resolvedFile.file)
    }

    private fun processImageFile(file: File) {
        // Records whether the file lies in the cache. use closes the ResolvedFile after
        // processing, even if a step throws.
        val resolvedFile = ResolvedFile(file, _fileService.isFileInCache(file))
        resolvedFile.use {
            val rotatedBitmap = _imagesService.rotateBitmap(it.file)

            when (rotatedBitmap) {
                is Success -> {
                    // The rotated value is cast to Bitmap, resized by the images service, and
                    // encoded into bytes for onImage.
                    val bytes = rotatedBitmap.value.let { bmp ->
                        _imagesService.resizeBitmap(bmp as Bitmap).toByteArrayWithTransparency()
                    }

                    _listener?.onImage(bytes)
                }

                is FailureResult -> {
                    // Falls back to a fixed message when the failure has none.
                    notifyError(rotatedBitmap.error.message ?: "cannot process image")
                }
            }
        }
    }

    /**
     * The authority must match the FileProvider the app declares, or getUriForFile throws.
     */
    companion object {
        private const val CAMERA_FILE_PREFIX = "word_camera_"
        private const val CAMERA_FILE_SUFFIX = ".jpg"
        private const val FILE_PROVIDER_AUTHORITY = "com.syladex.fc.provider"
    }
}

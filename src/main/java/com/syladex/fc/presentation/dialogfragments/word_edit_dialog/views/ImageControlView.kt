/*
 * Drives the image panel of the word edit dialog. init binds the views by id, collapses the panel
 * and wires the clicks; after that, updateImage and isVisible decide what is shown. The current
 * image bytes are kept in _image and drawn by Glide into _imageView. The camera, gallery, Google
 * and clear buttons only report to Listeners, and the host sends new bytes back through
 * updateImage. init must run before any other member, because every view field is lateinit.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.views

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.syladex.fc.presentation.core.helpers.GlideHelper

import app.util2.dpToPx

class ImageControlView(private val _listeners: Listeners, private val _parentFragment: Fragment? = null) {

    interface Listeners {
        fun onCameraButtonPressed()
        fun onGalleryButtonPressed()
        fun onGoogleButtonPressed()
        fun onImageClearButtonPressed()
    }

    private lateinit var _layout: ConstraintLayout
    private lateinit var _imageView: ImageView
    private lateinit var _imageEmptyView: ImageView
    private lateinit var _closeButton: ImageView
    private lateinit var _linearLayoutEmpty: LinearLayout
    private lateinit var _cameraButton: LinearLayout
    private lateinit var _galleryButton: LinearLayout
    private lateinit var _googleButton: LinearLayout
    private lateinit var _controlButton: TextView
    private var _image: ByteArray? = null

    private fun applyImageForImageView(image: ByteArray) {
        // The parent fragment is required here. If the class was built with the default null
        // fragment, showing an image throws, while clearImage just skips the Glide clear.
        val requestManager = _parentFragment!!.requireActivity().let { Glide.with(it) }

        // Both disk and memory caching are off, so each call decodes the given bytes afresh. The
        // image is fit-centred and given corners rounded by 12 dp converted to pixels.
        val glide = requestManager
            .load(image)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(FitCenter(), RoundedCorners(12.dpToPx))

        glide.into(_imageView)
    }
    private fun assignListeners() {
        // The isVisible setter hides this button whenever the panel is shown, so in practice a tap
        // only opens the panel.
        _controlButton.setOnClickListener { this.isVisible = !this.isVisible }
        _closeButton.setOnClickListener {
            // With no image shown the button just hides the panel; otherwise it removes the image
            if (_imageEmptyView.visibility == View.VISIBLE) {
                this.isVisible = false
            } else {
                // The listener is told before the local image is dropped and the placeholders are
                // shown again.
                _listeners.onImageClearButtonPressed()
                clearImage()
                _imageEmptyView.visibility = View.VISIBLE
                _linearLayoutEmpty.visibility = View.VISIBLE
            }
        }
        _cameraButton.setOnClickListener { _listeners.onCameraButtonPressed() }
        _galleryButton.setOnClickListener { _listeners.onGalleryButtonPressed() }
        _googleButton.setOnClickListener { _listeners.onGoogleButtonPressed() }
    }

    /**
     * Visibility is left to the callers: both of them show the empty placeholders themselves after
     * clearing.
     */
    private fun clearImage() {
        _image = null
        _parentFragment?.let { GlideHelper.clearGlidedImageViewBitmap(it, _imageView) }
    }

    private fun setImage(image: ByteArray) {
        // The previous bitmap is released before the new bytes are stored and loaded.
        if (_image != null) {
            clearImage()
        }
        _image = image
        applyImageForImageView(image)
    }

    fun init(
        view: View,
        layoutId: Int,
        imageViewId: Int,
        imageEmptyViewId : Int,
        closeButtonId: Int,
        linearLayoutEmpty: Int,
        cameraButtonId: Int,
        galleryButtonId: Int,
        googleButtonId: Int,
        controlButtonId: Int
    ) {
        _layout = view.findViewById(layoutId)
        _imageView = view.findViewById(imageViewId)
        _imageEmptyView = view.findViewById(imageEmptyViewId)
        _closeButton = view.findViewById(closeButtonId)
        _linearLayoutEmpty = view.findViewById(linearLayoutEmpty)
        _cameraButton = view.findViewById(cameraButtonId)
        _galleryButton = view.findViewById(galleryButtonId)
        _googleButton = view.findViewById(googleButtonId)
        _controlButton = view.findViewById(controlButtonId)
        // The panel starts collapsed, with the panel GONE and the control button visible.
        isVisible = false
        assignListeners()
    }

    /**
     * The panel and the control button always have opposite visibility. The getter reads only the
     * panel, which is GONE rather than INVISIBLE when hidden.
     */
    var isVisible: Boolean
        get() = _layout.visibility == View.VISIBLE
        set(value) {
            _layout.visibility = if (value) View.VISIBLE else View.GONE
            _controlButton.visibility = if (value) View.GONE else View.VISIBLE
        }

    fun updateImage(image: ByteArray?) {
        // A non-null image replaces any stored one and opens the panel on it. A null image clears
        // a stored one and shows the placeholders, leaving the panel's visibility as it was. A
        // null image with nothing stored changes nothing.
        when {
            image != null -> {
                setImage(image)
                isVisible = true
                _imageEmptyView.visibility = View.GONE
                _linearLayoutEmpty.visibility = View.GONE
                _imageView.visibility = View.VISIBLE
            }
            // _imageView keeps its visibility here; only the placeholders are shown over it.
            _image != null -> {
                clearImage()
                _imageEmptyView.visibility = View.VISIBLE
                _linearLayoutEmpty.visibility = View.VISIBLE
            }
        }
    }
}

/*
 * Runs a collapsible image panel inside a layout: init binds the views by id, collapses the panel
 * and wires the clicks, and updateImage shows or clears an image given as a byte array. The
 * camera, gallery and Google buttons only forward their clicks to the Listeners callbacks. The
 * panel and the control button are always given opposite visibility, so one of them shows at a
 * time. init must run before any other method, because every view field is lateinit and throws if
 * read earlier.
 */
package com.syladex.fc.editing_dialog.auxiliary

import W0.f_2

import Y0.a_2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.c_2
import com.bumptech.glide.load.resource.bitmap.E_2
import com.bumptech.glide.load.resource.bitmap.w_2
import com.syladex.fc.helpers.GlideHelper

/**
 * The parent fragment is optional, but image loading dereferences it unconditionally. A view built
 * without one must never get updateImage with a non-null array.
 */
class ImageControlView(private val _listeners: Listeners, private val _parentFragment: Fragment? = null) {

    private lateinit var _layout: ConstraintLayout

    private lateinit var _imageView: ImageView
    private lateinit var _imageEmptyView: ImageView

    private lateinit var _closeButton: ImageView
    private lateinit var _linearLayoutEmpty: LinearLayout

    private lateinit var _cameraButton: LinearLayout
    private lateinit var _galleryButton: LinearLayout
    private lateinit var _googleButton: LinearLayout

    private lateinit var _controlButton: TextView

    /**
     * Holds the bytes now shown. Null means the placeholder state, and updateImage(null) uses it
     * to skip clearing when nothing is shown.
     */
    private var _image: ByteArray? = null

    fun init(
            view: View,
            layoutId: Int,
            imageViewId: Int,
            imageEmptyViewId: Int,
            closeButtonId: Int,
            linearLayoutEmpty: Int,
            cameraButtonId: Int,
            galleryButtonId: Int,
            googleButtonId: Int,
            controlButtonId: Int){

        _layout = view.findViewById(layoutId)

        _imageView =  view.findViewById(imageViewId)
        _imageEmptyView = view.findViewById(imageEmptyViewId)

        _closeButton =  view.findViewById(closeButtonId)
        _linearLayoutEmpty = view.findViewById(linearLayoutEmpty)

        _cameraButton = view.findViewById(cameraButtonId)
        _galleryButton = view.findViewById(galleryButtonId)
        _googleButton = view.findViewById(googleButtonId)

        _controlButton = view.findViewById(controlButtonId)

        // Starts collapsed, so only the control button shows until an image arrives or the button
        // is tapped.
        setVisible(false)
        assignListeners()
    }




    private fun setImage(image: ByteArray){
        // Any previous image is cleared through GlideHelper before the new one is loaded.
        if(_image != null) clearImage()
        _image = image
        applyImageForImageView(image)
    }

    private fun applyImageForImageView(image: ByteArray){
        // The !! throws if no parent fragment was given. Skipping the memory cache keeps a new
        // array from being served from the in-memory cache.
        c_2.F(_parentFragment!!.requireActivity())
                .asBitmap()
                .load(image)
                .diskCacheStrategy(a_2.b)
                .skipMemoryCache(true)
                .transform(f_2(w_2(), E_2(8)))
                .into(_imageView)
    }

    private fun assignListeners(){
        _controlButton.setOnClickListener{
            setVisible(!isVisible())
        }
        _closeButton.setOnClickListener {
            // The close button has two roles. If the empty placeholder already shows, it only
            // collapses the panel. Otherwise it notifies the listener first, then drops the image
            // and shows the placeholder, and the panel stays open.
            if(_imageEmptyView.visibility == View.VISIBLE) setVisible(false)
            else{
                _listeners.onImageClearButtonPressed()
                clearImage()
                _imageEmptyView.visibility =View.VISIBLE
                _linearLayoutEmpty.visibility =View.VISIBLE
            }
        }

        _cameraButton.setOnClickListener {
            _listeners.onCameraButtonPressed()
        }
        _galleryButton.setOnClickListener {
            _listeners.onGalleryButtonPressed()
        }
        _googleButton.setOnClickListener {
            _listeners.onGoogleButtonPressed()
        }
    }

    private fun clearImage(){
        _image = null
        if(_parentFragment != null) GlideHelper.clearGlidedImageViewBitmap(_parentFragment, _imageView)
    }

    fun setVisible(value: Boolean){
        // For example, setVisible(true) makes the panel VISIBLE and the control button GONE, and
        // false does the reverse.
        _layout.visibility = if(value) View.VISIBLE else View.GONE
        _controlButton.visibility =  if(value) View.GONE else View.VISIBLE
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE would read as hidden, although setVisible itself
     * only uses GONE.
     */
    fun isVisible(): Boolean = _layout.visibility == View.VISIBLE


    /**
     * A non-null array replaces the image and opens the panel. Null clears only when an image is
     * shown, and it leaves the panel's visibility unchanged.
     */
    fun updateImage(image: ByteArray?){
        if(image != null){
            setImage(image)
            setVisible(true)
            _imageEmptyView.visibility = View.GONE
            _linearLayoutEmpty.visibility = View.GONE
            _imageView.visibility = View.VISIBLE
        }
        else if(_image != null){
            clearImage()
            _imageEmptyView.visibility = View.VISIBLE
            _linearLayoutEmpty.visibility = View.VISIBLE
        }
    }

    /**
     * The camera, gallery and Google callbacks only report the click. The host has to pass any
     * resulting image back through updateImage.
     */
    interface Listeners{
        fun onImageClearButtonPressed()

        fun onCameraButtonPressed()

        fun onGalleryButtonPressed()

        fun onGoogleButtonPressed()
    }
}

/*
 * Searches for images matching the text pair's string, lets the user pick one in a gallery dialog,
 * and hands the picked image to the listener as a bitmap. loading() starts the first search under
 * its own progress dialog. findImages() refills the shared _images list from each result: byte
 * arrays first, then links. The gallery dialog shows that same list and can start further searches
 * through ImageProvider, which refill the list again. When the user confirms a pick, the gallery
 * index is read against _images, so the list's order and contents must not change between display
 * and pick.
 */
package com.syladex.fc.editing

import U2.b_2
import U2.g_2

import com.bumptech.glide.load.engine.DiskCacheStrategy

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexImageGalleryDialog
import com.syladex.fc.dialogs.SyladexProgressDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.editing.auxiliary.GoogleImageRequester
import com.syladex.fc.editing.auxiliary.TextPair
import com.syladex.fc.main.SupportLanguageOperationActivityWrapper
import com.syladex.fc.presentation.enums.SeverityType

class ImageLoading(
    private val _parent: SupportLanguageOperationActivityWrapper,
    private val _textPair: TextPair,
    private val _listener: OnResultListener
) {
    /**
     * Replaced on each showImageGalleryDialog() call; any previous dialog is dismissed first.
     */
    private var _dialogForImageSelecting: Dialog? = null
    /**
     * Created only after the gallery is built, from the gallery's context; it is null before then,
     * so gallery searches cannot start until it exists.
     */
    private var _progressDialogForImagesDialog: SyladexProgressDialog? = null
    /**
     * Covers the first search in loading(); its isShowing state stops a second search from
     * starting while one runs.
     */
    private val _progressDialog: SyladexProgressDialog =
        SyladexProgressDialog.Builder(_parent.activity).content(null).build()

    /**
     * Gallery positions index into this list; e.g. with 2 byte arrays and 3 links, position 2 is
     * the first link.
     */
    private val _images: ArrayList<Item> = ArrayList()

    /**
     * The gallery calls askImage with new search text; results come back through the listener.
     */
    interface ImageProvider {
        fun askImage(searchStr: String, listener: OnImageProviderResultListener)
    }

    interface OnResultListener {
        fun onImage(image: Bitmap)
    }

    /**
     * findImages reports either a list of results or the exception that stopped the search.
     */
    interface LoadingCallback {
        fun onResult(items: List<Item>)
        fun onError(ex: Exception)
    }

    interface OnImageProviderResultListener {
        fun onImages(items: List<Item>)
    }

    /**
     * The id is a string resource for the toast text; the severity sets the toast's style.
     */
    internal enum class ErrorType(val id: Int, val severityType: SeverityType) {
        NO_INTERNET(R.string.dialog_no_internet, SeverityType.ERROR),
        WORDS_ARE_EMPTY(
            R.string.dialog_edit_word_no_word_for_image_searching,
            SeverityType.WARNING
        )
    }

    internal fun showErrorDialog(errorType: ErrorType) {
        SyladexToast.makeText(
            _parent.activity,
            g_2.c().d(errorType.id),
            1,
            errorType.severityType
        ).show()
    }

    /**
     * Exceptions thrown while starting the request go to the same onError as failures reported
     * later.
     */
    private fun findImages(text: String, callback: LoadingCallback) {
        try {
            GoogleImageRequester(_parent.activity).request(
                text,
                object : GoogleImageRequester.ICallback {
                    override fun onError(message: String, ex: Exception) {
                        callback.onError(ex)
                    }

                    override fun onResult(images: List<ByteArray>, links: List<String>) {
                        // Earlier results are dropped, so the list and the gallery positions
                        // reflect only the latest search.
                        _images.clear()
                        for (bs in images) {
                            _images.add(Item(bs))
                        }
                        for (s in links) {
                            _images.add(Item(s))
                        }
                        // Passes the shared list itself rather than a copy.
                        callback.onResult(_images)
                    }
                })
        } catch (e: Exception) {
            callback.onError(e)
        }
    }

    private fun showImageGalleryDialog() {
        val galleryListener = SyladexImageGalleryDialog.OnDialogClickListener { dialog: Dialog?, result: SyladexImageGalleryDialog.DialogResult? ->
            if (result != null) {
                // The range check ignores positions that fall outside the current list.
                if (result.result == SyladexImageGalleryDialog.Results.OK && result.id in _images.indices) {
                    val rb =
                        Glide.with(_parent.activity).asBitmap()
                    // The item's type decides whether Glide decodes raw bytes or fetches the link.
                    if (_images[result.id].type == ItemType.BITMAP) {
                        rb.load(_images[result.id].bytes)
                    } else {
                        rb.load(_images[result.id].link)
                    }
                    // Neither cache is used, and the image is fitted into a 320x240 target; on
                    // failure only the error drawable is loaded, so the listener is not called.
                    rb.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter()
                        .error(R.drawable.image_not_loaded).into(object :
                            com.bumptech.glide.request.target.CustomTarget<Bitmap>(320, 240) {
                            // No view holds the bitmap, so nothing needs releasing here.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                _listener.onImage(resource)
                            }
                        })
                }
            }
            // Runs for every dialog result, including null and non-OK results.
            b_2.a.w0()
        }
        // Closes any earlier gallery and its progress dialog before new ones are built.
        if (_dialogForImageSelecting != null) {
            _dialogForImageSelecting!!.dismiss()
        }
        _dialogForImageSelecting = null
        if (_progressDialogForImagesDialog != null) {
            _progressDialogForImagesDialog!!.dismiss()
        }
        _progressDialogForImagesDialog = null
        _dialogForImageSelecting = SyladexImageGalleryDialog.Builder(_parent, _textPair)
            .setImageGallery(_images).setResultListener(galleryListener)
            .setImageProvider(object : ImageProvider {
                override fun askImage(searchStr: String, listener: OnImageProviderResultListener) {
                    // A gallery search starts only when the text passes the check and the progress
                    // dialog exists and is not already showing.
                    if (b_2.a.m0(searchStr) && _progressDialogForImagesDialog != null && !_progressDialogForImagesDialog!!.isShowing) {
                        if (_progressDialogForImagesDialog != null) {
                            _progressDialogForImagesDialog!!.show()
                        }
                        try {
                            findImages(searchStr, object : LoadingCallback {
                                override fun onError(ex: Exception) {
                                    if (_progressDialogForImagesDialog != null) {
                                        _progressDialogForImagesDialog!!.hide()
                                    }
                                    showErrorDialog(ErrorType.NO_INTERNET)
                                }

                                override fun onResult(items: List<Item>) {
                                    if (_progressDialogForImagesDialog != null) {
                                        _progressDialogForImagesDialog!!.hide()
                                    }
                                    if (items.isNotEmpty()) {
                                        // Hands the shared list, the same one as items, back to
                                        // the gallery.
                                        listener.onImages(_images)
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            if (_progressDialogForImagesDialog != null) {
                                _progressDialogForImagesDialog!!.hide()
                            }
                        }
                    }
                }
            }).build()
        // Built from the gallery's context so it appears over the gallery.
        _progressDialogForImagesDialog =
            SyladexProgressDialog.Builder(_dialogForImageSelecting!!.context).content(null).build()
        if (_dialogForImageSelecting != null) {
            _dialogForImageSelecting!!.show()
        }
    }

    /**
     * Closes every dialog this class may have opened; safe to call when none was shown.
     */
    fun dismiss() {
        if (_dialogForImageSelecting != null) {
            _dialogForImageSelecting!!.dismiss()
        }
        _dialogForImageSelecting = null
        _progressDialog.dismiss()
        if (_progressDialogForImagesDialog != null) {
            _progressDialogForImagesDialog!!.dismiss()
        }
    }

    /**
     * If the check fails, or a search is already running, the warning toast is shown and no search
     * starts.
     */
    fun loading() {
        val str = _textPair.string
        if (b_2.a.m0(str) && !_progressDialog.isShowing) {
            _progressDialog.show()
            findImages(str!!, object : LoadingCallback {
                override fun onError(ex: Exception) {
                    _progressDialog.hide()
                    showErrorDialog(ErrorType.NO_INTERNET)
                }

                override fun onResult(items: List<Item>) {
                    _progressDialog.hide()
                    // The gallery opens only when the search produced at least one byte array or
                    // link.
                    if (_images.isNotEmpty()) {
                        showImageGalleryDialog()
                    }
                }
            })
        } else {
            showErrorDialog(ErrorType.WORDS_ARE_EMPTY)
        }
    }

    /**
     * Exactly one of link or bytes is set, and type records which one.
     */
    class Item {
        var link: String? = null
        var bytes: ByteArray? = null
        lateinit var type: ItemType

        constructor(byteArray: ByteArray) {
            bytes = byteArray
            type = ItemType.BITMAP
        }

        constructor(link: String) {
            this.link = link
            type = ItemType.LINK
        }
    }

    enum class ItemType {
        BITMAP,
        LINK
    }
}

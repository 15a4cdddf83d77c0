/*
 * Runs an image picker dialog: the user types a search word, matching images appear in a
 * three-column grid, and tapping one hands its bytes to the view model. Control flows in a loop
 * through the view model. A search editor action goes to the view model, and its askForImages
 * stream triggers a request through GoogleImageRequester. The result comes back to the view model,
 * and its images stream rebuilds the grid adapter. onViewCreated must find the views before any
 * listener or observer touches them. onDestroyView notifies the view model and drops every
 * subscription.
 */
package com.syladex.fc.editing_dialog

import U2.b_2

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syladex.fc.R
import com.syladex.fc.controls.views.SyladexEditText
import com.syladex.fc.editing.ImageLoading
import com.syladex.fc.editing.auxiliary.GoogleImageRequester
import com.syladex.fc.editing_dialog.viewmodels.ImageGalleryViewModel
import com.syladex.fc.editing_dialog.viewmodels.auxiliary.toByteArray
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.viewadapter.ImageGalleryAdapter

import com.bumptech.glide.load.engine.DiskCacheStrategy

import com.bumptech.glide.Glide

/**
 * A non-cancelable dialog fragment whose state lives in a view model obtained from the
 * application, not created per dialog.
 */
class ImageGalleryDialog : DialogFragment() {
    companion object {
        const val TAG = "ImageGalleryDialog"

        fun newInstance(): ImageGalleryDialog {
            return ImageGalleryDialog()
        }
    }

    // VARIABLES ==================================================================
    private lateinit var _editTextSearch: SyladexEditText
    private lateinit var _imageViewChangeDirection: ImageView
    private lateinit var _imageViewCloseButton: ImageView
    private lateinit var _progressBar: ProgressBar
    private lateinit var _recyclerViewImages: RecyclerView
    private lateinit var _gridLayoutManager: GridLayoutManager

    /**
     * Lazy, so first access must happen while the fragment is attached, or requireActivity throws.
     */
    private val _application by lazy { (requireActivity().application as MainApplication) }
    internal val _viewModel: ImageGalleryViewModel by lazy {
        _application.
    generalProvider.
        presentationProvider.
        viewModelsProvider.
        imageGalleryViewModel
    }
    /**
     * Collects every subscription made in attachObservers so onDestroyView can release them
     * together.
     */
    private val _disposables = ClosableDisposables.factory.create()
    /**
     * BITMAP items already carry bytes and go straight to the view model. LINK items are first
     * downloaded with Glide and converted to bytes.
     */
    private val _onAdapterClickListener: ImageGalleryAdapter.OnClickListener by lazy {
        object: ImageGalleryAdapter.OnClickListener {
            override fun onSelected(item: ImageLoading.Item, position: Int?) {
                if(item.type == ImageLoading.ItemType.BITMAP) {
                    _viewModel.onImagePressed(item.bytes)
                } else if(item.type == ImageLoading.ItemType.LINK) {
                    val requestBuilder = Glide.with(requireActivity()).asBitmap()
                    requestBuilder.load(item.link)
                    // Both caches are skipped, so each tap fetches the link again. The target asks
                    // for a 320 by 240 bitmap scaled with fitCenter.
                    requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .fitCenter()
                        .error(R.drawable.image_not_loaded)
                        .into(object : com.bumptech.glide.request.target.CustomTarget<Bitmap>(320, 240) {
                            // Only a successful load reaches here. On failure onLoadFailed is not
                            // overridden, so the view model receives nothing for that tap.
                            override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                // toByteArray makes both branches deliver the same type to
                                // onImagePressed.
                                _viewModel.onImagePressed(resource.toByteArray())
                            }
                            // Nothing from the bitmap is kept, so there is nothing to release.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
                }
            }
        }
    }
    private val _onTouchListener: RecyclerView.OnItemTouchListener by lazy {
        object: RecyclerView.OnItemTouchListener {
            /**
             * Returning false means touches are never intercepted and still reach the item views.
             */
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }
        }
    }

    private val _googleImageRequester: GoogleImageRequester by lazy { GoogleImageRequester(requireActivity()) }

    // PRIVATE METHODS ==================================================================
    private fun askForImages(word: String) {
        // Results and errors are passed to the view model rather than touching views. Views then
        // change only through the view model's streams.
        _googleImageRequester.request(word, object : GoogleImageRequester.ICallback {
            override fun onResult(images: List<ByteArray>, links: List<String>) {
                _viewModel.onImageSearchingResult(images, links)
            }

            override fun onError(msg: String?, ex: Exception) {
                _viewModel.onImageSearchingError(msg, ex)
            }
        })
    }
    /**
     * Uses dialog!!, so it must run once the dialog exists, as it does from onViewCreated.
     */
    private fun assignControls(view: View) {
        // common controls
        _imageViewCloseButton = view.findViewById(R.id.imageview_close)
        _imageViewChangeDirection = view.findViewById(R.id.imageview_change_direction)
        _progressBar = view.findViewById(R.id.progressbar_loading)
        // dialog controls
        _editTextSearch = dialog!!.findViewById(R.id.edittext_search)
        _editTextSearch.imeOptions = EditorInfo.IME_ACTION_NONE
        _editTextSearch.setRawInputType(InputType.TYPE_CLASS_TEXT)
        _editTextSearch.imeOptions = EditorInfo.IME_ACTION_NEXT
        _editTextSearch.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // Any editor action submits the current text, and empty text is ignored. Returning true
        // consumes the action.
        _editTextSearch.setOnEditorActionListener { v, actionId, event ->
            val searchedString = _editTextSearch.text.toString()
            if(searchedString.isNotEmpty()) {
                _viewModel.onChangeSearchingString(searchedString)
            }
            true
        }
        _recyclerViewImages = view.findViewById(R.id.recyclerview_images)
        // Three columns per row.
        _gridLayoutManager = GridLayoutManager(requireActivity(), 3)
        _recyclerViewImages.layoutManager = _gridLayoutManager
    }

    private fun assignListeners() {
        _imageViewCloseButton.setOnClickListener { _viewModel.onCloseButtonPressed() }
        _imageViewChangeDirection.setOnClickListener { _viewModel.onChangeDirectionPressed() }
    }

    private fun attachObservers() {
        // Each stream is observed within lifecycleScope and tracked in _disposables.
        _disposables.add(_viewModel.searchText.subscribe(this::setText, lifecycleScope))
        _disposables.add(_viewModel.images.subscribe(this::updateImages, lifecycleScope))
        // Only a true value closes, since the dialog cannot be cancelled otherwise.
        _disposables.add(_viewModel.closeSignal.subscribe({ if(it) close() }, lifecycleScope))
        _disposables.add(_viewModel.showProgressSignal.subscribe(this::showProgressDialog, lifecycleScope))
        _disposables.add(_viewModel.showProgressSignal.subscribe(this::showProgressDialog, lifecycleScope))
        _disposables.add(_viewModel.askForImages.subscribe(this::askForImages, lifecycleScope))
    }

    private fun close() {
        this.dismiss()
    }

    private fun setText(text: String) {
        _editTextSearch.setText(text)
        // Keeps the cursor after the inserted text so typing continues at the end.
        _editTextSearch.moveCursorToTheEnd()
    }

    private fun showProgressDialog(showProgress: Boolean) {
        // The progress bar and the grid are mutually exclusive: true shows the bar and hides the
        // grid, false the reverse.
        _progressBar.visibility = if(showProgress) View.VISIBLE else View.GONE
        _recyclerViewImages.visibility = if(!showProgress) View.VISIBLE else View.GONE
    }

    /**
     * A null list is ignored and the current adapter stays. Each non-null list replaces the
     * adapter with a new one.
     */
    private fun updateImages(images: List<ImageLoading.Item>?) {
        images?.let {
            val adapter = ImageGalleryAdapter(requireContext(), it, _onAdapterClickListener)
            _recyclerViewImages.setAdapter(adapter)
            _recyclerViewImages.k(_onTouchListener)
        }
    }

    // OVERRIDDEN METHODS ==================================================================
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must come before content is added, which is why it runs while the dialog
        // is being created.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps do not dismiss the dialog, so closing relies on the
        // closeSignal path.
        dialog.setCancelable(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_image_gallery, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is notified first, then subscriptions are cleared so no emission reaches
        // destroyed views.
        _viewModel.onDestroy()
        _disposables.clear()
    }

    override fun onStart() {
        super.onStart()

        // The float from the popupImageGalleryDialogSize resource scales the integer from b_2.T.
        // For example, 0.9 and 1000 give 900 pixels after toInt truncation. The height wraps
        // content.
        val scaleValue: Float = b_2.R(requireActivity(), R.dimen.popupImageGalleryDialogSize).float
        val popupWidth: Int = (b_2.T(requireActivity()) * scaleValue).toInt()
        dialog?.window?.setLayout(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Called after the window is sized.
        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: controls must be found before listeners and observers use them. Observers
        // are attached before onCreate so anything the view model emits there has subscribers.
        assignControls(view)
        assignListeners()
        attachObservers()
        _viewModel.onCreate()
    }
}

/*
 * Shows a popup that the user cannot cancel, with a search field, a direction toggle and a
 * three-column image grid, and passes user actions to an ImageGalleryViewModel taken from the
 * application's dependencies. Submitted searches, direction taps and image taps become view-model
 * calls. In return, the view model pushes search text, a close signal and a progress flag, which
 * the fragment renders. onViewCreated wires up views, listeners and observers before calling
 * onCreate on the view model. onStart sizes the window, and onDestroyView calls onDestroy and
 * drops every subscription.
 */
package com.syladex.fc.presentation.dialogfragments.image_gallery

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.controls.edits.CupertinoEditText
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.fc.presentation.value_objects.ImageLoadingItem
import app.util2.*

class ImageGalleryDialog : DialogFragment() {
    companion object {
        const val TAG = "ImageGalleryDialog"
        fun newInstance(): ImageGalleryDialog {
            return ImageGalleryDialog()
        }
    }

    private val _application: MainApplication
        get() = requireActivity().application as MainApplication

    // Resolved lazily on first use, because the application is reachable only once an activity is
    // attached.
    private val _viewModel: ImageGalleryViewModel by lazy {
        _application.dependencies.presentation.viewModelsProvider.imageGalleryViewModel
    }

    private lateinit var _imageViewChangeDirection : ImageView
    private lateinit var _progressBar : ProgressBar
    private lateinit var _editTextSearch : CupertinoEditText
    private lateinit var _gridLayoutManager : GridLayoutManager
    private lateinit var _recyclerViewImages : RecyclerView
    // Collects each view-model subscription made in attachObservers, so onDestroyView can drop
    // them all together.
    private val _disposables = ClosableDisposables.factory.create()
    // Sends a tapped item to the view model according to its kind: bytes go to onImagePressed and
    // links to onImageLinkPressed. itemId is ignored.
    private val _onAdapterClickListener : ImageGalleryAdapter.OnClickListener by lazy {
        object  : ImageGalleryAdapter.OnClickListener {
            override fun onSelected(item: ImageLoadingItem, itemId: Int?){
                when(item) {
                    is ImageLoadingItem.Bitmap -> {
                        _viewModel.onImagePressed(item.bytes)
                    }
                    is ImageLoadingItem.Link -> {
                        _viewModel.onImageLinkPressed(item.link)
                    }
                }
            }
        }
    }

    // Returns false from onInterceptTouchEvent and ignores every event, so taps still reach the
    // item views.
    private val _onTouchListener : RecyclerView.OnItemTouchListener by lazy {
        object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                // Do nothing
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                // Do nothing
            }
        }
    }

    private fun assignControls(view: View) {
        _imageViewChangeDirection = view.findViewById(R.id.imageview_change_direction)
        _progressBar = view.findViewById(R.id.progressbar_loading)
        // The search field is found through the dialog rather than the inflated view. The dialog
        // already exists here because onCreateDialog runs before onViewCreated.
        _editTextSearch = dialog!!.findViewById(R.id.edittext_search)
        _recyclerViewImages = view.findViewById(R.id.recyclerview_images)
        _gridLayoutManager = GridLayoutManager(requireActivity(), 3)
        _recyclerViewImages.setLayoutManager(_gridLayoutManager)
    }

    private fun assignListeners() {
        _editTextSearch.setListener(object : EditTextListener {
            override fun onDonePressed(text: CharSequence?) {
                val search = text?.toString()
                // A null or empty query is dropped, so this field sends only non-empty search
                // strings to the view model.
                if (search.isNullOrEmpty()) {
                    return
                }
                _viewModel.onChangeSearchingString(search)
            }

            override fun onIconPressed(text: CharSequence?) {
                _viewModel.onCloseButtonPressed()
            }
        })

        _imageViewChangeDirection.setOnClickListener {
            _viewModel.onChangeDirectionPressed()
        }

        _recyclerViewImages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A scroll callback with both deltas at zero is ignored. Only real movement hides
                // the keyboard and clears the search focus.
                if ((dx == 0) && (dy == 0)) {
                    return
                }
                clearSearchEditTextFocus()
            }
        })
    }

    private fun attachObservers() {
        // Each subscription runs on lifecycleScope and is also kept in _disposables. A false
        // closeSignal value is ignored.
        _disposables.add(_viewModel.searchText.subscribe({ search : String ->
            setText(search)
        },
            lifecycleScope))

        _disposables.add(_viewModel.closeSignal.subscribe({ flag : Boolean ->
            if (flag) {
                close()
            }
        },
            lifecycleScope))

        _disposables.add(_viewModel.showProgressSignal.subscribe({ show : Boolean ->
            showProgressDialog(show)
        },
            lifecycleScope))
    }

    private fun clearSearchEditTextFocus() {
        hideKeyboard(requireActivity(), _editTextSearch)
        _editTextSearch.clearFocus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_image_gallery, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout shows. Because the dialog cannot be cancelled, back presses and outside taps do
        // not close it, and closeSignal is the shown way out.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        dialog.setCancelable(false)

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
        _disposables.clear()
    }

    override fun onStart() {
        super.onStart()

        // The width is a fraction of the screen width, read from a dimension resource. For
        // example, a 1080-pixel screen with 0.9 gives a width of 972 pixels, and the height wraps
        // the content.
        val popupDialogSizePercentage = requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).getFloat()
        val width = ((requireActivity().getScreenWidth()) * popupDialogSizePercentage).toInt()
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be assigned before the listeners and observers use them, and everything is
        // wired before the view model's onCreate runs.
        assignControls(view)
        assignListeners()
        attachObservers()
        _viewModel.onCreate()
    }

    // The progress bar and the image grid are never visible together: showing one hides the other.
    private fun showProgressDialog(show: Boolean) {
        _progressBar.visibility = if (show) View.VISIBLE else View.GONE
        _recyclerViewImages.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun setText(text: String) {
        _editTextSearch.setText(text)
        // Text pushed from the view model also hides the keyboard and drops focus, as a scroll
        // does.
        clearSearchEditTextFocus()
    }

    private fun close() {
        dismiss()
    }

    private fun updateImages(images: List<ImageLoadingItem>?) {
        // A null list keeps the current adapter. Any other list gets a new adapter that replaces
        // the old one.
        if (images == null) {
            return
        }
        _recyclerViewImages.setAdapter(ImageGalleryAdapter(requireContext(), images, _onAdapterClickListener))
        _recyclerViewImages.addOnItemTouchListener(_onTouchListener)
    }
}

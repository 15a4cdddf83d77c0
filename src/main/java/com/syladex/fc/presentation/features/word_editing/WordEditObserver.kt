/*
 * Connects a WordEditActivity to its WordEditViewModel. onCreate subscribes to the model's states
 * on the activity's lifecycle scope and turns each emission into a UI action. Close signals finish
 * the activity, and progress states toggle the image loading indicator. Image updates reach the
 * activity as bytes plus type. Search requests open the image loader dialog, and search errors
 * show a warning toast. onDestroy calls destroyHolder.
 */
package com.syladex.fc.presentation.features.word_editing

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.syladex.fc.R
import com.syladex.fc.app.base.SubscriptionsHolderImpl
import com.syladex.fc.app.providers.CleanArchitectureProvider
import com.syladex.fc.presentation.dialogfragments.image_loader.GoogleImageLoaderDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app.MainApplication

class WordEditObserver(
    private val activity: WordEditActivity
): SubscriptionsHolderImpl(activity.lifecycleScope) {

    //Основное
    private lateinit var viewModel: WordEditViewModel

    //Внешнее
    private val application
        get() = activity.application as MainApplication

    private val generalProvider: CleanArchitectureProvider
        get() = application.provider

    //ниже private методы
    private fun attachObservers() {
        // Only a true value finishes the activity; false is ignored.
        subscribe(viewModel.closeSignal) {
            if (it) {
                activity.finish()
            }
        }
        subscribe(viewModel.showGoogleImageLoadingProgressBar) {
            it.runIfVisible { activity.showImageLoadingProgress() }
            it.runIfHidden { activity.hideImageLoadingProgress() }
        }
        subscribe(viewModel.updateImage) {
            // Each ImageInfo is passed to the activity as raw bytes together with its
            // ImageAppType.
            it.runIfActed { imageInfo -> activity.onGoogleImageReturned(imageInfo.bitmapBytes, imageInfo.type) }
        }
        subscribe(viewModel.showGoogleImageLoadingDialog) {
            it.runIfActed { showGoogleImageLoadingDialog() }
        }
        subscribe(viewModel.showImageSearchErrorDialog) {
            it.runIfActed { type -> showImageLoadingErrorDialog(type) }
        }
    }

    /**
     * Resolves the string resource through the provider's localizer, then shows it the same way as
     * a plain message.
     */
    private fun showErrorToast(stringId: Int) {
        val message = generalProvider.infrastructure.cores.localizer.getString(stringId)
        showErrorToast(message)
    }

    private fun showErrorToast(errorMessage: String) {
        val toast = SyladexToast.makeText(activity, errorMessage, Toast.LENGTH_LONG, SeverityType.WARNING)
        toast.show()
    }

    private fun showGoogleImageLoadingDialog() {
        GoogleImageLoaderDialog.show(activity.supportFragmentManager)
    }

    /**
     * The trailing let makes when an expression, so the compiler requires a branch for every
     * ImageSearchError subtype.
     */
    private fun showImageLoadingErrorDialog(type: WordEditViewModel.ImageSearchError) {
        when(type) {
            is WordEditViewModel.ImageSearchError.NoTextForImageSearching -> showErrorToast(R.string.dialog_edit_word_no_word_for_image_searching)
            is WordEditViewModel.ImageSearchError.Custom -> showErrorToast(type.message)
        }.let {  }
    }

    //Интерфейсные методы
    fun onCreate(viewModel: WordEditViewModel) {
        // The lateinit viewModel must be set before attachObservers reads it, or the access
        // throws.
        this.viewModel = viewModel
        createHolder()
        attachObservers()
    }

    fun onDestroy() {
        destroyHolder()
    }
}

/*
 * Drives image choice while a word is edited and exposes states for the observer to react to. A
 * search stores the query in the shared ImageSearchMediator and asks for the loader dialog.
 * Results that arrive on the mediator become an image download or an error state. Downloaded or
 * directly supplied images are sent out through updateImage as an ImageInfo.
 */
package com.syladex.fc.presentation.features.word_editing

import app.util2.FailureResult
import app.util2.Success
import app.util2.isNotEmptyString
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.infrastructure.services.ImagesService
import com.syladex.fc.presentation.dialogfragments.utils.toByteArrayWithTransparency
import com.syladex.fc.presentation.enums.ImageAppType
import com.syladex.fc.presentation.mediators.ImageSearchMediator
import com.syladex.fc.presentation.utils.TextPair
import com.syladex.fc.services.billing.BillingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WordEditViewModel(
    private val billingService: BillingService,
    private val imagesService: ImagesService,
    private val imageSearchMediator: ImageSearchMediator,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {

    //Основное
    val closeSignal = SignalProperty<Boolean>(scope)
    val showGoogleImageLoadingProgressBar = VisibleState(scope)
    val updateImage = ExtendedActionState<ImageInfo>(scope)
    val showGoogleImageLoadingDialog = ActionState(scope)
    val showImageSearchErrorDialog = ExtendedActionState<ImageSearchError>(scope)

    //Внешнее
    fun isPremiumVersion():Boolean = billingService.isPremium()

    //Интерфейсные методы
    fun onCreate() = init()

    fun onStart() {}
    fun onStop() {}
    fun onDestroy() = reset()

    /**
     * The subscription is made when onCreate calls init. A Success's text is used as the image
     * URL, and text that fails isNotEmptyString becomes NoTextForImageSearching. A failure's
     * message, or empty text when it is null, is wrapped in Custom.
     */
    override fun onInit() {
        subscribe(imageSearchMediator.imageSearchResult) {
            if (it is Success) {
                val text = it.value as String
                if (text.isNotEmptyString()) {
                    onGoogleImage(text)
                } else {
                    showImageSearchErrorDialog.act(ImageSearchError.NoTextForImageSearching)
                }
            }
            if (it is FailureResult) {
                val errorMessage = it.error.message ?: ""
                ImageSearchError.Custom(errorMessage).let { error -> showImageSearchErrorDialog.act(error) }
            }
        }
    }

    override fun onReset() {}

    /**
     * Shows the progress state, fetches the bitmap, then hides the state again. A result that is
     * not a Success holding a Bitmap emits no image, but the indicator is still hidden.
     */
    fun onGoogleImage(url: String) {
        scope.launch {
            showGoogleImageLoadingProgressBar.show()
            val imageResult = imagesService.getBitmapByUrl(url)
            ((imageResult as? Success)?.value as? android.graphics.Bitmap)?.let { image->
                ImageInfo(image.toByteArrayWithTransparency(), ImageAppType.GOOGLE).let {
                    updateImage.act(it)
                }
            }
            showGoogleImageLoadingProgressBar.hide()
        }
    }

    /**
     * The query is written to the mediator first, so it is already set when the dialog signal goes
     * out.
     */
    fun onGoogleSearch(query: TextPair) {
        imageSearchMediator.searchTextPair.value = query
        showGoogleImageLoadingDialog.act()
    }

    fun onImage(byteArray: ByteArray, imageType: ImageAppType) {
        updateImage.act(ImageInfo(byteArray, imageType))
    }

    /**
     * A data class would compare the ByteArray by reference, so equality is overridden. Two infos
     * with separate arrays of equal bytes and the same type are equal, and hashCode combines the
     * same two parts so that equal infos hash alike.
     */
    data class ImageInfo(val bitmapBytes: ByteArray, val type: ImageAppType) {
        // Image bytes are compared by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ImageInfo) return false
            return bitmapBytes.contentEquals(other.bitmapBytes) && type == other.type
        }

        override fun hashCode(): Int = bitmapBytes.contentHashCode() * 31 + type.hashCode()
    }
    sealed class ImageSearchError {
        data class Custom(val message: String):ImageSearchError()
        data object NoTextForImageSearching: ImageSearchError()
    }
}

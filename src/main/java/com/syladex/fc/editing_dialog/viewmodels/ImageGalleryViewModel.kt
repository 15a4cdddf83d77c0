/*
 * Drives an image search dialog whose search text comes from the text pair held in DBModel.
 * Text-pair changes reach onTextPairChanged, which fills searchText and raises askForImages for
 * the view to run the search. Results return through onImageSearchingResult into
 * DBModel.googleImages, and a subscription mirrors them into images. onCreate must run first so
 * onInit registers both subscriptions, and onDestroy resets by clearing googleImages. Picking an
 * image stores it in DBModel.returnedImage and raises closeSignal.
 */
package com.syladex.fc.editing_dialog.viewmodels

import app.util2.Logger
import W4.CoroutineScope
import W4.DispatcherProvider

import com.syladex.fc.editing.ImageLoading
import com.syladex.fc.editing.auxiliary.GoogleImageProvider
import com.syladex.fc.editing.auxiliary.TextPair
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty

class ImageGalleryViewModel(
    private val dbModel: DBModel,
    private val googleImageProvider: GoogleImageProvider,
    private val log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    val searchText = LiveProperty(_scope, "")
    val images = LiveProperty<List<ImageLoading.Item>>(_scope, null)
    val askForImages = LiveProperty(_scope, "")
    val closeSignal = LiveProperty(_scope, false)
    val showProgressSignal = LiveProperty(_scope, false)

    private fun askForImages(text: String) {
        // The progress indicator is turned on before the request goes out and is turned off by
        // onImageSearchingResult or onImageSearchingError.
        showProgressSignal.value = true
        askForImages.value = text
    }

    fun onChangeSearchingString(text: String) {
        dbModel.imageGalleryTextPair.value?.set(TextPair.Index.CUSTOM, text)
        dbModel.imageGalleryTextPair.value?.enable(TextPair.Index.CUSTOM)
        // The edits above change the pair in place without using the property setter, so the value
        // is assigned back to itself to pass the change on, which reaches onTextPairChanged.
        dbModel.imageGalleryTextPair.value = dbModel.imageGalleryTextPair.value
    }

    fun onChangeDirectionPressed() {
        dbModel.imageGalleryTextPair.value?.getNext()
        dbModel.imageGalleryTextPair.value = dbModel.imageGalleryTextPair.value
    }

    fun onImagePressed(image: ByteArray?) {
        // A null image is ignored and the dialog stays open.
        image?.let {
            closeSignal.value = true
            dbModel.returnedImage.value = image
        }
    }

    fun onImageSearchingError(errorMessage: String?, exception: Exception) {
        log.error(errorMessage, exception)
        showProgressSignal.value = false
    }

    fun onImageSearchingResult(images: List<ByteArray>, links: List<String>) {
        // Downloaded bytes come first, then links; for example, 2 images and 3 links give 5 items,
        // with the byte items at indexes 0 and 1.
        val outputList: MutableList<ImageLoading.Item> = mutableListOf<ImageLoading.Item>().apply {
            images.mapTo(this) { imageData -> ImageLoading.Item(imageData) }
            links.mapTo(this) { imageLink -> ImageLoading.Item(imageLink) }
        }

        showProgressSignal.value = false
        // The list is not put into images directly; it goes through googleImages, whose
        // subscription from onInit copies it into images.
        dbModel.googleImages.value = outputList
    }

    fun onCloseButtonPressed() {
        closeSignal.value = true
    }

    override fun onInit() {
        add(dbModel.googleImages.subscribe(
            ::onGoogleImagesChanged,
            _scope,
            DispatcherProvider.main()
        ))
        add(dbModel.imageGalleryTextPair.subscribe(
            ::onTextPairChanged,
            _scope,
            DispatcherProvider.main()
        ))
    }

    override fun onReset() {
        // Clears cached results so a later session starts without the previous list.
        dbModel.googleImages.value = null
    }

    fun onCreate() {
        init()
    }

    fun onStart() {
        // If there is no pair, or the pair has no string, searchText becomes empty and no search
        // is requested.
        searchText.value = dbModel.imageGalleryTextPair.value?.string ?: ""
        dbModel.imageGalleryTextPair.value?.let { imageGalleryTextPair ->
            imageGalleryTextPair.string?.let {
                askForImages(it)
            }
        }
    }

    fun onDestroy() {
        reset()
    }

    private fun onGoogleImagesChanged(images: List<ImageLoading.Item>?) {
        this.images.value = images
    }

    /**
     * Runs on every text-pair change from onInit's subscription, with the same logic onStart
     * applies to the initial pair.
     */
    private fun onTextPairChanged(textPair: TextPair?) {
        searchText.value = textPair?.string ?: ""
        textPair?.let {
            it.string?.let { askForImages(it) }
        }
    }
}

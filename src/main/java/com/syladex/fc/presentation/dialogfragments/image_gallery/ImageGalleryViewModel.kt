/*
 * Backs an image search dialog by copying the shared imageGalleryTextPair from DBModel into
 * searchText and raising showProgressSignal whenever that pair gives a string. User actions edit
 * the pair and write it back to the shared property, which onInit subscribes to on the main
 * dispatcher. A chosen image, passed in directly or fetched by URL through ImagesService, raises
 * closeSignal and is stored in DBModel.returnedImage.
 */
package com.syladex.fc.presentation.dialogfragments.image_gallery

import app.util2.Logger
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.data.models.DBModel
import com.syladex.fc.infrastructure.services.ImagesService
import com.syladex.fc.presentation.utils.TextPair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageGalleryViewModel: ViewModel {

    private val _dbModel: DBModel
    private val _imagesService: ImagesService
    private val _log: Logger

    val searchText = LiveProperty<String>(scope, "")
    val closeSignal = LiveProperty<Boolean>(scope, false)
    val showProgressSignal = LiveProperty<Boolean>(scope, false)

    constructor(dbModel: DBModel, imagesService: ImagesService, log: Logger, parentCoroutineScope: CoroutineScope) : super(parentCoroutineScope) {
        _log = log
        _dbModel = dbModel
        _imagesService = imagesService
    }

    override fun onInit() {
        add(_dbModel.imageGalleryTextPair.subscribe({ onTextPairChanged(it) }, scope, Dispatchers.Main))
    }

    override fun onReset() {

    }

    fun onStart() {
        // Applies the current pair at start: a null pair clears the search text and raises no
        // progress signal.
        searchText.value = _dbModel.imageGalleryTextPair.value?.getString() ?: ""
        _dbModel.imageGalleryTextPair.value?.getString()?.let {
            askForImages(it)
        }
    }

    /**
     * Delivered on Dispatchers.Main by the onInit subscription, and follows the same null rule as
     * onStart.
     */
    private fun onTextPairChanged(textPair: TextPair?) {
        searchText.value = textPair?.getString() ?: ""
        textPair?.getString()?.let {
            askForImages(it)
        }
    }

    private fun askForImages(text: String) {
        showProgressSignal.value = true
    }

    fun onCloseButtonPressed() {
        closeSignal.value = true
    }

    fun onDestroy() {
        reset()
    }

    fun onCreate() {
        init()
    }

    fun onChangeDirectionPressed() {
        // The pair is changed in place and the same object is written back. A null pair writes
        // null back.
        val value = _dbModel.imageGalleryTextPair.value
        value?.getNext()
        _dbModel.imageGalleryTextPair.value = value
    }

    fun onChangeSearchingString(text: String) {
        val value = _dbModel.imageGalleryTextPair.value
        value?.set(TextPair.Index.CUSTOM,text)
        value?.enable(TextPair.Index.CUSTOM)
        _dbModel.imageGalleryTextPair.value = value
    }

    fun onImageLinkPressed(url: String) {
        scope.launch {
            val result = _imagesService.getBitmapsBytesByUrl(url)
            // Any result other than Success is dropped without feedback.
            if (result is Success){
                onImagePressed(result.value as ByteArray?)
            }
        }

    }

    fun onImagePressed(byteArray: ByteArray?) {
        // A null array does nothing. Otherwise the close signal is raised first, then the image is
        // stored.
        byteArray?.let {
            closeSignal.value = true
            _dbModel.returnedImage.value = it
        }
    }
}

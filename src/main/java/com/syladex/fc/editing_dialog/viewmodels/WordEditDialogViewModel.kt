/*
 * Backs the word edit dialog by keeping one editable WordControlChangeableBuffer per IndexType.
 * onInit fills the buffers from the current record and subscribes to the shared DBModel, the
 * on*FieldChanged handlers edit them, and only onSaveChangedData writes them and the image back
 * into the record. A translation button passes an agreement check and a premium or usage limit
 * check; DEEPL and YANDEX also need an API key check in a coroutine. The translator callback then
 * hops to Dispatchers.Main and routes the result to an error dialog, a choice dialog or
 * _model.checkedTranslation. Images from the camera, the gallery or image search arrive through
 * _model.returnedImage, and the view hears about every change only through the LiveProperty
 * signals. onInit must run before any handler that reads buffers, because they look entries up
 * with !!, and attachView must run before the camera and gallery buttons do anything.
 */
package com.syladex.fc.editing_dialog.viewmodels

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.billing.BillingService
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.counters.GoogleImageUsingTimersCounter
import com.syladex.fc.counters.TimersCounterType
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.data_layer.repositories.ApiKeysRepository
import com.syladex.fc.domain.services.TranslationVisibilityHelper
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing.auxiliary.TextPair
import com.syladex.fc.editing_dialog.auxiliary.image_provider.AbstractCameraImageProvider
import com.syladex.fc.editing_dialog.auxiliary.image_provider.AbstractGalleryImageProvider
import com.syladex.fc.editing_dialog.auxiliary.image_provider.ImageProviderListener
import com.syladex.fc.editing_dialog.buffers.FieldConstructor
import com.syladex.fc.editing_dialog.buffers.WordControlChangeableBuffer
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.editing_dialog.viewmodels.auxiliary.toByteArray
import com.syladex.fc.editing_dialog.views.WordEditDialogView
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.use_cases.CheckTranslationApiKey
import com.syladex.fc.mvp.use_cases.CheckTranslationApiKeyParams
import com.syladex.fc.preferences.PreferenceParams

import I2.TranslationEntry
import I2.TranslationWord
import K2.TranslationErrorCode
import M2.TranslationCallback
import app.util2.Logger
import U2.TextUtils
import U2.TranslationError
import U2.TranslationResult
import I2.TranslationResponse
import z2.Gender
import z2.IndexType
import z2.Lang

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.LinkedHashMap
import java.util.LinkedHashSet

/**
 * The _scope used by every property and launch below is inherited from ViewModel, which receives
 * parentCoroutineScope.
 */
class WordEditDialogViewModel(
    private val _model: DBModel,
    private val _gameModel: GameModel,
    private val _log: Logger,
    private val _preferences: PreferenceParams,
    private val _apiKeysRepository: ApiKeysRepository,
    private val _agreementManager: AgreementManager,
    private val _billingService: BillingService,
    private val _checkTranslationApiKey: CheckTranslationApiKey,
    private val _translationUsingTimesCounter: TranslationUsingTimesCounter,
    private val _googleImageUsingTimersCounter: GoogleImageUsingTimersCounter,
    private val _translatorService: TranslatorService,
    private val _translationVisibilityHelper: TranslationVisibilityHelper,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {
    /**
     * Set by attachView, which also takes the camera and gallery image providers from the same
     * view.
     */
    private var _view: WordEditDialogView? = null
    /**
     * Keys are dialog positions, with FIRST as the left field, not record word positions; getWord
     * maps them through the language pair direction. onInit creates an entry for every IndexType,
     * and the FIRST and SECOND lookups use !!, so any call made before onInit throws.
     */
    private var _wordControlChangeableBuffers: MutableMap<IndexType, WordControlChangeableBuffer> = mutableMapOf()

    /**
     * Set true by the provider listener, by the clear button and by every non-null returnedImage
     * notification, and reset to false in onCreateView. applyImage and onCloseButtonPressed read
     * it to decide whether the record's media must be rewritten and whether to ask about saving.
     */
    private var _imageWasChanged = false

    /**
     * Данным классом отслеживаются получаемые от клиентов изображений изменения
     */
    private val _imageProviderListener = object : ImageProviderListener {
        // Provider errors are only logged; the user gets no toast or dialog, and the current image
        // stays.
        override fun onError(message: String, exception: Exception) {
            _log.error(message, exception)
        }

        // A cancelled pick leaves both the image and _imageWasChanged as they were.
        override fun onCancel() {
            // dummy
        }

        // Assigning returnedImage.value fires the subscription made in onInit, which calls
        // onImageChanged and pushes the bytes to updateImage, so camera and gallery images follow
        // the same path as image search results.
        override fun onImage(byteArray: ByteArray) {
            _imageWasChanged = true
            _model.returnedImage.value = byteArray
        }
    }

    /**
     * Set true before each key check or translator request, and back to false in the coroutine, in
     * the translator callback or in the catch block, so every request path clears it.
     */
    val showProgressDialogSignal = LiveProperty(_scope, false)
    val showToast = LiveProperty<ToastInformation?>(_scope, null)
    /**
     * show() carries the error, the translator type and, for translation failures, the searched
     * word; key check failures leave the word empty.
     */
    val showTranslationErrorDialog = ExtendedVisibleState<TranslationErrorInformation>(_scope)
    /**
     * Carries the search text built from both words, which the view uses to open the image gallery
     * dialog.
     */
    val showImageGalleryDialogSignal = ExtendedVisibleState<String>(_scope)

    // show dialogs for user interaction
    val showDialogNeedToAddYandexDictionaryApiKeySignal = LiveProperty(_scope, false)
    val showDialogNeedToAddDeepLTranslatorApiKeySignal = LiveProperty(_scope, false)
    /**
     * Raised only after a successful Multitran lookup, once the response has been stored in
     * _model.multitranTranslationResult for the dialog to read.
     */
    val showMultitranTranslationDialogSignal = LiveProperty(_scope, false)
    /**
     * Raised only after a successful Yandex lookup, once the response has been stored in
     * _model.yandexTranslationResult.
     */
    val showYandexTranslationDialogSignal = LiveProperty(_scope, false)
    /**
     * Raised by onCloseButtonPressed when either buffer or the image has changed; the answer comes
     * back through onSaveChangedData or onNotSaveChangeData.
     */
    val showDialogDoYouWantToSaveChangesSignal = LiveProperty(_scope, false)

    // --------------------------------
    // menu button actions
    // --------------------------------
    val showTranslationButton = LiveProperty<TranslatorType?>(_scope, null)
    val hideTranslationButton = LiveProperty<TranslatorType?>(_scope, null)

    // update image
    val updateImage = LiveProperty<ByteArray?>(_scope, null)
    /**
     * Carries the index whose native language field controlNativeFieldsVisibility hid.
     */
    val disableNativeFields = LiveProperty<IndexType?>(_scope, null)
    /**
     * Holds the name of the current category for the left (FIRST) side, as set in onCreateView.
     */
    val categoryName = ReplayedLiveProperty(_scope, "")
    /**
     * Each emission carries one index together with its live buffer, so the view sends two
     * emissions in a row to refresh both fields.
     */
    val updateWordField = LiveProperty<WordFieldInformation?>(_scope, null)
    /**
     * Carries the agreement the user must accept first; after acceptance, onAgreementAccepted
     * replays the pending action.
     */
    val askForAgreement = LiveProperty<AgreementType?>(_scope, null)

    val showDialogForReachingLimitForGoogleImages = LiveProperty(_scope, false)
    /**
     * Carries the counter type that hit its limit, so the view can tell which service is blocked.
     */
    val showDialogForReachingLimitForTranslations = LiveProperty<TimersCounterType?>(_scope, null)
    val showPurchaseDialogSignal = LiveProperty(_scope, false)
    /**
     * Set by closeDialog and by onNotSaveChangeData, each together with _model.wordEditClosed.
     */
    val closeSignal = LiveProperty(_scope, false)

    val closeWithPurchaseSignal = SimpleSignalProperty(_scope)

    /**
     * Проверяем соблюдается ли лимит на использование Гугл-Картинок:
     * 1. Если куплен премиум, то всегда разрешаем просмотр
     * 2. Иначе максимум первые 3 просмотра считаются бесплатными
     */
    private fun canWeGetImages(): Boolean {
        // Premium skips the counter entirely. Otherwise the counter is reloaded first, so it sees
        // the increments that increaseGoogleImageUsage saved: times 0, 1 and 2 allow a search, and
        // after three saved uses times is 3 and the check fails.
        return if (!_billingService.isPremium)
        {
            _googleImageUsingTimersCounter.load()
            _googleImageUsingTimersCounter.times < 3
        }
        else
        {
            true
        }
    }

    /**
     * Проверяем доступно ли нам получение перевода
     */
    private fun canWeGetTranslation(type: TimersCounterType): Boolean {
        // Premium always passes. Otherwise the stored restriction times are reloaded, so the
        // per-type check sees what increaseTranslationUsage last saved.
        return if (!_billingService.isPremium)
        {
            _translationUsingTimesCounter.loadRestrictionTimes()
            _translationUsingTimesCounter.canGetTranslation(type)
        }
        else{
            true
        }
    }

    /**
     * Unlike Multitran and Yandex, a successful DEEPL result opens no choice dialog;
     * showDeepLTranslation writes it straight into _model.checkedTranslation, which reaches
     * onTranslationChecked through the subscription.
     */
    internal fun checkDeepLTranslationResult(wordToFind: String, result: TranslationResult) {
        when (result) {
            is TranslationResult.Failure -> {
                showTranslationErrorDialog.show(
                    TranslationErrorInformation(result.value, TranslatorType.DEEPL, wordToFind)
                )
            }

            is TranslationResult.Success -> {
                showDeepLTranslation(result.value)
            }
        }
    }

    /**
     * A failure shows the error dialog tagged MULTITRAN with the searched word; a success stores
     * the response and opens the Multitran choice dialog.
     */
    internal fun checkMultitranTranslationResult(wordToFind: String, result: TranslationResult) {
        when (result) {
            is TranslationResult.Failure -> {
                showTranslationErrorDialog.show(
                    TranslationErrorInformation(result.value, TranslatorType.MULTITRAN, wordToFind)
                )
            }

            is TranslationResult.Success -> {
                startMultitranTranslationDialog(result.value)
            }
        }
    }

    /**
     * A failure shows the error dialog tagged YANDEX with the searched word; a success stores the
     * response and opens the Yandex choice dialog.
     */
    internal fun checkYandexTranslationResult(wordToFind: String, result: TranslationResult) {
        when (result) {
            is TranslationResult.Failure -> {
                showTranslationErrorDialog.show(
                    TranslationErrorInformation(result.value, TranslatorType.YANDEX, wordToFind)
                )
            }

            is TranslationResult.Success -> {
                startYandexTranslationDialog(result.value)
            }
        }
    }

    /**
     * Формирование изображения для дальнейшего закрытия диалога.
     */
    private fun applyImage() {
        // Does nothing unless the image changed during this session. Non-empty bytes are decoded
        // and stored in slot 0 of the record's media, creating a holder whose parent is the record
        // if it had none; null or empty bytes remove existing media. The record is not saved here;
        // onSaveChangedData saves it right after.
        val record = _gameModel.currentRecord.value!!
        if (_imageWasChanged) {
            val dbImage = _model.returnedImage.value
            if ( dbImage!= null  && dbImage.isNotEmpty()) {
                var imageHolder = record.media
                val bitmap = BitmapFactory.decodeByteArray(dbImage, 0, dbImage.size)
                val mediaValue = Factory.getFactory().createMediaValue(bitmap)
                if (imageHolder == null) {
                    imageHolder = Factory.getFactory().createMedia()
                    imageHolder.setParent(record)
                    imageHolder.addValue(mediaValue)
                } else {
                    // An existing holder keeps its other slots; only value 0 is replaced.
                    imageHolder.setValue(0, mediaValue)
                }
                record.media = imageHolder
            } else {
                // A cleared image on a record with no media leaves the record untouched.
                if (record.containedMedia()) {
                    record.media = null
                }
            }
        }
    }

    /**
     * Очищаем изображение без оповещения подписчиков
     */
    fun onImageClearButtonPressed() {
        // Because the subscription does not run, updateImage is not emitted and no usage is
        // counted. The flag plus the null value still make applyImage remove the record's media on
        // save.
        _imageWasChanged = true
        _model.returnedImage.setValueSilent(null)
    }

    /**
     * Runs for each notification of returnedImage, null included, so each notification adds one to
     * the non-premium image counter before the bytes reach the view.
     */
    private fun onImageChanged(byteArray: ByteArray?) {
        increaseGoogleImageUsage()
        updateImage.value = byteArray
    }

    private fun controlNativeFieldsVisibility() {
        // The preference defaults to true, so native fields are hidden only after the user turns
        // them off.
        val translateByHiddenFields = !_preferences.getParam(PreferenceParams.Types.SHOW_NATIVE_LANGUAGE_FIELDS, true)
        val nativeLanguage = _preferences.nativeLanguage
        // FIRST is checked before SECOND, so if both sides use the native language only FIRST is
        // hidden. Nothing here sets hideNativeField back to false.
        if (translateByHiddenFields) {
            if (_wordControlChangeableBuffers[IndexType.FIRST]!!.language.id == nativeLanguage.id) {
                _wordControlChangeableBuffers[IndexType.FIRST]!!.hideNativeField = true
                disableNativeFields.value = IndexType.FIRST
            } else if (_wordControlChangeableBuffers[IndexType.SECOND]!!.language.id == nativeLanguage.id) {
                _wordControlChangeableBuffers[IndexType.SECOND]!!.hideNativeField = true
                disableNativeFields.value = IndexType.SECOND
            }
        }
    }

    /**
     * The source side gets the looked-up word and the target side gets the joined translations.
     * With wordEditTranslationReverseDirection false, the source is FIRST and the target SECOND;
     * the translate methods set it true only when FIRST is empty and SECOND is not. A null result
     * changes no buffer but still refreshes both fields and the native field hiding.
     */
    private fun onTranslationChecked(translationResult: DBModel.TranslationResultInformation?) {
        val yandexBufferIndex = if (_model.wordEditTranslationReverseDirection) IndexType.SECOND else IndexType.FIRST
        val googleBufferIndex = if (_model.wordEditTranslationReverseDirection) IndexType.FIRST else IndexType.SECOND

        if (translationResult != null) {
            val translation = translationResult.translation
            if (translation != null) {
                // Only the first key of the translation map is used; for DEEPL it is the single
                // word that showDeepLTranslation inserted.
                val translationWord = translation.keys.firstOrNull()
                if (translationWord != null) {
                    _wordControlChangeableBuffers[yandexBufferIndex]!!.word = translationWord.text
                    // A blank transcription from the service keeps whatever transcription the user
                    // already typed.
                    if (TextUtils.isNotBlank(translationWord.transcription)) {
                        _wordControlChangeableBuffers[yandexBufferIndex]!!.transcription = translationWord.transcription
                    }
                    val gender = translationWord.gender
                    // A known gender replaces all genders on the source buffer; null or NONE keeps
                    // the current ones.
                    if (gender != null && gender != Gender.NONE) {
                        _wordControlChangeableBuffers[yandexBufferIndex]!!.clearGenders()
                        _wordControlChangeableBuffers[yandexBufferIndex]!!.addGender(gender)
                    }
                    // Usage is counted only when the response has at least one key, so an empty
                    // map does not consume a free translation.
                    increaseTranslationUsage(translationResult.type)
                }
            }
        }

        // Three accumulators gather translation texts, contexts and examples from every value in
        // the map; each target field is overwritten only if its accumulator is not empty.
        val translations = FieldConstructor()

        val context = FieldConstructor()

        val examples = FieldConstructor()

        val allGenders = LinkedHashSet<Gender>()

        if (translationResult != null) {
            val translation = translationResult.translation
            if (translation != null) {
                for (o in translation.values) {
                    for (t in o.translations) {
                        // A note is appended in parentheses, so text "house" with note "building"
                        // becomes "house (building)"; a blank note adds nothing.
                        translations.append(t.text + (if (TextUtils.isNotBlank(t.note)) " (" + t.note + ")" else ""))
                        if (TextUtils.isNotBlank(t.context)) {
                            context.append(t.context)
                        }
                        val gender = t.gender
                        if (gender != null && gender != Gender.NONE) {
                            allGenders.add(gender)
                        }
                    }
                    for (ex in o.examples) {
                        examples.append(ex.text)
                    }
                }
            }
        }

        if (translations.isNotEmpty()) {
            _wordControlChangeableBuffers[googleBufferIndex]!!.word = translations.toString()
        }
        if (context.isNotEmpty()) {
            // Contexts are written into the target's transcription field, not into a separate
            // field.
            _wordControlChangeableBuffers[googleBufferIndex]!!.transcription = context.toString()
        }
        if (examples.isNotEmpty()) {
            _wordControlChangeableBuffers[googleBufferIndex]!!.sample = examples.toString()
        }
        // Genders are applied only when every translation agrees on exactly one known gender; two
        // or more distinct genders leave the target's genders as they were.
        if (allGenders.size == 1) {
            _wordControlChangeableBuffers[googleBufferIndex]!!.clearGenders()
            val gender = allGenders.lastOrNull()
            if (gender != null && gender != Gender.NONE) {
                _wordControlChangeableBuffers[googleBufferIndex]!!.addGender(gender)
            }
        }

        // updates both word fields in the view
        updateWordField.value = WordFieldInformation(yandexBufferIndex, _wordControlChangeableBuffers[yandexBufferIndex]!!)
        updateWordField.value = WordFieldInformation(googleBufferIndex, _wordControlChangeableBuffers[googleBufferIndex]!!)
        // Runs after the field refresh so that the native field hiding is sent again once the view
        // has redrawn both fields.
        controlNativeFieldsVisibility()
    }

    /**
     * The usage limit is checked before any network work. Inside the coroutine, a missing key
     * becomes ERR_KEY_NOT_SET without a network call; otherwise the use case validates the key.
     * Only a valid key leads to translateWithDeepL, and a failure shows the error dialog with no
     * searched word.
     */
    private fun runDeepLTranslation() {
        val type = TimersCounterType.DEEPL
        if (canWeGetTranslation(type)) {
            _scope.launch {
                showProgressDialogSignal.value = true

                // takeIf turns a blank key into null, so the isNullOrBlank check below covers both
                // the missing and the empty case.
                val key = _apiKeysRepository.getDeepLApiKey()?.takeIf { it.isNotBlank() }
                val result = if (key.isNullOrBlank()) {
                    TranslationResult.error(TranslationErrorCode.ERR_KEY_NOT_SET)
                } else {
                    _checkTranslationApiKey.execute(
                        CheckTranslationApiKeyParams(TranslatorType.DEEPL, key)
                    )
                }

                // The progress flag is cleared before branching, so the one that
                // translateWithDeepL raises is separate from it.
                showProgressDialogSignal.value = false

                when (result) {
                    is TranslationResult.Success -> {
                        translateWithDeepL()
                    }

                    is TranslationResult.Failure -> {
                        showTranslationErrorDialog.show(
                            TranslationErrorInformation(result.value, TranslatorType.DEEPL)
                        )
                    }
                }
            }
        } else {
            showDialogForReachingLimitForTranslations.value = type
        }
    }

    /**
     * The search text is built from the record's words through getWord, not from the buffers, so
     * unsaved edits are not searched. The usage counter is not touched here; it grows when an
     * image comes back through returnedImage.
     */
    private fun runGoogleImages() {
        if (canWeGetImages())
        {
            val textPair = TextPair()
            textPair.add(TextPair.Index.FIRST, getWord(IndexType.FIRST).word)
            textPair.add(TextPair.Index.SECOND, getWord(IndexType.SECOND).word)
            val wordToFind = textPair.string
            // A null string from TextPair stops the search and shows the empty word toast instead
            // of opening the gallery.
            if (wordToFind != null) {
                showImageGalleryDialogSignal.show(wordToFind)
            } else {
                showToast.value = ToastInformation(ToastType.EMPTY_WORD_PRECAUTION)
            }
        }
        else {
            showDialogForReachingLimitForGoogleImages.value = true
        }
    }

    /**
     * Multitran needs no API key, so once the limit check passes the request is sent directly. If
     * the service has no translator, the method returns without any message. When both fields are
     * filled the direction is FIRST to SECOND, so SECOND is overwritten with the result later.
     */
    private fun runMultitranTranslation() {
        val type = TimersCounterType.MULTITRAN
        if (canWeGetTranslation(type)) {
            val translator = _translatorService.getTranslator(TranslatorType.MULTITRAN)
            if (translator != null) {
                val firstFieldText = _wordControlChangeableBuffers[IndexType.FIRST]!!.word
                val secondFieldText = _wordControlChangeableBuffers[IndexType.SECOND]!!.word

                _model.wordEditTranslationReverseDirection = false
                // Example: FIRST "" and SECOND "house" give reverse true, so the source is SECOND
                // and the target is FIRST.
                if (firstFieldText.isEmpty() && secondFieldText.isNotEmpty()) {
                    _model.wordEditTranslationReverseDirection = true
                }

                val srcField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) IndexType.SECOND else IndexType.FIRST]
                val dstField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) IndexType.FIRST else IndexType.SECOND]
                // When both fields are empty, no request is sent and a toast asks the user to fill
                // at least one field.
                if (firstFieldText.isNotEmpty() || secondFieldText.isNotEmpty()) {
                    showProgressDialogSignal.value = true
                    try {
                        translator.translate(
                            srcField!!.word,
                            Lang.getById(srcField.language.id),
                            Lang.getById(dstField!!.language.id),
                            object : TranslationCallback {
                                override fun onTranslation(result: TranslationResult) {
                                    // The callback's thread is not relied on; the result is
                                    // handled on Dispatchers.Main before any property is touched.
                                    _scope.launch(Dispatchers.Main) {
                                        showProgressDialogSignal.value = false
                                        // srcField.word is read when the callback runs, so it
                                        // reflects the buffer at that moment and not at request
                                        // time.
                                        checkMultitranTranslationResult(srcField.word, result)
                                    }
                                }
                            },
                            5000
                        )
                    } catch (e: Exception) {
                        _log.error(e.message, e)
                        showProgressDialogSignal.value = false
                    }
                } else {
                    showToast.value = ToastInformation(ToastType.SETUP_AT_LEAST_ONE_FIELD)
                }
            }
        } else {
            showDialogForReachingLimitForTranslations.value = type
        }
    }

    /**
     * Same flow as runDeepLTranslation, but with the Yandex key and counter; a valid key leads to
     * translateWithYandex.
     */
    private fun runYandexTranslation() {
        val type = TimersCounterType.YANDEX_DICTIONARY
        if (canWeGetTranslation(type)) {
            _scope.launch {
                showProgressDialogSignal.value = true

                val key = _apiKeysRepository.getYandexApiKey()?.takeIf { it.isNotBlank() }
                val result = if (key.isNullOrBlank()) {
                    TranslationResult.error(TranslationErrorCode.ERR_KEY_NOT_SET)
                } else {
                    _checkTranslationApiKey.execute(
                        CheckTranslationApiKeyParams(TranslatorType.YANDEX, key)
                    )
                }

                showProgressDialogSignal.value = false

                when (result) {
                    is TranslationResult.Success -> {
                        translateWithYandex()
                    }

                    is TranslationResult.Failure -> {
                        showTranslationErrorDialog.show(
                            TranslationErrorInformation(result.value, TranslatorType.YANDEX)
                        )
                    }
                }
            }
        } else {
            showDialogForReachingLimitForTranslations.value = type
        }
    }

    /**
     * Получене локального экземпляра интрфейса пользователя
     */
    fun attachView(view: WordEditDialogView) {
        // Both providers get the same listener, so camera and gallery results share one path into
        // returnedImage. A provider the view does not supply stays null, and its button then does
        // nothing.
        _view = view
        _cameraImageProvider = view.getCameraImageProvider()
        _galleryImageProvider = view.getGalleryImageProvider()
        _cameraImageProvider?.addListener(_imageProviderListener)
        _galleryImageProvider?.addListener(_imageProviderListener)
    }

    /**
     * The acceptance is stored first, so the isAccepted check passes on later presses, and then
     * the action that asked for it is resumed. Other agreement types are only stored.
     */
    fun onAgreementAccepted(agreementType: AgreementType) {
        _agreementManager.setAccepted(agreementType, true)
        when (agreementType) {
            AgreementType.GOOGLE_IMAGES -> runGoogleImages()
            AgreementType.YANDEX_DICTIONARY -> runYandexTranslation()
            AgreementType.MULTITRAN_COM -> runMultitranTranslation()
            AgreementType.DEEPL_TRANSLATOR -> runDeepLTranslation()
            else -> {
            }
        }
    }

    fun onCameraButtonPressed() {
        // If there is no provider or no camera, the press is silently ignored.
        if (_cameraImageProvider != null && _cameraImageProvider!!.checkCameraAvailability()) {
            _cameraImageProvider!!.getCameraImage()
        }
    }

    fun onCloseButtonPressed() {
        // If either buffer cannot be applied, the dialog stays open with a warning. Otherwise it
        // asks about saving when a word buffer or the image changed, and closes directly when
        // nothing did.
        if (_wordControlChangeableBuffers[IndexType.FIRST]!!.canApply() && _wordControlChangeableBuffers[IndexType.SECOND]!!.canApply()) {
            if (_wordControlChangeableBuffers[IndexType.FIRST]!!.changed || _wordControlChangeableBuffers[IndexType.SECOND]!!.changed || _imageWasChanged) {
                showDialogDoYouWantToSaveChangesSignal.value = true
            } else {
                closeDialog()
            }
        } else {
            showToast.value = ToastInformation(ToastType.EMPTY_WORD_PRECAUTION)
        }
    }

    /**
     * Инициализация полей диалога, кнопок переводчиков и изображения
     */
    fun onCreateView() {
        // Runs inside _scope.launch. currentCategory and currentRecord are read with !!, so both
        // must be set before the dialog is created.
        _scope.launch {
            _imageWasChanged = false

            val typeLeft = IndexType.FIRST
            val nameLeft = _gameModel.currentCategory!!.getName(typeLeft)
            categoryName.value = nameLeft
            updateWordField.value = WordFieldInformation(typeLeft, _wordControlChangeableBuffers[typeLeft]!!)

            val typeRight = IndexType.SECOND
            updateWordField.value = WordFieldInformation(typeRight, _wordControlChangeableBuffers[typeRight]!!)

            // Hiding is applied only after both fields have been sent, so it acts on fields the
            // view has already filled.
            controlNativeFieldsVisibility()

            // show only suitable translation services
            val supportedTranslators = getSupportedTranslator(typeLeft)
            for (service in supportedTranslators) {
                val available = when (service) {
                    TranslatorType.YANDEX -> _translationVisibilityHelper.isShowYandexApi()
                    TranslatorType.MULTITRAN -> _translationVisibilityHelper.isShowMultitran
                    else -> true
                }
                // YANDEX and MULTITRAN buttons also depend on the visibility helper; any other
                // supported translator is always shown. Each shown service gets its own emission.
                if (available) {
                    showTranslationButton.value = service
                }
            }

            val currentRecord = _gameModel.currentRecord.value!!
            // Existing media goes straight to updateImage, bypassing returnedImage, so opening the
            // dialog neither counts image usage nor marks the image changed.
            if (currentRecord.containedMedia()) {
                val holder = currentRecord.media
                val mediaValue = holder?.getValue(0)
                val bitmapImage = mediaValue?.bitmap
                if (bitmapImage != null) {
                    updateImage.value = bitmapImage.toByteArray()
                    // The media is recycled only after its bitmap has been turned into bytes for
                    // updateImage.
                    currentRecord.media?.recycle()
                }
            } else {
                // Without media, returnedImage is set to null, which runs the subscription and
                // onImageChanged with null.
                _model.returnedImage.value = null
            }
        }
    }

    /**
     * Each service button uses the same gate: if the agreement was accepted, run the action;
     * otherwise ask for the agreement and let onAgreementAccepted run it later.
     */
    fun onDeepLButtonPressed() {
        if (_agreementManager.isAccepted(AgreementType.DEEPL_TRANSLATOR)) {
            runDeepLTranslation()
        } else {
            askForAgreement.value = AgreementType.DEEPL_TRANSLATOR
        }
    }

    fun onDestroy() {
        // Delegates to the inherited reset().
        reset()
    }

    fun onGalleryButtonPressed() {
        // Unlike the camera, no availability check is made; only the provider's presence is
        // checked.
        if (_galleryImageProvider != null) {
            _galleryImageProvider!!.getGalleryImage()
        }
    }

    fun onGenderFieldChanged(indexType: IndexType, genders: Set<Gender>) {
        // The replacement happens only when the set differs, so re-sending the same set leaves the
        // buffer untouched.
        if (_wordControlChangeableBuffers[indexType]!!.genders != genders) {
            _wordControlChangeableBuffers[indexType]!!.clearGenders()
            _wordControlChangeableBuffers[indexType]!!.addAllGenders(genders)
        }
    }

    /**
     * Uses setValue rather than the silent setter, so the subscription marks the image changed,
     * counts one image use and updates the view.
     */
    fun onGoogleImage(bitmap: Bitmap) {
        val byteArray = bitmap.toByteArray()
        _model.returnedImage.setValue(byteArray)
    }

    fun onGoogleImageButtonPressed() {
        if (_agreementManager.isAccepted(AgreementType.GOOGLE_IMAGES)) {
            runGoogleImages()
        } else {
            askForAgreement.value = AgreementType.GOOGLE_IMAGES
        }
    }

    /**
     * Subscriptions are registered through add() with _scope and delivered on Dispatchers.Main.
     * The buffers are created after them, one per IndexType entry.
     */
    override fun onInit() {
        add(
            _model.returnedImage.subscribe(
                { image ->
                    if (image != null) {
                        _imageWasChanged = true
                    }
                    onImageChanged(image)
                },
                _scope,
                Dispatchers.Main
            )
        )

        add(
            _model.googleImages.subscribe(
                { },
                _scope,
                Dispatchers.Main
            )
        )

        add(
            _model.checkedTranslation.subscribe({ onTranslationChecked(it) }, _scope, Dispatchers.Main)
        )

        // initialization buffers
        for (index in IndexType.entries) {
            // Each buffer wraps the word that getWord picks through the language pair direction,
            // so its edits apply to that word when saved.
            _wordControlChangeableBuffers[index] = WordControlChangeableBuffer(index, getWord(index))
        }
    }

    fun onMultitranButtonPressed() {
        if (_agreementManager.isAccepted(AgreementType.MULTITRAN_COM)) {
            runMultitranTranslation()
        } else {
            askForAgreement.value = AgreementType.MULTITRAN_COM
        }
    }

    /**
     * Closes exactly like closeDialog, leaving both the buffers and the image change unapplied.
     */
    fun onNotSaveChangeData() {
        closeSignal.value = true
        _model.wordEditClosed.setValue(true)
    }

    /**
     * Clears every piece of shared DBModel state this dialog wrote, so the next dialog starts
     * fresh. Dropping both providers makes the camera and gallery buttons do nothing until
     * attachView runs again.
     */
    override fun onReset() {
        _model.returnedImage.value = null
        _model.imageGalleryTextPair.value = null
        _model.googleImages.value = null
        _model.checkedTranslation.value = null
        _model.wordEditTranslationReverseDirection = false
        _model.multitranTranslationResult = null
        _model.yandexTranslationResult = null
        _cameraImageProvider = null
        _galleryImageProvider = null
    }

    fun onSampleFieldChanged(indexType: IndexType, text: String) {
        // Writes only on a real difference, as the other field handlers do.
        if (_wordControlChangeableBuffers[indexType]!!.sample != text) {
            _wordControlChangeableBuffers[indexType]!!.sample = text
        }
    }

    /**
     * The same direction mapping as getWord is spelled out here: with a reversed pair, the FIRST
     * buffer is applied to the record's SECOND word. The buffers and the image are applied before
     * save() so that the saved record contains them.
     */
    fun onSaveChangedData() {
        val isReversed = _gameModel.currentLanguagePair.isReversed
        val firstWordIndex = if (isReversed) IndexType.SECOND else IndexType.FIRST
        val secondWordIndex = if (isReversed) IndexType.FIRST else IndexType.SECOND
        val record = _gameModel.currentRecord.getValue()!!
        _wordControlChangeableBuffers.get(IndexType.FIRST)?.also { it.apply(record.getWord(firstWordIndex)) }
        _wordControlChangeableBuffers.get(IndexType.SECOND)?.also { it.apply(record.getWord(secondWordIndex)) }
        applyImage()
        _gameModel.currentRecord.getValue()?.also { it.save() }
        closeDialog()
    }

    fun onShowPurchaseDialog() {
        showPurchaseDialogSignal.value = true
    }

    fun onStart() {
        // dummy
    }

    fun onStop() {
        // dummy
    }

    fun onTranscriptionFieldChanged(indexType: IndexType, text: String) {
        // The value is written only if it differs from the buffer's current transcription.
        if (_wordControlChangeableBuffers[indexType]!!.transcription != text) {
            _wordControlChangeableBuffers[indexType]!!.transcription = text
        }
    }

    fun onWordFieldChanged(indexType: IndexType, text: String) {
        // The value is written only if it differs from the buffer's current word.
        if (_wordControlChangeableBuffers[indexType]!!.word != text) {
            _wordControlChangeableBuffers[indexType]!!.word = text
        }
    }

    /**
     * If the agreement was accepted the Yandex flow runs now; otherwise the agreement is requested
     * and onAgreementAccepted runs it later.
     */
    fun onYandexButtonPressed() {
        if (_agreementManager.isAccepted(AgreementType.YANDEX_DICTIONARY)) {
            runYandexTranslation()
        } else {
            askForAgreement.value = AgreementType.YANDEX_DICTIONARY
        }
    }

    /**
     * closeSignal tells the view to close, and wordEditClosed reports the close through the shared
     * model to its other observers.
     */
    private fun closeDialog() {
        closeSignal.value = true
        _model.wordEditClosed.setValue(true)
    }

    /**
     * Example: for FIRST, the pair is the language of the FIRST word and of its counterpart from
     * getType(true), both taken through getWord's direction mapping.
     */
    private fun getSupportedTranslator(indexType: IndexType): Set<TranslatorType> {
        val firstLanguage = getWord(indexType).language
        val secondLanguage = getWord(indexType.getType(true)).language
        return _translatorService.getSupportedTranslators(firstLanguage, secondLanguage)
    }

    /**
     * Получаем слово текущей записи с учётом направления активной пары языков
     */
    private fun getWord(indexType: IndexType): IWord {
        // Example: with isReversed true, FIRST resolves to the record's SECOND word, matching the
        // mapping in onSaveChangedData.
        val languagePair = _gameModel.currentLanguagePair
        val record = _gameModel.currentRecord.value!!
        return record.getWord(indexType.getType(languagePair.isReversed))
    }

    private fun increaseGoogleImageUsage() {
        // The counter follows load, add and save, so the increment is persisted for the next
        // canWeGetImages check; premium users are never counted.
        if (!_billingService.isPremium) {
            _googleImageUsingTimersCounter.load()
            _googleImageUsingTimersCounter.addTimes(1)
            _googleImageUsingTimersCounter.save()
        }
    }

    /**
     * Увеличиваем счётчик использования
     * @param translatorType указывает тип используемого переводчика
     */
    private fun increaseTranslationUsage(translatorType: TranslatorType) {
        // The stored times are loaded before the increment and saved after it, so increments
        // persist across sessions. GOOGLE_FREE is not counted, and premium users are never
        // counted.
        if (!_billingService.isPremium) {
            _translationUsingTimesCounter.loadRestrictionTimes()

            when (translatorType) {
                TranslatorType.YANDEX -> {
                    _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.YANDEX_DICTIONARY)
                }

                TranslatorType.MULTITRAN -> {
                    _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.MULTITRAN)
                }

                TranslatorType.GOOGLE_FREE -> {
                    // dummy
                }

                TranslatorType.DEEPL -> {
                    _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.DEEPL)
                }
            }
            _translationUsingTimesCounter.saveRestrictionTimes()
        }
    }

    /**
     * Работа с изображением, получаемым либо из камеры, либо из галереи
     */
    private var _cameraImageProvider: AbstractCameraImageProvider? = null
    /**
     * Set by attachView and cleared by onReset; the button handlers check them for null before
     * use.
     */
    private var _galleryImageProvider: AbstractGalleryImageProvider? = null

    /**
     * Runs only after runDeepLTranslation has validated the key. It uses the same direction and
     * empty field rules as the Multitran request, and its success path goes through
     * showDeepLTranslation instead of a choice dialog.
     */
    private fun translateWithDeepL() {
        // Retrieve the DeepL translator instance
        val translator = _translatorService.getTranslator(TranslatorType.DEEPL)
        if (translator != null) {
            // Get text from the input fields
            val firstFieldText = _wordControlChangeableBuffers[IndexType.FIRST]!!.word
            val secondFieldText = _wordControlChangeableBuffers[IndexType.SECOND]!!.word

            // Set the translation direction based on input availability
            _model.wordEditTranslationReverseDirection = false
            if (firstFieldText.isEmpty() && secondFieldText.isNotEmpty()) {
                _model.wordEditTranslationReverseDirection = true
            }

            // Determine source and destination fields based on direction
            val srcField =
                _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) IndexType.SECOND else IndexType.FIRST]
            val dstField =
                _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) IndexType.FIRST else IndexType.SECOND]

            if (firstFieldText.isNotEmpty() || secondFieldText.isNotEmpty()) {
                // Show progress dialog
                showProgressDialogSignal.value = true

                try {
                    translator.translate(
                        srcField!!.word,
                        Lang.getById(srcField.language.id),
                        Lang.getById(dstField!!.language.id),
                        object : TranslationCallback {
                            override fun onTranslation(result: TranslationResult) {
                                // Launch on the main thread
                                _scope.launch(Dispatchers.Main) {
                                    showProgressDialogSignal.value = false  // Hide progress dialog
                                    // Process the translation result
                                    checkDeepLTranslationResult(
                                        srcField.word,
                                        result
                                    )
                                }
                            }
                        },
                        5000 // Timeout
                    )
                } catch (e: Exception) {
                    _log.error(e.message, e)
                    showProgressDialogSignal.value = false  // Hide progress dialog on exception
                }
            } else {
                // Show a toast if both fields are empty
                showToast.value = ToastInformation(ToastType.SETUP_AT_LEAST_ONE_FIELD)
            }
        }
    }

    /**
     * Перевод Яндекс-словарём после успешной проверки ключа
     */
    private fun translateWithYandex() {

        // Runs only after runYandexTranslation has validated the key, using the same direction and
        // empty field rules; a success opens the Yandex choice dialog.
        val translator = _translatorService.getTranslator(TranslatorType.YANDEX)
        if (translator != null) {
            val firstFieldText = _wordControlChangeableBuffers[IndexType.FIRST]!!.word
            val secondFieldText = _wordControlChangeableBuffers[IndexType.SECOND]!!.word

            _model.wordEditTranslationReverseDirection = false
            if (firstFieldText.isEmpty() && secondFieldText.isNotEmpty()) {
                _model.wordEditTranslationReverseDirection = true
            }

            val srcField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) IndexType.SECOND else IndexType.FIRST]
            val dstField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) IndexType.FIRST else IndexType.SECOND]
            if (firstFieldText.isNotEmpty() || secondFieldText.isNotEmpty()) {
                showProgressDialogSignal.value = true
                try {
                    translator.translate(
                        srcField!!.word,
                        Lang.getById(srcField.language.id),
                        Lang.getById(dstField!!.language.id),
                        object : TranslationCallback {
                            override fun onTranslation(result: TranslationResult) {
                                _scope.launch(Dispatchers.Main) {
                                    showProgressDialogSignal.value = false
                                    checkYandexTranslationResult(srcField.word, result)
                                }
                            }
                        },
                        5000
                    )
                } catch (e: Exception) {
                    _log.error(e.message, e)
                    showProgressDialogSignal.value = false
                }
            } else {
                showToast.value = ToastInformation(ToastType.SETUP_AT_LEAST_ONE_FIELD)
            }
        }
    }

    private fun showDeepLTranslation(translationResult: TranslationResponse) {
        // Only the first returned word is used, and only the first entry of its first meaning
        // becomes the translation. Example: word "house" with entry "Haus" puts "house" in the
        // source field and "Haus" in the target field. An empty word list changes nothing, and the
        // progress flag is already cleared.
        if (translationResult.words.isNotEmpty()) {
            val word = translationResult.words[0]
            val translationWord = TranslationWord()
            translationWord.text = word.text

            val checkedTranslation = CheckedTranslations()
            checkedTranslation.translations.add(TranslationEntry().apply {
                text = word.meanings[0].entries[0].text
            })

            val translation = LinkedHashMap<TranslationWord, CheckedTranslations>()
            translation[translationWord] = checkedTranslation

            // Setting checkedTranslation reaches onTranslationChecked through the subscription,
            // which fills the buffers and counts one DEEPL use.
            _model.checkedTranslation.value = DBModel.TranslationResultInformation(TranslatorType.DEEPL, translation)

        }
    }

    private fun startMultitranTranslationDialog(translationResult: TranslationResponse) {
        // The response is kept in the shared model so the dialog opened by the signal can read it.
        _model.multitranTranslationResult = translationResult
        showMultitranTranslationDialogSignal.value = true
    }

    private fun startYandexTranslationDialog(translationResult: TranslationResponse) {
        // The response is kept in the shared model so the Yandex dialog opened by the signal can
        // read it.
        _model.yandexTranslationResult = translationResult
        showYandexTranslationDialogSignal.value = true
    }

    /**
     * ToastType selects the message; param is optional.
     */
    data class ToastInformation(val type: ToastType, val param: String? = null)

    /**
     * what defaults to an empty string, so key check failures carry no word while translation
     * failures carry the searched text.
     */
    data class TranslationErrorInformation(val error: TranslationError, val translationType: TranslatorType, val what: String = "")

    /**
     * Holds a reference to the live buffer, so the view reads the buffer object itself.
     */
    data class WordFieldInformation(val type: IndexType, val buffer: WordControlChangeableBuffer)

    enum class ToastType {
        EMPTY_WORD_PRECAUTION, CAN_NOT_FIND_TRANSLATION, NO_INTERNET_CONNECTION, SETUP_AT_LEAST_ONE_FIELD
    }
}

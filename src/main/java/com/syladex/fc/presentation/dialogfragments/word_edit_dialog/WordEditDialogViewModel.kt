/*
 * Drives a dialog that edits the game model's current flashcard record. onInit builds one editable
 * buffer per language side from the record's words, and view events update those buffers.
 * onSaveChangedData writes the buffers back into the record, together with any new image, then
 * saves and closes. Yandex, Multitran and DeepL translation and image search each need an accepted
 * agreement and, for non-premium users, a usage counter below its limit. Their results return
 * through properties on the shared DBModel and the image-search mediator, which onInit subscribes
 * to. The view is driven only through the observable property and state fields below.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.grammar.Gender
import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import app.util2.isNotEmptyString
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.data.models.DBModel
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.data.repositories.ApiKeysRepository
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.domain.use_cases.CheckTranslationApiKey
import com.syladex.fc.domain.use_cases.CheckTranslationApiKeyParams
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.services.ImagesService
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.utils.toByteArrayWithTransparency
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.buffers.FieldConstructor
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.buffers.WordControlChangeableBuffer
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.mediators.ImageSearchMediator
import com.syladex.fc.presentation.utils.TextPair
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.counters.GoogleImageUsingTimersCounter
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.services.counters.enums.TimersCounterType
import com.syladex.fc.domain.enums.ErrorCode
import listeners.TranslationListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import translation.LookupResponse
import translation.Translation
import translation.Translator
import translation.WordTranslation

/**
 * Call order matters: onInit must run before any handler, because every buffer lookup below uses
 * !! on the map filled there. onCreateView, onSaveChangedData and getWord also assume the game
 * model has a current record, and onCreateView assumes a current category, both dereferenced with
 * !!.
 */
class WordEditDialogViewModel(
    dbModel: DBModel,
    gameModel: GameModel,


    log: Logger,

    preferences: PreferenceParams,

    imagesService: ImagesService,
    imageSearchMediator: ImageSearchMediator,

    apiKeysRepository: ApiKeysRepository,

    agreementManager: AgreementManager,
    billingService: BillingService,

    checkTranslationApiKey: CheckTranslationApiKey,

    translationUsingTimesCounter: TranslationUsingTimesCounter,
    googleImageUsingTimersCounter: GoogleImageUsingTimersCounter,

    translatorService: TranslatorService,
    visibilityControlsProvider: VisibilityControlsProvider,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    /**
     * Reasons passed to showImageSearchErrorDialog: a failed image download, a search result
     * without usable text, or a failure message from the mediator.
     */
    sealed class ImageSearchError {
        data object NoInternetConnection : ImageSearchError()
        data object NoTextForImageSearching : ImageSearchError()
        data class Custom(val message: String) : ImageSearchError()
    }

    /**
     * Toast request for the view; param is optional and is never set by the code here.
     */
    data class ToastInformation(val type: ToastType, val param: String? = null)
    enum class ToastType {
        EMPTY_WORD_PRECAUTION,
        CAN_NOT_FIND_TRANSLATION,
        NO_INTERNET_CONNECTION,
        SETUP_AT_LEAST_ONE_FIELD
    }
    /**
     * Pairs a language side with the buffer the view should display for it.
     */
    data class WordFieldInformation(val type: LanguageSide, val buffer: WordControlChangeableBuffer)
    /**
     * Describes a failed key check or translation. what holds the looked-up word for translation
     * failures and stays empty for API key check failures.
     */
    data class TranslationErrorInformation(val error: CodedError, val translationType: TranslatorType, val what: String = "")

    private val _model: DBModel = dbModel
    private val _gameModel: GameModel = gameModel
    private val _log: Logger = log
    private val _preferences: PreferenceParams = preferences
    private val _imagesService: ImagesService = imagesService
    private val _imageSearchMediator: ImageSearchMediator = imageSearchMediator
    private val _apiKeysRepository: ApiKeysRepository = apiKeysRepository
    private val _agreementManager: AgreementManager = agreementManager
    private val _billingService: BillingService = billingService
    private val _checkTranslationApiKey: CheckTranslationApiKey = checkTranslationApiKey
    private val _translationUsingTimesCounter: TranslationUsingTimesCounter = translationUsingTimesCounter
    private val _googleImageUsingTimersCounter: GoogleImageUsingTimersCounter = googleImageUsingTimersCounter
    private val _translatorService: TranslatorService = translatorService
    private val _translationVisibilityHelper: VisibilityControlsProvider = visibilityControlsProvider

    /**
     * One buffer per LanguageSide entry, created in onInit from the record's words. The buffers
     * collect all edits until onSaveChangedData applies them to the record, and translation
     * results are written into them before the view is refreshed.
     */
    private var _wordControlChangeableBuffers: MutableMap<LanguageSide, WordControlChangeableBuffer> = LinkedHashMap()
    /**
     * Becomes true when an image is picked, cleared or returned non-null, and is reset in
     * onCreateView. It decides whether closing asks to save and whether applyImage touches the
     * record's media.
     */
    private var _imageWasChanged: Boolean = false

    /**
     * Each of the following properties is an output observed by the view. The view model only
     * assigns to them or acts on them, and never reads them back.
     */
    val showProgressDialogSignal: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )

    val showToast: LiveProperty<ToastInformation?> = LiveProperty<ToastInformation?>(
        scope,
        null,
    )

    /**
     * Carries the error, translator and word for the translation error dialog, fed by both key
     * checks and translation results.
     */
    val showTranslationErrorDialog: ExtendedVisibleState<TranslationErrorInformation> =
        ExtendedVisibleState<TranslationErrorInformation>(scope)

    val showImageGalleryDialogSignal: ActionState = ActionState(scope)
    val showDialogNeedToAddYandexDictionaryApiKeySignal: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )
    val showDialogNeedToAddDeepLTranslatorApiKeySignal: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )

    val showMultitranTranslationDialogSignal: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )

    val showYandexTranslationDialogSignal: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )

    val showDialogDoYouWantToSaveChangesSignal: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )

    val showTranslationButton: LiveProperty<TranslatorType?> = LiveProperty<TranslatorType?>(
        scope,
        null,
    )

    val hideTranslationButton: LiveProperty<TranslatorType?> = LiveProperty<TranslatorType?>(
        scope,
        null,
    )

    val updateImage: LiveProperty<ByteArray?> = LiveProperty<ByteArray?>(
        scope,
        null,
    )

    val disableNativeFields: LiveProperty<LanguageSide?> = LiveProperty<LanguageSide?>(
        scope,
        null,
    )

    val categoryName: ReplayedLiveProperty<String> = ReplayedLiveProperty(
        scope,
        "",
    )

    val updateWordField: LiveProperty<WordFieldInformation?> = LiveProperty<WordFieldInformation?>(
        scope,
        null,
    )

    val askForAgreement: LiveProperty<AgreementType?> = LiveProperty<AgreementType?>(
        scope,
        null,
    )

    val showDialogForReachingLimitForGoogleImages: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )

    val showDialogForReachingLimitForTranslations: LiveProperty<TimersCounterType?> = LiveProperty<TimersCounterType?>(
        scope,
        null,
    )

    val showPurchaseDialogSignal: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )

    /**
     * Receives ImageSearchError values from the mediator subscription and from a failed image
     * download.
     */
    val showImageSearchErrorDialog: ExtendedActionState<ImageSearchError> = ExtendedActionState<ImageSearchError>(scope)

    val closeSignal: LiveProperty<Boolean> = LiveProperty(
        scope,
        false,
    )

    val closeWithPurchaseSignal: SimpleSignalProperty = SimpleSignalProperty(scope)

    override fun onInit() {
        // A non-null image arriving from the shared model counts as an image change. Every
        // emission, null included, is forwarded to onImageChanged, which also counts Google image
        // usage.
        add(
            _model.returnedImage.subscribe(
                { image: ByteArray? ->
                    if (image != null) {
                        _imageWasChanged = true
                    }
                    onImageChanged(image)
                },
                scope,
                Dispatchers.Main
            )
        )

        // A checked translation, from the DeepL path below or from elsewhere through the shared
        // model, is merged into the buffers by onTranslationChecked.
        add(
            _model.checkedTranslation.subscribe(
                { information -> onTranslationChecked(information) },
                scope,
                Dispatchers.Main
            )
        )

        // A Success whose value is a non-empty String is treated as an image URL to download. Any
        // other Success value gives NoTextForImageSearching, and a failure shows its message, or
        // an empty string when there is none.
        subscribe(_imageSearchMediator.imageSearchResult) { result ->
            if (result is Success) {
                if ((result.value as? String).isNotEmptyString()) {
                    onGoogleImageUrl(result.value as String)
                } else {
                    showImageSearchErrorDialog.act(ImageSearchError.NoTextForImageSearching)
                }
            }

            if (result is FailureResult) {
                showImageSearchErrorDialog.act(ImageSearchError.Custom(result.error.message ?: ""))
            }
        }

        // Filled in enum order with each side's word resolved through getWord, so both the FIRST
        // and SECOND keys exist for the !! lookups in the handlers.
        for (indexType: LanguageSide in LanguageSide.entries) {
            _wordControlChangeableBuffers.put(
                indexType, WordControlChangeableBuffer(
                    indexType,
                    getWord(indexType))
            )
        }
    }

    fun onStart() {

    }

    /**
     * Clears the image, gallery text pair, checked translation, direction flag and stored lookup
     * responses on the shared model, so the next dialog starts without leftovers.
     */
    override fun onReset() {
        _model.returnedImage.value = null
        _model.imageGalleryTextPair.value = null
        _model.checkedTranslation.value = null
        _model.wordEditTranslationReverseDirection = false
        _model.multitranTranslationResult = null
        _model.yandexTranslationResult = null
    }

    fun onStop() {

    }

    fun onDestroy() {
        reset()
    }

    /**
     * Runs on the view model's scope. It pushes the category name and both buffers to the view,
     * then applies the native-field rule. It also shows the supported translator buttons and loads
     * the record's first media image.
     */
    fun onCreateView() {
        scope.launch {
            // A fresh view starts unchanged, so an image loaded from the record below does not
            // count as an edit.
            _imageWasChanged = false
            categoryName.value = _gameModel.currentCategory!!.getName(LanguageSide.FIRST)

            // Both sides go through the same property, FIRST then SECOND.
            updateWordField.value = WordFieldInformation(LanguageSide.FIRST, _wordControlChangeableBuffers[LanguageSide.FIRST]!!)
            updateWordField.value = WordFieldInformation(LanguageSide.SECOND, _wordControlChangeableBuffers[LanguageSide.SECOND]!!)
            controlNativeFieldsVisibility()

            // Yandex and Multitran buttons also need the visibility provider's consent. Any other
            // supported type is shown unconditionally.
            val supported: Set<TranslatorType> = getSupportedTranslator(LanguageSide.FIRST)
            for (type in supported) {
                var show = true
                if (type == TranslatorType.YANDEX) {
                    show = _translationVisibilityHelper.isShowYandexApi()
                }
                if (type == TranslatorType.MULTITRAN) {
                    show = _translationVisibilityHelper.isShowMultitran()
                }

                if (show) {
                    showTranslationButton.value = type
                }
            }

            // Only media slot 0 is read. When it holds a bitmap, the bitmap is converted to bytes
            // with transparency for the view, and the record's media is recycled afterwards. A
            // record without media clears returnedImage instead.
            val record = _gameModel.currentRecord.value!! as IRecord
            if (record.containedMedia()) {
                var image: Bitmap? = null
                val media = record.media
                if (media != null) {
                    val mediaValue = media.getValue(0)
                    if (mediaValue != null) {
                        image = mediaValue.bitmap
                    }
                }

                if (image != null) {
                    updateImage.value = image.toByteArrayWithTransparency()
                    record.media?.recycle()
                }
            } else {
                _model.returnedImage.value = null
            }
        }
    }

    /**
     * Nothing happens when there is no current language pair. When the pair is reversed, the FIRST
     * buffer is written into the record's SECOND word and the other way round. For example, with
     * reversed = true the FIRST buffer is applied to record.getWord(SECOND).
     */
    fun onSaveChangedData() {
        val currentLanguagePair: LanguagePair? = _gameModel.currentLanguagePair
        if (currentLanguagePair != null) {
            val isReversed = currentLanguagePair.reversed
            val firstLanguageSide: LanguageSide = if (isReversed) LanguageSide.SECOND else LanguageSide.FIRST
            val secondLanguageSide: LanguageSide = if (isReversed) LanguageSide.FIRST else LanguageSide.SECOND

            val record = _gameModel.currentRecord.value!! as IRecord
            var filler = _wordControlChangeableBuffers[LanguageSide.FIRST]
            if (filler != null) {
                filler.apply(record.getWord(firstLanguageSide))
            }

            filler = _wordControlChangeableBuffers[LanguageSide.SECOND]
            if (filler != null) {
                filler.apply(record.getWord(secondLanguageSide))
            }

            // The image is applied before save() so that media changes are stored with the words.
            applyImage()
            _gameModel.currentRecord.value?.save()
            closeDialog()
        }
    }

    /**
     * Closes without applying buffers or image, using the same two signals as closeDialog.
     */
    fun onNotSaveChangeData() {
        closeSignal.value = true
        _model.wordEditClosed.value = true
    }

    /**
     * Both buffers must report canApply, or the EMPTY_WORD_PRECAUTION toast is shown and the
     * dialog stays open. With nothing changed on either side and no image change it closes at
     * once; otherwise the view is asked to show the save prompt.
     */
    fun onCloseButtonPressed() {
        if (_wordControlChangeableBuffers[LanguageSide.FIRST]!!.canApply() &&
            _wordControlChangeableBuffers[LanguageSide.SECOND]!!.canApply()) {
            if (!_wordControlChangeableBuffers[LanguageSide.FIRST]!!.changed &&
                !_wordControlChangeableBuffers[LanguageSide.SECOND]!!.changed &&
                !_imageWasChanged) {
                closeDialog()
                return
            }

            showDialogDoYouWantToSaveChangesSignal.value = true
        } else {
            showToast.value = ToastInformation(ToastType.EMPTY_WORD_PRECAUTION)
        }
    }

    /**
     * The assignment happens only when the text differs, so identical text delivered again leaves
     * the buffer untouched. The two handlers below follow the same rule.
     */
    fun onWordFieldChanged(indexType: LanguageSide, text: String) {
        val filler = _wordControlChangeableBuffers[indexType]!!
        if (filler.word != text) {
            filler.word = text
        }
    }

    fun onTranscriptionFieldChanged(indexType: LanguageSide, text: String) {
        val filler = _wordControlChangeableBuffers[indexType]!!
        if (filler.transcription != text) {
            filler.transcription = text
        }
    }

    fun onSampleFieldChanged(indexType: LanguageSide, text: String) {
        val filler = _wordControlChangeableBuffers[indexType]!!
        if (filler.sample != text) {
            filler.sample = text
        }
    }

    /**
     * The sets are compared as whole sets, and on any difference the buffer's genders are replaced
     * rather than merged.
     */
    fun onGenderFieldChanged(indexType: LanguageSide, genders: Set<Gender>) {
        val filler = _wordControlChangeableBuffers[indexType]!!
        if (filler.genders != genders) {
            filler.clearGenders()
            filler.addAllGenders(genders)
        }
    }

    /**
     * Setting returnedImage also reaches the onInit subscription, which forwards the bytes to the
     * view.
     */
    fun onImagePicked(byteArray: ByteArray) {
        _imageWasChanged = true
        _model.returnedImage.value = byteArray
    }

    /**
     * With _imageWasChanged set, a null returnedImage makes applyImage drop the record's existing
     * media at save.
     */
    fun onImageClearButtonPressed() {
        _imageWasChanged = true
        _model.returnedImage.setValueSilent(null)
    }

    /**
     * The agreement must be accepted first. Otherwise the view is asked to request it, and
     * onAgreementAccepted later resumes the same action. The three handlers below work the same
     * way.
     */
    fun onYandexButtonPressed() {
        if (_agreementManager.isAccepted(AgreementType.YANDEX_DICTIONARY)) {
            runYandexTranslation()
        } else {
            askForAgreement.value = AgreementType.YANDEX_DICTIONARY
        }
    }

    fun onMultitranButtonPressed() {
        if (_agreementManager.isAccepted(AgreementType.MULTITRAN_COM)) {
            runMultitranTranslation()
        } else {
            askForAgreement.value = AgreementType.MULTITRAN_COM
        }
    }

    fun onDeepLButtonPressed() {
        if (_agreementManager.isAccepted(AgreementType.DEEPL_TRANSLATOR)) {
            runDeepLTranslation()
        } else {
            askForAgreement.value = AgreementType.DEEPL_TRANSLATOR
        }
    }

    fun onGoogleImageButtonPressed() {
        if (_agreementManager.isAccepted(AgreementType.GOOGLE_IMAGES)) {
            runGoogleImages()
        } else {
            askForAgreement.value = AgreementType.GOOGLE_IMAGES
        }
    }

    fun onShowPurchaseDialog() {
        showPurchaseDialogSignal.value = true
    }

    /**
     * Downloads the image bytes on the scope. Any non-Success result is reported as
     * NoInternetConnection, whatever the cause. On success the bytes go through returnedImage, so
     * the onInit subscription marks the image changed and updates the view.
     */
    fun onGoogleImageUrl(url: String) {
        scope.launch {
            val result = _imagesService.getBitmapsBytesByUrl(url)
            if (result is Success) {
                _model.returnedImage.value = result.value as ByteArray?
            } else {
                showImageSearchErrorDialog.act(ImageSearchError.NoInternetConnection)
            }
        }
    }

    /**
     * Acceptance is stored before the matching action runs. Agreement types without an action here
     * are stored and otherwise ignored.
     */
    fun onAgreementAccepted(agreementType: AgreementType) {
        _agreementManager.setAccepted(agreementType, true)
        when (agreementType) {
            AgreementType.GOOGLE_IMAGES -> {
                runGoogleImages()
            }

            AgreementType.YANDEX_DICTIONARY -> {
                runYandexTranslation()
            }

            AgreementType.MULTITRAN_COM -> {
                runMultitranTranslation()
            }

            AgreementType.DEEPL_TRANSLATOR -> {
                runDeepLTranslation()
            }
            else -> {}
        }
    }

    private fun closeDialog() {
        closeSignal.value = true
        _model.wordEditClosed.value = true
    }

    /**
     * Non-premium users past the image limit get the limit dialog instead. Otherwise both sides'
     * words, read from the record rather than the buffers, go to the mediator's search pair, and
     * the gallery opens only when that pair is not empty.
     */
    private fun runGoogleImages() {
        if (!canWeGetImages()) {
            showDialogForReachingLimitForGoogleImages.value = true
            return
        }

        val pair = TextPair()
        pair.add(TextPair.Index.FIRST, getWord(LanguageSide.FIRST).word)
        pair.add(TextPair.Index.SECOND, getWord(LanguageSide.SECOND).word)
        if (!pair.isEmpty()) {
            _imageSearchMediator.searchTextPair.value = pair
            showImageGalleryDialogSignal.act()
        } else {
            showToast.value = ToastInformation(ToastType.EMPTY_WORD_PRECAUTION)
        }
    }

    /**
     * Checks the usage limit first, then validates the stored key in a coroutine while the
     * progress dialog shows. A null or blank key fails with ERR_KEY_NOT_SET without calling the
     * use case. A valid key leads to translateWithYandex, and a failure opens the error dialog
     * with an empty what.
     */
    private fun runYandexTranslation() {
        if (!canWeGetTranslation(TimersCounterType.YANDEX_DICTIONARY)) {
            showDialogForReachingLimitForTranslations.value = TimersCounterType.YANDEX_DICTIONARY
            return
        }

        scope.launch {
            val checkKey: Result
            showProgressDialogSignal.value = true
            val key = _apiKeysRepository.getYandexApiKey()
            if (key == null || key.isBlank()) {
                checkKey = FailureResult(CodedError(ErrorCode.ERR_KEY_NOT_SET, null, null))
            } else {
                val params = CheckTranslationApiKeyParams(TranslatorType.YANDEX, key)
                checkKey = _checkTranslationApiKey.execute(params)
            }
            showProgressDialogSignal.value = false
            when (checkKey) {
                is Success -> {
                    translateWithYandex()
                }

                is FailureResult -> {
                    showTranslationErrorDialog.show(
                        TranslationErrorInformation(
                            error = checkKey.error as CodedError,
                            translationType = TranslatorType.YANDEX
                    ))
                }
            }
        }
    }

    /**
     * Unlike Yandex and DeepL, no API key is checked. If the translator service has no Multitran
     * translator, the method silently returns.
     */
    private fun runMultitranTranslation() {
        if (!canWeGetTranslation(TimersCounterType.MULTITRAN)) {
            showDialogForReachingLimitForTranslations.value = TimersCounterType.MULTITRAN
            return
        }

        val translator: Translator = _translatorService.getTranslator(TranslatorType.MULTITRAN) ?: return

        val firstField = _wordControlChangeableBuffers[LanguageSide.FIRST]!!
        val first = firstField.word
        val secondField = _wordControlChangeableBuffers[LanguageSide.SECOND]!!
        val second = secondField.word;

        // Translate from the second field when only it is filled
        _model.wordEditTranslationReverseDirection = false;
        // Example: first "" and second "chat" set the reverse flag, so SECOND is the source and
        // FIRST the destination. When both fields hold text, FIRST is the source. The flag is kept
        // on the shared model so that onTranslationChecked can later tell which side was looked
        // up.
        if (second.length > 0 && first.length == 0) {
            _model.wordEditTranslationReverseDirection = true;
        }

        val srcField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) LanguageSide.SECOND else LanguageSide.FIRST];
        val dstField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) LanguageSide.FIRST else LanguageSide.SECOND];

        // When both fields are empty, no request is made and the SETUP_AT_LEAST_ONE_FIELD toast is
        // shown.
        if (first.length > 0 || second.length > 0) {
            showProgressDialogSignal.value = true;
            try {
                val src = srcField!!.word
                val fromLang = Language.getLangById(srcField.language.id)
                val toLang = Language.getLangById(dstField!!.language.id)
                // The result arrives through the listener. The listener moves to the main
                // dispatcher before it hides the progress dialog and handles the result.
                translator.translate(
                    src, fromLang, toLang, object : TranslationListener {
                        override fun onTranslation(result: Result) {
                            scope.launch(Dispatchers.Main) {
                                showProgressDialogSignal.value = false
                                checkMultitranTranslationResult(srcField.word, result)
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                // Only exceptions thrown while starting the request are caught here. They are
                // logged and the progress dialog is hidden, with no message shown to the user.
                _log.error(e.message, e)
                showProgressDialogSignal.value = false
            }
        } else {
            showToast.value = ToastInformation(ToastType.SETUP_AT_LEAST_ONE_FIELD)
        }
    }

    /**
     * Same key-check flow as runYandexTranslation, using the DeepL key and translator type, and
     * followed by translateWithDeepL.
     */
    private fun runDeepLTranslation() {
        if (!canWeGetTranslation(TimersCounterType.DEEPL)) {
            showDialogForReachingLimitForTranslations.value = TimersCounterType.DEEPL
            return
        }

        scope.launch {
            val checkKey: Result
            showProgressDialogSignal.value = true
            val key = _apiKeysRepository.getDeepLApiKey()
            if (key == null || key.isBlank()) {
                checkKey = FailureResult(CodedError(ErrorCode.ERR_KEY_NOT_SET, null, null))
            } else {
                val params = CheckTranslationApiKeyParams(TranslatorType.DEEPL, key)
                checkKey = _checkTranslationApiKey.execute(params)
            }
            showProgressDialogSignal.value = false
            when (checkKey) {
                is Success -> {
                    translateWithDeepL()
                }

                is FailureResult -> {
                    showTranslationErrorDialog.show(
                        TranslationErrorInformation(
                            error = checkKey.error as CodedError,
                            translationType = TranslatorType.DEEPL
                    ))
                }
            }
        }
    }

    /**
     * Same direction choice and request flow as the Multitran path. It runs after the Yandex key
     * check passes, and its result goes to checkYandexTranslationResult.
     */
    private fun translateWithYandex() {
        val translator: Translator = _translatorService.getTranslator(TranslatorType.YANDEX) ?: return

        val firstField = _wordControlChangeableBuffers[LanguageSide.FIRST]!!
        val first = firstField.word
        val secondField = _wordControlChangeableBuffers[LanguageSide.SECOND]!!
        val second = secondField.word;

        _model.wordEditTranslationReverseDirection = false;
        if (second.length > 0 && first.length == 0) {
            _model.wordEditTranslationReverseDirection = true;
        }

        val srcField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) LanguageSide.SECOND else LanguageSide.FIRST];
        val dstField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) LanguageSide.FIRST else LanguageSide.SECOND];

        if (first.length > 0 || second.length > 0) {
            showProgressDialogSignal.value = true;
            try {
                val src = srcField!!.word
                val fromLang = Language.getLangById(srcField.language.id)
                val toLang = Language.getLangById(dstField!!.language.id)
                translator.translate(
                    src, fromLang, toLang, object : TranslationListener {
                        override fun onTranslation(result: Result) {
                            scope.launch(Dispatchers.Main) {
                                showProgressDialogSignal.value = false
                                checkYandexTranslationResult(srcField.word, result)
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                _log.error(e.message, e)
                showProgressDialogSignal.value = false
            }
        } else {
            showToast.value = ToastInformation(ToastType.SETUP_AT_LEAST_ONE_FIELD)
        }
    }

    /**
     * Same direction choice and request flow as the other translators. The result goes to
     * checkDeepLTranslationResult.
     */
    private fun translateWithDeepL() {
        val translator: Translator = _translatorService.getTranslator(TranslatorType.DEEPL) ?: return

        val firstField = _wordControlChangeableBuffers[LanguageSide.FIRST]!!
        val first = firstField.word
        val secondField = _wordControlChangeableBuffers[LanguageSide.SECOND]!!
        val second = secondField.word;

        _model.wordEditTranslationReverseDirection = false;
        if (second.length > 0 && first.length == 0) {
            _model.wordEditTranslationReverseDirection = true;
        }

        val srcField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) LanguageSide.SECOND else LanguageSide.FIRST];
        val dstField = _wordControlChangeableBuffers[if (_model.wordEditTranslationReverseDirection) LanguageSide.FIRST else LanguageSide.SECOND];

        if (first.length > 0 || second.length > 0) {
            showProgressDialogSignal.value = true;
            try {
                val src = srcField!!.word
                val fromLang = Language.getLangById(srcField.language.id)
                val toLang = Language.getLangById(dstField!!.language.id)
                translator.translate(
                    src, fromLang, toLang, object : TranslationListener {
                        override fun onTranslation(result: Result) {
                            scope.launch(Dispatchers.Main) {
                                showProgressDialogSignal.value = false
                                checkDeepLTranslationResult(srcField.word, result)
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                _log.error(e.message, e)
                showProgressDialogSignal.value = false
            }
        } else {
            showToast.value = ToastInformation(ToastType.SETUP_AT_LEAST_ONE_FIELD)
        }
    }

    /**
     * Without a current language pair, reverse stays false. The side is mapped through
     * getType(reverse) before it is looked up in the current record.
     */
    private fun getWord(indexType: LanguageSide): IWord {
        var reverse = false
        val currentLanguagePair = _gameModel.currentLanguagePair
        if (currentLanguagePair != null) {
            reverse = currentLanguagePair.reversed
        }

        val record = _gameModel.currentRecord.value!! as IRecord
        return record.getWord(indexType.getType(reverse))
    }

    /**
     * Collects the languages of the word for indexType and of the word for
     * indexType.getType(true), and asks the translator service which translators support that
     * pair.
     */
    private fun getSupportedTranslator(indexType: LanguageSide): Set<TranslatorType> {
        val first = getWord(indexType)
        val second = getWord(indexType.getType(true))

        return _translatorService.getSupportedTranslators(first.language, second.language)
    }

    /**
     * Every image reaching this point, including null, adds one Google image use for non-premium
     * users before the view is updated.
     */
    private fun onImageChanged(image: ByteArray?) {
        increaseGoogleImageUsage()
        updateImage.value = image
    }

    /**
     * Merges a translation into the buffers. The first key entry overwrites the looked-up side,
     * and all value entries are joined into the other side. Which side is which depends on the
     * direction flag set before the request.
     */
    private fun onTranslationChecked(information: DBModel.TranslationResultInformation?) {
        val checkedSide = if (_model.wordEditTranslationReverseDirection) LanguageSide.SECOND else LanguageSide.FIRST
        val generatedSide = if (_model.wordEditTranslationReverseDirection) LanguageSide.FIRST else LanguageSide.SECOND
        val emptyGender = Gender.NONE

        if (information != null &&
            information.translation != null &&
            information.translation.keys != null) {
            // Only the first key entry is used. Its transcription and a non-NONE gender replace
            // the buffer's values only when present, and usage is counted only when such an entry
            // exists.
            var mainTranslation = information.translation.keys.firstOrNull()
            if (mainTranslation != null) {
                _wordControlChangeableBuffers[checkedSide]!!.word = mainTranslation.word
                if (mainTranslation.transcription.isNotEmptyString()) {
                    _wordControlChangeableBuffers[checkedSide]!!.transcription = mainTranslation.transcription
                }

                val genderType = mainTranslation.gender
                if (genderType != null && genderType != emptyGender) {
                    _wordControlChangeableBuffers[checkedSide]!!.clearGenders()
                    _wordControlChangeableBuffers[checkedSide]!!.addGender(mainTranslation.gender!!)
                }

                increaseTranslationUsage(information.type)
            }
        }

        val word = FieldConstructor()
        val transcription = FieldConstructor()
        val sample = FieldConstructor()
        val genders = LinkedHashSet<Gender>()

        if (information != null &&
            information.translation != null &&
            information.translation.values != null) {
            var translations = information.translation.values

            // Each single translation is appended together with its comment in parentheses, for
            // example "dog" with comment "animal" gives "dog (animal)". Transcriptions, non-NONE
            // genders and example texts are collected alongside.
            for (item in translations) {
                for (singleTranslation in item.translations) {
                    word.append(singleTranslation.word + (if (singleTranslation.comment.isNotEmptyString()) " (" + singleTranslation.comment + ")" else ""))
                    if (singleTranslation.transcription.isNotEmptyString()) {
                        transcription.append(singleTranslation.transcription)
                    }
                    if (singleTranslation.gender != null && singleTranslation.gender != emptyGender) {
                        genders.add(singleTranslation.gender!!)
                    }
                }

                for (example in item.examples) {
                    sample.append(example.text)
                }
            }
        }

        // Each joined field overwrites the generated side only when something was collected, so an
        // empty result keeps what the user typed.
        if (word.isNotEmpty) {
            _wordControlChangeableBuffers[generatedSide]!!.word = word.toString()
        }
        if (transcription.isNotEmpty) {
            _wordControlChangeableBuffers[generatedSide]!!.transcription = transcription.toString()
        }
        if (sample.isNotEmpty) {
            _wordControlChangeableBuffers[generatedSide]!!.sample = sample.toString()
        }
        // A gender is set only when exactly one distinct gender was collected. For example,
        // {MASCULINE} replaces the buffer's genders, while {MASCULINE, FEMININE} leaves them as
        // they were.
        if (genders.isNotEmpty() && genders.size == 1) {
            _wordControlChangeableBuffers[generatedSide]!!.clearGenders()
            val singleGender = genders.singleOrNull()
            if (singleGender != null && singleGender != emptyGender) {
                _wordControlChangeableBuffers[generatedSide]!!.addGender(singleGender)
            }
        }

        // Both sides are pushed to the view even if a side was not changed, and the native-field
        // rule is applied again.
        updateWordField.value = WordFieldInformation(checkedSide, _wordControlChangeableBuffers[checkedSide]!!)
        updateWordField.value = WordFieldInformation(generatedSide, _wordControlChangeableBuffers[generatedSide]!!)
        controlNativeFieldsVisibility()
    }

    /**
     * The counter is loaded, raised by one and saved for each use, so the stored count stays
     * current. Premium users are not counted.
     */
    private fun increaseGoogleImageUsage() {
        if (!_billingService.isPremium()) {
            _googleImageUsingTimersCounter.load()
            _googleImageUsingTimersCounter.addTimes(1)
            _googleImageUsingTimersCounter.save()
        }
    }

    /**
     * The stored restriction times are loaded before the increment and saved after it. GOOGLE_FREE
     * translations are not counted.
     */
    private fun increaseTranslationUsage(translationType: TranslatorType) {
        if (!_billingService.isPremium()) {
            _translationUsingTimesCounter.loadRestrictionTimes()
            when (translationType) {
                TranslatorType.YANDEX -> {
                    _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.YANDEX_DICTIONARY)
                }
                TranslatorType.MULTITRAN -> {
                    _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.MULTITRAN)
                }
                TranslatorType.GOOGLE_FREE -> {

                }
                TranslatorType.DEEPL -> {
                    _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.DEEPL)
                }
            }
            _translationUsingTimesCounter.saveRestrictionTimes()
        }
    }

    /**
     * Premium users can always translate. For everyone else the stored counters decide, and they
     * are loaded fresh on each check.
     */
    private fun canWeGetTranslation(type: TimersCounterType): Boolean {
        var result = true
        if (!_billingService.isPremium()) {
            _translationUsingTimesCounter.loadRestrictionTimes()
            result = _translationUsingTimesCounter.canGetTranslation(type)
        }

        return result
    }

    /**
     * Non-premium users may search while the stored count is below 3. For example, a count of 2
     * allows a search, and a count of 3 shows the limit dialog.
     */
    private fun canWeGetImages(): Boolean {
        var result = true
        if (!_billingService.isPremium()) {
            _googleImageUsingTimersCounter.load()
            result = _googleImageUsingTimersCounter.getTimes() < 3
        }

        return result
    }

    /**
     * Acts only when the SHOW_NATIVE_LANGUAGE_FIELDS preference is false, with true as its
     * default. The FIRST side is checked first, so when both sides match the native language only
     * FIRST is hidden.
     */
    private fun controlNativeFieldsVisibility() {
        val nativeLanguage = _preferences.nativeLanguage
        if (!_preferences.getParam(PreferenceParams.Types.SHOW_NATIVE_LANGUAGE_FIELDS, true)) {
            if (_wordControlChangeableBuffers[LanguageSide.FIRST]!!.language.id == (nativeLanguage as Language).id) {
                _wordControlChangeableBuffers[LanguageSide.FIRST]!!.hideNativeField = true
                disableNativeFields.value = LanguageSide.FIRST
            } else if (_wordControlChangeableBuffers[LanguageSide.SECOND]!!.language.id == (nativeLanguage as Language).id) {
                _wordControlChangeableBuffers[LanguageSide.SECOND]!!.hideNativeField = true
                disableNativeFields.value = LanguageSide.SECOND
            }
        }
    }

    /**
     * Does nothing unless _imageWasChanged is set. Non-empty bytes are decoded into a bitmap and
     * stored in media slot 0, and new media is created with the record as parent when none exists.
     * Null or empty bytes remove the record's existing media.
     */
    private fun applyImage() {
        val record = _gameModel.currentRecord.value!! as IRecord
        if (_imageWasChanged) {
            if (_model.returnedImage.value != null && _model.returnedImage.value!!.size != 0) {
                val byteArray: ByteArray = _model.returnedImage.value!!
                var media = record.media
                val image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                val value = Factory.getFactory().createMediaValue(image)
                if (media == null) {
                    media = Factory.getFactory().createMedia()
                    media.setParent(record)
                    media.addValue(value)
                } else {
                    media.setValue(0, value)
                }
                record.media = media
            } else if (record.containedMedia()) {
                record.media = null
            }
        }
    }

    /**
     * A successful lookup is stored on the shared model and its dialog is requested. A failure
     * opens the error dialog with the searched word.
     */
    internal fun checkMultitranTranslationResult(wordToFind: String, result: Result) {
        when (result) {
            is Success -> {
                startMultitranTranslationDialog(result.value as LookupResponse)
            }

            is FailureResult -> {
                showTranslationErrorDialog.show(
                    TranslationErrorInformation(
                        error = result.error as CodedError,
                        translationType = TranslatorType.MULTITRAN,
                        what = wordToFind
                ))
            }
        }
    }

    internal fun checkYandexTranslationResult(wordToFind: String, result: Result) {
        when (result) {
            is Success -> {
                startYandexTranslationDialog(result.value as LookupResponse)
            }

            is FailureResult -> {
                showTranslationErrorDialog.show(
                    TranslationErrorInformation(
                        error = result.error as CodedError,
                        translationType = TranslatorType.YANDEX,
                        what = wordToFind
                ))
            }
        }
    }

    /**
     * On success DeepL skips the selection dialog, and the result goes straight to
     * showDeepLTranslation.
     */
    internal fun checkDeepLTranslationResult(wordToFind: String, result: Result) {
        when (result) {
            is Success -> {
                showDeepLTranslation(result.value as LookupResponse)
            }

            is FailureResult -> {
                showTranslationErrorDialog.show(
                    TranslationErrorInformation(
                        error = result.error as CodedError,
                        translationType = TranslatorType.DEEPL,
                        what = wordToFind
                ))
            }
        }
    }

    /**
     * Builds a one-entry checked translation: the key carries the first translation's word, and
     * the value carries the first translation of its first category. Assigning it to
     * checkedTranslation triggers onTranslationChecked through the onInit subscription. An empty
     * translation list does nothing.
     */
    private fun showDeepLTranslation(translationResult: LookupResponse) {
        if (translationResult.translations.isNotEmpty()) {
            val firstTranslation = translationResult.translations[0]

            val result: MutableMap<Translation, CheckedTranslations> = mutableMapOf()
            val trans = Translation()
            trans.word = firstTranslation.word
            val tr = CheckedTranslations()
            tr.translations.add(WordTranslation().apply {
                this.word = firstTranslation.categories[0].translations[0].word
            })
            result.put(trans, tr)

            _model.checkedTranslation.value =
                DBModel.TranslationResultInformation(
                    TranslatorType.DEEPL,
                    result)
        }
    }

    /**
     * The response is kept on the shared model, where it stays until onReset clears it.
     */
    private fun startMultitranTranslationDialog(translationResult: LookupResponse) {
        _model.multitranTranslationResult = translationResult
        showMultitranTranslationDialogSignal.value = true
    }

    private fun startYandexTranslationDialog(translationResult: LookupResponse) {
        _model.yandexTranslationResult = translationResult
        showYandexTranslationDialogSignal.value = true
    }
}

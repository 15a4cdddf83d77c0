/*
 * Shows a dialog for editing one word entry: two language sides (word, transcription, sample,
 * genders) plus an optional image, with buttons to open translators and image pickers. User input
 * goes from the views straight to the view model, and everything shown comes back as view-model
 * signals that are collected in attachedObservers and turned into field updates, toasts, popups or
 * other dialogs. onCreate builds the camera/gallery image provider, whose picked bytes also go to
 * the view model rather than to the view. onViewCreated must bind views before subscribing,
 * because every handler touches lateinit views or the per-side control map. The only mutable state
 * held here is that map and the single progress-dialog reference.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.infrastructure.managers.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.NeedEnterDeepLApiKeyDialog
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.NeedEnterYandexApiKeyDialog
import com.syladex.fc.presentation.dialogfragments.image_loader.GoogleImageLoaderDialog
import com.syladex.fc.presentation.dialogfragments.translations.MultitranTranslationDialogFragment
import com.syladex.fc.presentation.dialogfragments.translations.YandexTranslationDialogFragment
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.buffers.WordControlChangeableBuffer
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.enums.ControlType
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider.CameraAndGalleryNewImageProvider
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider.ImageProviderListener
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider.WordImageProvider
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.views.ImageControlView
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.views.WordControlView
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.UnlockPremiumImagesDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog
import com.syladex.fc.presentation.enums.DialogButtonsConfigurationType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.services.counters.AndroidTimersCounterStringProvider
import com.syladex.fc.services.counters.enums.TimersCounterType

import app.grammar.Gender
import com.syladex.fc.base.sqlite.IndexType as LanguageSide

import app.util2.getResourceValue
import app.util2.getScreenWidth

/**
 * Holds no word data itself; it binds views, forwards events to the view model and renders
 * whatever the view model emits.
 */
class WordEditDialog : BaseDialogFragment() {
    companion object {
        const val TAG = "WordEditDialog"

        /**
         * No arguments bundle is set, so the dialog starts empty and waits for the view model to
         * push category, fields and image after onCreateView.
         */
        fun newInstance(): WordEditDialog {
            return WordEditDialog()
        }
    }

    /**
     * Resolved lazily on first access, which only happens from lifecycle callbacks and listeners,
     * never during construction of the fragment.
     */
    private val viewModel by lazy { _viewModelProvider.wordEditDialogViewModel }

    private lateinit var _imageViewCloseButton: ImageView
    private lateinit var _textViewCategoryName: TextView
    private lateinit var _textViewMultitran: TextView
    private lateinit var _textViewYandex: TextView
    private lateinit var _textViewDeepL: TextView
    /**
     * Filled in assignControls with exactly FIRST and SECOND; all lookups use ?. so a side missing
     * from the map is silently skipped.
     */
    private val _wordControlView: MutableMap<LanguageSide, WordControlView> = mutableMapOf()
    private lateinit var _imageControlView: ImageControlView
    /**
     * Null whenever no progress dialog is on screen; showProgressDialog checks this so repeated
     * show signals never stack a second one.
     */
    private var _progressDialog: SyladexProgressDialog? = null

    /**
     * Created in onCreate, before any view or button listener can reach it.
     */
    private lateinit var _imageProvider: WordImageProvider

    /**
     * Camera and gallery are served locally by the image provider, whose result arrives later
     * through ImageProviderListener.onImage; Google search and clearing are decided by the view
     * model.
     */
    private val imageControlViewListener: ImageControlView.Listeners by lazy {
        object : ImageControlView.Listeners {
            override fun onCameraButtonPressed() {
                // When the camera check fails nothing further happens here.
                if (_imageProvider.checkCameraAvailability()) {
                    _imageProvider.getCameraImage()
                }
            }

            override fun onGalleryButtonPressed() {
                _imageProvider.getGalleryImage()
            }

            override fun onGoogleButtonPressed() {
                viewModel.onGoogleImageButtonPressed()
            }

            override fun onImageClearButtonPressed() {
                viewModel.onImageClearButtonPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment itself is passed as owner, and the provider is built once per fragment
        // instance, not per view, so it survives view recreation.
        _imageProvider = CameraAndGalleryNewImageProvider(
            owner = this,
            context = requireContext(),
            _fileService = dependencies.infrastructure.services.fileService,
            _imagesService = dependencies.infrastructure.services.imagesService,
            _streamHelper = dependencies.infrastructure.helpers.streamHelper,
            _systemEnvironment = dependencies.infrastructure.services.systemEnvironment,
            _log = _log
        )
        // Cancel is ignored and errors are only logged, so the user sees no message for them;
        // picked bytes are handed to the view model instead of the image view, and the image
        // reaches the screen only through the updateImage signal.
        _imageProvider.addListener(object : ImageProviderListener {
            override fun onCancel() {}

            override fun onError(message: String, exception: Exception) {
                _log.error(message, exception)
            }

            override fun onImage(byteArray: ByteArray) {
                viewModel.onImagePicked(byteArray)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog fragment attaches the returned view to its own
        // window.
        return inflater.inflate(R.layout.dialog_edit_word, container, false)
    }

    override fun onDestroyView() {
        // The progress dialog is dismissed before the view goes away so no extra window outlives
        // it; the view model is told only after super has torn down the view.
        hideProgressDialog()
        super.onDestroyView()
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // In landscape the width is a fraction of the screen taken from a dimen resource, e.g. a
        // 2000 px wide screen with a factor of 0.6 gives 1200 px; in portrait the dialog spans the
        // full width, and the height always wraps the content.
        val width: Int = if (ActivityHelper.isLandscape(context)) {
            val fragmentPopupDialogSize =
                requireActivity().getResourceValue(R.dimen.fragmentPopupDialogSize).float
            (requireActivity().getScreenWidth() * fragmentPopupDialogSize).toInt()
        } else {
            WindowManager.LayoutParams.MATCH_PARENT
        }
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        // Touching outside does not close the dialog, so leaving normally goes through the close
        // button and the view model's save-changes handling.
        dialog?.setCanceledOnTouchOutside(false)

        // Removing the window background leaves only the layout's own background visible around
        // the content.
        dialog?.window?.setBackgroundDrawable(null)
        // Paired with viewModel.onStop in onStop, after the window size is set.
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Controls are bound first, since listeners and observers dereference the lateinit views;
        // viewModel.onCreateView runs last so anything it emits finds subscribers and bound views
        // ready.
        assignControls(view)
        assignListeners()
        attachedObservers()
        viewModel.onCreateView()
    }

    private fun assignControls(view: View) {
        _imageViewCloseButton = view.findViewById(R.id.btClose)
        _textViewCategoryName = view.findViewById(R.id.textview_category_name)
        _textViewMultitran = view.findViewById(R.id.textview_first_language_multitran_translate)
        _textViewYandex = view.findViewById(R.id.textview_first_language_yandex_translate)
        _textViewDeepL = view.findViewById(R.id.textview_first_language_deepl_translate)
        // All three translator buttons start hidden and appear only when showTranslationButton
        // names their type.
        _textViewMultitran.visibility = View.GONE
        _textViewYandex.visibility = View.GONE
        _textViewDeepL.visibility = View.GONE

        // The first-language side is bound to the first-language view IDs, and every change it
        // reports is tagged with LanguageSide.FIRST so the view model knows which side to update.
        _wordControlView[LanguageSide.FIRST] = WordControlView(_localizer).apply {
            init(
                view,
                R.id.edit_text_first_language_word,
                R.id.edit_text_first_language_transcription,
                R.id.edit_text_first_language_sample,
                R.id.text_view_first_transcription,
                R.id.text_view_first_sample,
                R.id.genderview_first_gender,
                R.id.text_view_first_gender
            )
            setListener(object : WordControlView.OnChangeListener {
                override fun onEditTextChange(
                    controlType: ControlType,
                    text: String,
                ) {
                    // Each ControlType is routed to its matching view-model call; all three types
                    // are handled, so no edit is dropped.
                    when (controlType) {
                        ControlType.WORD -> viewModel.onWordFieldChanged(
                            LanguageSide.FIRST,
                            text
                        )
                        ControlType.TRANSCRIPTION -> viewModel.onTranscriptionFieldChanged(
                            LanguageSide.FIRST,
                            text
                        )
                        ControlType.SAMPLE -> viewModel.onSampleFieldChanged(
                            LanguageSide.FIRST,
                            text
                        )
                    }
                }

                override fun onGenderChange(genders: Set<Gender>) {
                    viewModel.onGenderFieldChanged(LanguageSide.FIRST, genders)
                }

            })
        }

        // Mirrors the first side with the second-language view IDs, tagging every change with
        // LanguageSide.SECOND.
        _wordControlView[LanguageSide.SECOND] = WordControlView(_localizer).apply {
            init(
                view,
                R.id.edit_text_second_language_word,
                R.id.edit_text_second_language_transcription,
                R.id.edit_text_second_language_sample,
                R.id.text_view_second_transcription,
                R.id.text_view_second_sample,
                R.id.genderview_second_gender,
                R.id.text_view_second_gender
            )
            setListener(object : WordControlView.OnChangeListener {
                override fun onEditTextChange(
                    controlType: ControlType,
                    text: String,
                ) {
                    when (controlType) {
                        ControlType.WORD -> viewModel.onWordFieldChanged(
                            LanguageSide.SECOND,
                            text
                        )
                        ControlType.TRANSCRIPTION -> viewModel.onTranscriptionFieldChanged(
                            LanguageSide.SECOND,
                            text
                        )
                        ControlType.SAMPLE -> viewModel.onSampleFieldChanged(
                            LanguageSide.SECOND,
                            text
                        )
                    }
                }

                override fun onGenderChange(genders: Set<Gender>) {
                    viewModel.onGenderFieldChanged(LanguageSide.SECOND, genders)
                }

            })
        }

        // The image control gets the lazy listener above plus this fragment, and its container,
        // image, empty placeholder, clear button and the three source buttons by ID.
        _imageControlView = ImageControlView(imageControlViewListener, this).apply {
            init(
                view,
                R.id.relative_layout_image,
                R.id.imageview_image,
                R.id.imageview_image_empty,
                R.id.imageview_close_for_image,
                R.id.linearlayout_empty,
                R.id.linearlayout_button_image_from_camera,
                R.id.linearlayout_button_image_from_gallery,
                R.id.linearlayout_button_image_from_google,
                R.id.textview_image,
            )
        }
    }

    private fun assignListeners() {
        // None of the click handlers use the clicked View; each just forwards to the view model.
        _imageViewCloseButton.setOnClickListener { onCloseClick(it) }
        _textViewMultitran.setOnClickListener { onMultitranClick(it) }
        _textViewYandex.setOnClickListener { onYandexClick(it) }
        _textViewDeepL.setOnClickListener { onDeepLClick(it) }
    }

    private fun attachedObservers() {
        // Collectors follow the view's lifecycle, so a rebuilt view starts with a single set.
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        // Most signals are collected with the view lifecycle scope, so their handlers run only
        // while a view exists.
        viewModel.showProgressDialogSignal.subscribe(::onProgressVisibilityChanged, lifecycleScope)
        viewModel.showToast.subscribe(::onToastInformation, lifecycleScope)
        // These two streams go through the base-class subscribe with runIfVisible and runIfActed
        // wrappers, not the scope-based subscribe used for the rest.
        subscribe(viewModel.showTranslationErrorDialog) { it.runIfVisible(::onTranslationError) }
        subscribe(viewModel.showImageGalleryDialogSignal) { it.runIfActed(::onStartImageGallery) }

        viewModel.showDialogNeedToAddYandexDictionaryApiKeySignal.subscribe(
            ::onNeedYandexApiKey,
            lifecycleScope
        )
        viewModel.showDialogNeedToAddDeepLTranslatorApiKeySignal.subscribe(
            ::onNeedDeepLApiKey,
            lifecycleScope
        )

        viewModel.showMultitranTranslationDialogSignal.subscribe(::onStartMultitranDialog, lifecycleScope)
        viewModel.showYandexTranslationDialogSignal.subscribe(::onStartYandexTranslationDialog, lifecycleScope)
        viewModel.showDialogDoYouWantToSaveChangesSignal.subscribe(::onSaveChangesRequested, lifecycleScope)
        viewModel.showTranslationButton.subscribe(::onShowTranslatorButton, lifecycleScope)
        viewModel.hideTranslationButton.subscribe(::onHideTranslatorButton, lifecycleScope)
        viewModel.updateImage.subscribe(::onUpdateImage, lifecycleScope)
        viewModel.disableNativeFields.subscribe(::onDisableNativeFields, lifecycleScope)
        // An empty name is skipped, so the label keeps its layout text until a non-empty category
        // name arrives.
        viewModel.categoryName.subscribe({
            if (it.isNotEmpty()) {
                updateCategoryName(it)
            }
        }, lifecycleScope)
        viewModel.updateWordField.subscribe(::onUpdateWordField, lifecycleScope)
        viewModel.askForAgreement.subscribe(::onAskForAgreement, lifecycleScope)
        viewModel.showDialogForReachingLimitForGoogleImages.subscribe(::onGoogleImagesLimitReached, lifecycleScope)
        viewModel.showDialogForReachingLimitForTranslations.subscribe(::onTranslationLimitReached, lifecycleScope)
        viewModel.showPurchaseDialogSignal.subscribe(::onShowPurchasedDialog, lifecycleScope)
        subscribe(viewModel.showImageSearchErrorDialog) { it.runIfActed(::onImageSearchError) }
        viewModel.closeSignal.subscribe(::onCloseRequested, lifecycleScope)
        // Unlike closeSignal, which dismisses only this dialog, this path finishes the whole host
        // activity.
        viewModel.closeWithPurchaseSignal.subscribe({
            closeWithPurchaseSignal()
        }, lifecycleScope)
    }

    /**
     * The popup result itself is unused; answering yes asks the view model to save the edited
     * data.
     */
    private fun onSaveChangesResult(it: SyladexPopupDialog.DialogResult) {
        viewModel.onSaveChangedData()
    }

    /**
     * A null type is ignored; this and the following nullable handlers act only on non-null
     * values.
     */
    private fun onShowTranslatorButton(type: TranslatorType?) {
        if (type == null) return
        showTranslatorButton(type)
    }

    private fun onHideTranslatorButton(type: TranslatorType?) {
        if (type == null) return
        hideTranslatorButton(type)
    }

    private fun onAskForAgreement(type: AgreementType?) {
        if (type == null) return
        askForAgreement(type)
    }

    /**
     * Boolean signals here and below act only on true; a false emission does nothing.
     */
    private fun onNeedDeepLApiKey(it: Boolean) {
        if (it) {
            showDialogNeedToAddDeepLTranslatorApiKey()
        }
    }
    private fun onNeedYandexApiKey(it: Boolean) {
        if (it) {
            showDialogNeedToAddYandexDictionaryApiKey()
        }
    }

    private fun onStartYandexTranslationDialog(it: Boolean) {
        if (it) {
            startYandexTranslationDialog()
        }
    }

    private fun onStartMultitranDialog(it: Boolean) {
        if (it) {
            startMultitranTranslationDialog()
        }
    }

    /**
     * Answering no tells the view model to drop the changes; the result argument is unused.
     */
    private fun onDiscardChangesResult(it: SyladexPopupDialog.DialogResult) {
        viewModel.onNotSaveChangeData()
    }

    private fun onYandexClick(view: View) {
        viewModel.onYandexButtonPressed()
    }

    /**
     * Focus is cleared before the view model is notified of the close press.
     */
    private fun onCloseClick(view: View) {
        clearFocus()
        viewModel.onCloseButtonPressed()
    }

    private fun onMultitranClick(view: View) {
        viewModel.onMultitranButtonPressed()
    }

    private fun onDeepLClick(view: View) {
        viewModel.onDeepLButtonPressed()
    }

    private fun onUpdateImage(it: ByteArray?) {
        if (it != null) {
            updateImage(it)
        }
    }

    private fun onDisableNativeFields(it: LanguageSide?) {
        if (it != null) {
            disableNativeFields(it)
        }
    }

    private fun onProgressVisibilityChanged(isShow: Boolean) {
        if (isShow) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    private fun clearFocus() {
        // Does nothing when there is no view or no focused child.
        view?.findFocus()?.clearFocus()
    }

    private fun disableNativeFields(type: LanguageSide) {
        // Forwards to the matching side's control; an unknown side is ignored.
        _wordControlView[type]?.disableNativeFields()
    }

    /**
     * The information carries both the side and a buffer with that side's language, texts and
     * genders.
     */
    private fun onUpdateWordField(it: WordEditDialogViewModel.WordFieldInformation?) {
        if (it != null) {
            updateWordField(it.type, it.buffer)
        }
    }

    private fun onToastInformation(it: WordEditDialogViewModel.ToastInformation?) {
        showToast(it)
    }

    /**
     * A null info or any ToastType not listed falls through to Unit, so nothing is shown;
     * CAN_NOT_FIND_TRANSLATION puts param into the message as the word that was not found.
     */
    private fun showToast(info: WordEditDialogViewModel.ToastInformation?) {
        when (info?.type) {
            WordEditDialogViewModel.ToastType.EMPTY_WORD_PRECAUTION -> {
                showEmptyWordsPrecaution()
            }
            WordEditDialogViewModel.ToastType.CAN_NOT_FIND_TRANSLATION -> {
                showDialogCanNotFindTranslation(info.param!!)
            }
            WordEditDialogViewModel.ToastType.NO_INTERNET_CONNECTION -> {
                showDialogNoInternetConnection()
            }
            WordEditDialogViewModel.ToastType.SETUP_AT_LEAST_ONE_FIELD -> {
                showDialogSetupAtLeastOneWordField()
            }
            else -> Unit
        }
    }

    private fun onStartImageGallery() {
        startImageGalleryDialog()
    }

    /**
     * Delegates to InfoDialogHelper with the host activity and the translation type, error and
     * word from the view model.
     */
    private fun onTranslationError(info: WordEditDialogViewModel.TranslationErrorInformation) {
        InfoDialogHelper.showTranslationErrorDialog(
            requireActivity(),
            info.translationType,
            info.error,
            info.what
        )
    }

    private fun onShowPurchasedDialog(it: Boolean) {
        if (it) {
            showPurchasedDialog()
        }
    }

    private fun onCloseRequested(it: Boolean) {
        if (it) {
            close()
        }
    }

    private fun onSaveChangesRequested(it: Boolean) {
        if (it) {
            showDialogDoYouWantToSaveChanges()
        }
    }

    private fun updateCategoryName(name: String) {
        _textViewCategoryName.text = name
    }

    private fun updateWordField(type: LanguageSide, wordFieldBuffer: WordControlChangeableBuffer) {
        // The language is pushed before the fields; the gender control gets both the selected
        // genders and the full set of genders offered by that language.
        _wordControlView[type]?.updateLanguage(wordFieldBuffer.language)
        _wordControlView[type]?.apply {
            updateField(ControlType.WORD, wordFieldBuffer.word)
            updateField(ControlType.TRANSCRIPTION, wordFieldBuffer.transcription)
            updateField(ControlType.SAMPLE, wordFieldBuffer.sample)
            updateGender(wordFieldBuffer.genders, wordFieldBuffer.language.getGenders())
        }
    }

    private fun showPurchasedDialog() {
        // The purchase flow is started on the parent fragment manager, not on this dialog's own
        // child manager.
        purchaseDialogManager.start(parentFragmentManager)
    }

    /**
     * The restriction text depends on which counter hit its limit; the explore button routes to
     * the view model rather than opening a purchase screen directly.
     */
    private fun showDialogForReachingLimitTranslation(type: TimersCounterType) {
        val restrictionText =
            AndroidTimersCounterStringProvider(_localizer).getRestrictionText(type)!!
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(restrictionText)
            .changePremiumImage(R.drawable.premium_feature_unlimited_translations)
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setExploreButtonListener { onTranslationLimitPurchaseClick(it) }
            .build()
            .show()

    }

    /**
     * Only acceptance is reported back, via onAgreementAccepted with the same type; declining
     * sends nothing to the view model.
     */
    private fun askForAgreement(type: AgreementType) {
        val agreementText = AndroidAgreementTypeStringProvider(_localizer).getAgreementText(type)!!
        SyladexPopupDialog.Builder(requireActivity())
            .content(agreementText)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float)
            .supportAutoLink(true)
            .smallFont(true)
            .acceptCheckBox(_localizer.getString(R.string.accept_agreement_checkbox))
            .positiveButtonText(_localizer.getString(R.string.dialog_button_continue))
            .negativeButtonText(_localizer.getString(R.string.dialog_decline_button))
            .onPositive { viewModel.onAgreementAccepted(type) }
            .show()
    }

    /**
     * Shown when the Google image search limit is reached; its explore button goes through the
     * same view-model purchase call as the translation limit.
     */
    private fun showDialogForReachingLimitForGoogleImages() {
        UnlockPremiumImagesDialog.Builder(requireActivity())
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float)
            .setExploreButtonListener { onGoogleLimitPurchaseClick(it) }
            .build()
            .show()
    }

    /**
     * The dialog argument is unused; both limit dialogs end in viewModel.onShowPurchaseDialog.
     */
    private fun onTranslationLimitPurchaseClick(dialog: Dialog) {
        viewModel.onShowPurchaseDialog()
    }

    private fun onGoogleLimitPurchaseClick(dialog: Dialog) {
        viewModel.onShowPurchaseDialog()
    }

    private fun updateImage(byteArray: ByteArray?) {
        _imageControlView.updateImage(byteArray)
    }

    /**
     * A Custom error shows its own message text, while the other two cases reuse showToast so they
     * share the translation toasts' wording.
     */
    private fun showImageLoadingErrorDialog(type: WordEditDialogViewModel.ImageSearchError) {
        when (type) {
            is WordEditDialogViewModel.ImageSearchError.Custom -> {
                showErrorToast(type.message)
            }
            is WordEditDialogViewModel.ImageSearchError.NoInternetConnection -> {
                showToast(
                    WordEditDialogViewModel.ToastInformation(
                        type = WordEditDialogViewModel.ToastType.NO_INTERNET_CONNECTION
                    )
                )
            }
            is WordEditDialogViewModel.ImageSearchError.NoTextForImageSearching -> {
                showToast(
                    WordEditDialogViewModel.ToastInformation(
                        type = WordEditDialogViewModel.ToastType.SETUP_AT_LEAST_ONE_FIELD
                    )
                )
            }
        }
    }

    private fun onImageSearchError(it: WordEditDialogViewModel.ImageSearchError) {
        showImageLoadingErrorDialog(it)
    }

    private fun onGoogleImagesLimitReached(it: Boolean) {
        if (it) {
            showDialogForReachingLimitForGoogleImages()
        }
    }

    private fun onTranslationLimitReached(it: TimersCounterType?) {
        if (it != null) {
            showDialogForReachingLimitTranslation(it)
        }
    }

    /**
     * Dismisses only this dialog; the activity stays open.
     */
    private fun close() {
        dismiss()
    }

    /**
     * Ends the host activity itself, which also takes this dialog with it.
     */
    private fun closeWithPurchaseSignal() {
        requireActivity().finish()
    }

    /**
     * Shown on the parent fragment manager, so the key prompt sits alongside this dialog rather
     * than inside it.
     */
    private fun showDialogNeedToAddYandexDictionaryApiKey() {
        NeedEnterYandexApiKeyDialog.show(parentFragmentManager)
    }

    private fun showDialogNeedToAddDeepLTranslatorApiKey() {
        NeedEnterDeepLApiKeyDialog.show(parentFragmentManager)
    }

    /**
     * The word that was not found is inserted into the localized message as a placeholder
     * argument.
     */
    private fun showDialogCanNotFindTranslation(what: String) {
        SyladexToast.makeText(
            requireActivity(),
            _localizer.getString(R.string.toast_message_can_not_find_translation, what),
            Toast.LENGTH_SHORT, SeverityType.WARNING
        ).show()
    }

    /**
     * Yes saves and no discards through the view model; buttons are laid out horizontally with
     * capitalised text.
     */
    private fun showDialogDoYouWantToSaveChanges() {

        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_message_do_you_want_to_save_changes))
            .negativeButton()
            .negativeButtonText(_localizer.getString(R.string.dialog_no_button))
            .positiveButtonText(_localizer.getString(R.string.dialog_yes_button))
            .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
            .makeButtonTextCapital(true)
            .onPositive { onSaveChangesResult(it) }
            .onNegative { onDiscardChangesResult(it) }
            .show()
    }

    /**
     * This warning is shown both for the translation no-internet toast and for an image search
     * that fails for lack of connection.
     */
    private fun showDialogNoInternetConnection() {
        SyladexToast.makeText(
            requireActivity(),
            _localizer.getString(R.string.toast_message_can_not_get_translation),
            Toast.LENGTH_SHORT, SeverityType.WARNING
        ).show()
    }

    /**
     * Uses the long duration, unlike the short translation warnings.
     */
    private fun showDialogSetupAtLeastOneWordField() {
        SyladexToast.makeText(
            requireActivity(),
            _localizer.getString(R.string.toast_message_both_words_are_empty),
            Toast.LENGTH_LONG, SeverityType.WARNING
        ).show()
    }

    /**
     * Shows the raw message text without localisation, as a long warning toast.
     */
    private fun showErrorToast(errorMessage: String) {
        SyladexToast.makeText(
            requireActivity(),
            errorMessage,
            Toast.LENGTH_LONG, SeverityType.WARNING
        ).show()
    }

    /**
     * Unlike the other toasts, this one is built with requireContext rather than requireActivity.
     */
    private fun showEmptyWordsPrecaution() {
        SyladexToast.makeText(
            requireContext(),
            _localizer.getString(R.string.toast_message_we_cannot_create_null_word),
            Toast.LENGTH_SHORT, SeverityType.WARNING
        ).show()
    }

    /**
     * Only builds the dialog; showing it and storing the reference is left to showProgressDialog.
     */
    private fun createProgressDialog(): SyladexProgressDialog {
        val progressDialog = SyladexProgressDialog.Builder(requireActivity())
            .build()
        return progressDialog
    }

    /**
     * Calling it with no progress dialog shown does nothing, and clearing the reference lets the
     * next show signal create a fresh one.
     */
    private fun hideProgressDialog() {
        _progressDialog?.dismiss()
        _progressDialog = null
    }

    /**
     * The image loader dialog is also opened on the parent fragment manager.
     */
    private fun startImageGalleryDialog() {
        GoogleImageLoaderDialog.show(parentFragmentManager)
    }

    /**
     * The fixed tag string identifies this translation dialog in the parent fragment manager.
     */
    private fun startMultitranTranslationDialog() {
        MultitranTranslationDialogFragment.newInstance().show(
            parentFragmentManager,
            "MultitranTranslationDialogFragment"
        )
    }

    private fun startYandexTranslationDialog() {
        YandexTranslationDialogFragment.newInstance().show(
            parentFragmentManager,
            "YandexTranslationDialogFragment"
        )
    }

    /**
     * Creates and shows a dialog only when none is held, so several true signals in a row leave
     * exactly one on screen.
     */
    private fun showProgressDialog() {
        if (_progressDialog == null) {
            val progressDialog = createProgressDialog()
            progressDialog.show()
            _progressDialog = progressDialog
        }
    }

    /**
     * Only the three known translators have buttons; any other type is ignored.
     */
    private fun showTranslatorButton(type: TranslatorType) {
        when (type) {
            TranslatorType.MULTITRAN -> _textViewMultitran.visibility = View.VISIBLE
            TranslatorType.YANDEX -> _textViewYandex.visibility = View.VISIBLE
            TranslatorType.DEEPL -> _textViewDeepL.visibility = View.VISIBLE
            else -> Unit
        }
    }

    /**
     * Hides with GONE, so the button takes no layout space, matching its initial state from
     * assignControls.
     */
    private fun hideTranslatorButton(type: TranslatorType) {
        when (type) {
            TranslatorType.MULTITRAN -> _textViewMultitran.visibility = View.GONE
            TranslatorType.YANDEX -> _textViewYandex.visibility = View.GONE
            TranslatorType.DEEPL -> _textViewDeepL.visibility = View.GONE
            else -> Unit
        }
    }


}

/*
 * Runs the dialog for editing a two-sided word card: two word slots, each with a word, a
 * transcription, a sample and genders, plus an image and translator buttons. User input goes from
 * the WordControlView and ImageControlView listeners into view model calls. The view model answers
 * through signals that this fragment observes and renders as field updates, toasts, popups, child
 * dialogs or closing. Views are bound, listeners set and observers attached before
 * viewModel.onCreateView runs, so its first emissions reach ready views. Image search results come
 * back through a fragment result, are fetched with Glide and handed to the view model as a bitmap.
 */
package com.syladex.fc.editing_dialog

import z2.Gender
import z2.WordSlot

import U2.AndroidHelper

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import com.syladex.fc.R
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.counters.AndroidTimersCounterStringProvider
import com.syladex.fc.counters.TimersCounterType
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexProgressDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.editing.GoogleImageLoaderDialog
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing_dialog.auxiliary.ImageControlView
import com.syladex.fc.editing_dialog.auxiliary.WordControlView
import com.syladex.fc.editing_dialog.auxiliary.enums.ControlType
import com.syladex.fc.editing_dialog.auxiliary.image_provider.AbstractCameraImageProvider
import com.syladex.fc.editing_dialog.auxiliary.image_provider.AbstractGalleryImageProvider
import com.syladex.fc.editing_dialog.auxiliary.image_provider.CameraAndGalleryImageProvider
import com.syladex.fc.editing_dialog.buffers.WordControlChangeableBuffer
import com.syladex.fc.editing_dialog.viewmodels.WordEditDialogViewModel
import com.syladex.fc.editing_dialog.views.WordEditDialogView
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.helpers.InfoDialogHelper
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.presentation.enums.DialogButtonOrientationType
import com.syladex.fc.presentation.enums.SeverityType

import java.util.LinkedHashMap

/**
 * Implements WordEditDialogView so the view model, once attached, can reach this fragment's image
 * providers and activity-result forwarding through the overrides below.
 */
class WordEditDialog : BaseDialogFragment(), WordEditDialogView {
    companion object {
        const val TAG = "WordEditDialog"
        /**
         * The dialog gets no arguments bundle, so everything it shows comes from the view model's
         * state.
         */
        fun newInstance(): WordEditDialog {
            val dlg = WordEditDialog()
            return dlg
        }
    }

    /**
     * Fetched from _viewModelProvider and attached to this fragment on first access, which first
     * happens while the observers are wired in onViewCreated. Because it can outlive one view,
     * onDestroyView resets it and onDetach destroys it.
     */
    private val viewModel: WordEditDialogViewModel by lazy {
        _viewModelProvider.wordEditDialogViewModel.apply {
            attachView(this@WordEditDialog)
        }
    }
    /**
     * One CameraAndGalleryImageProvider serves both the camera role and the gallery role. It is
     * lazy because requireActivity() only works once the fragment is attached.
     */
    private val _cameraImageProvider: CameraAndGalleryImageProvider by lazy { CameraAndGalleryImageProvider(requireActivity(), _generalProvider.servicesProvider.log)}
    /**
     * Null means no progress dialog is on screen; showProgressDialog and hideProgressDialog keep
     * it that way so repeated signals never stack dialogs.
     */
    private var progressDialog: SyladexProgressDialog? = null
    /**
     * Keyed by slot; assignControls fills FIRST and then SECOND. Lookups use ?. so a slot without
     * a control is ignored.
     */
    private var wordControlView : MutableMap<WordSlot, WordControlView> = LinkedHashMap()
    private lateinit var _imageControlView: ImageControlView
    private lateinit var _textViewCategoryName: TextView
    private lateinit var _textViewMultitran: TextView
    private lateinit var _textViewYandex: TextView
    private lateinit var _textViewDeepL: TextView
    private lateinit var _imageViewCloseButton: ImageView
    private val purchaseDialogHelper: PurchaseDialogHelper by lazy { _application.generalProvider.helpersProvider.purchaseDialogHelper }
    /**
     * Forwards the four image-control buttons straight to the view model; the fragment keeps no
     * image state of its own.
     */
    private val imageControlViewListener: ImageControlView.Listeners by lazy { object : ImageControlView.Listeners{
        override fun onCameraButtonPressed() {
            viewModel.onCameraButtonPressed()
        }

        override fun onGalleryButtonPressed() {
            viewModel.onGalleryButtonPressed()
        }

        override fun onGoogleButtonPressed() {
            viewModel.onGoogleImageButtonPressed()
        }

        override fun onImageClearButtonPressed() {
            viewModel.onImageClearButtonPressed()
        }
    } }

    /**
     * attachToRoot is false because the dialog framework attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_edit_word, container, false)
    }

    /**
     * Order matters: observers render into the views bound by assignControls, and
     * viewModel.onCreateView runs last so whatever it emits while loading finds both views and
     * collectors in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        attachedObservers()
        viewModel.onCreateView()
    }

    /**
     * The progress dialog is dismissed before the view goes so it is not left over the activity;
     * the view model is reset afterwards for the next view.
     */
    override fun onDestroyView() {
        hideProgressDialog()
        super.onDestroyView()
        viewModel.reset()
    }

    /**
     * Per-view cleanup happens in onDestroyView; onDestroy is sent only once the fragment leaves
     * its activity.
     */
    override fun onDetach() {
        super.onDetach()
        viewModel.onDestroy()
    }

    /**
     * In landscape the width is a fraction of the screen width, for example a dimen of 0.6 on a
     * 2000-pixel screen gives 1200 pixels; in portrait the dialog spans the full width. The height
     * always wraps the content.
     */
    override fun onStart() {
        super.onStart()
        val width = if (ActivityHelper.isLandscape(context)) {
            (AndroidHelper.getTypedValue(requireActivity(), R.dimen.fragmentPopupDialogSize).float * AndroidHelper.getScreenWidth(requireActivity())).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }

        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Outside taps do not dismiss the dialog, and with the window background removed only what
        // the inflated layout draws is visible.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawable(null)

        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    /**
     * Returns the same provider object as getGalleryImageProvider.
     */
    override fun getCameraImageProvider(): AbstractCameraImageProvider {
        return _cameraImageProvider
    }

    override fun getGalleryImageProvider(): AbstractGalleryImageProvider {
        return _cameraImageProvider
    }

    /**
     * Activity results are handed to the shared provider, which matches its own request codes for
     * camera and gallery picks.
     */
    override fun onActivityResultCall(requestCode: Int, resultCode: Int, data: Intent?) {
        _cameraImageProvider.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The three translator buttons start hidden; only showTranslationButton signals make them
     * visible.
     */
    private fun assignControls(view: View) {
        _imageViewCloseButton = view.findViewById(R.id.btClose)
        _textViewCategoryName = view.findViewById(R.id.textview_category_name)
        _textViewMultitran = view.findViewById(R.id.textview_first_language_multitran_translate)
        _textViewYandex = view.findViewById(R.id.textview_first_language_yandex_translate)
        _textViewDeepL = view.findViewById(R.id.textview_first_language_deepl_translate)
        _textViewMultitran.visibility = View.GONE
        _textViewYandex.visibility = View.GONE
        _textViewDeepL.visibility = View.GONE

        // Each slot gets its own listener that tags every change with its slot. WORD,
        // TRANSCRIPTION and SAMPLE map to three separate view model calls, so the view model
        // always knows which side and which field changed.
        wordControlView[WordSlot.FIRST] = WordControlView(_localizer).apply {
            init(view,
                R.id.edit_text_first_language_word, R.id.edit_text_first_language_transcription, R.id.edit_text_first_language_sample,  R.id.text_view_first_transcription, R.id.text_view_first_sample, R.id.genderview_first_gender, R.id.text_view_first_gender
            )

            setListener(object : WordControlView.OnChangeListener {
                override fun onGenderChange(genders: Set<Gender>) {
                    viewModel.onGenderFieldChanged(WordSlot.FIRST, genders)
                }

                override fun onEditTextChange(controlType: ControlType, text: String) {
                    when (controlType) {
                        ControlType.WORD -> {
                            viewModel.onWordFieldChanged(WordSlot.FIRST,text)
                        }
                        ControlType.TRANSCRIPTION -> {
                            viewModel.onTranscriptionFieldChanged(WordSlot.FIRST, text)
                        }
                        ControlType.SAMPLE -> {
                            viewModel.onSampleFieldChanged(WordSlot.FIRST,text)
                        }
                    }
                }
            })
        }

        wordControlView[WordSlot.SECOND] = WordControlView(_localizer).apply {
            init(view,
                R.id.edit_text_second_language_word, R.id.edit_text_second_language_transcription, R.id.edit_text_second_language_sample,  R.id.text_view_second_transcription, R.id.text_view_second_sample, R.id.genderview_second_gender, R.id.text_view_second_gender
            )

            setListener(object : WordControlView.OnChangeListener {
                override fun onGenderChange(genders: Set<Gender>) {
                    viewModel.onGenderFieldChanged(WordSlot.SECOND, genders)
                }

                override fun onEditTextChange(controlType: ControlType, text: String) {
                    when (controlType) {
                        ControlType.WORD -> {
                            viewModel.onWordFieldChanged(WordSlot.SECOND,text)
                        }
                        ControlType.TRANSCRIPTION -> {
                            viewModel.onTranscriptionFieldChanged(WordSlot.SECOND, text)
                        }
                        ControlType.SAMPLE -> {
                            viewModel.onSampleFieldChanged(WordSlot.SECOND,text)
                        }
                    }
                }

            })
        }

        // Passes the fragment along with the listener. The ids cover the image, its empty state,
        // the clear button and the camera, gallery and image-search buttons.
        _imageControlView = ImageControlView(imageControlViewListener, this).apply {
            init(view, R.id.relative_layout_image, R.id.imageview_image, R.id.imageview_image_empty,
                R.id.imageview_close_for_image, R.id.linearlayout_empty, R.id.linearlayout_button_image_from_camera,
                R.id.linearlayout_button_image_from_gallery, R.id.linearlayout_button_image_from_google, R.id.textview_image)
        }
    }

    private fun assignListeners() {
        // Focus is cleared first, so no edit field keeps focus while the view model handles the
        // close, which may end in the save-changes popup.
        _imageViewCloseButton.setOnClickListener {
            clearFocus()
            viewModel.onCloseButtonPressed()
        }

        _textViewMultitran.setOnClickListener {
            viewModel.onMultitranButtonPressed()
        }
        _textViewYandex.setOnClickListener {
            viewModel.onYandexButtonPressed()
        }

        _textViewDeepL.setOnClickListener {
            viewModel.onDeepLButtonPressed()
        }
    }

    /**
     * Boolean signals act only on true, except the progress signal, which shows on true and hides
     * on false. Nullable signals ignore null. Translation errors and gallery requests use the
     * subscribe helper and reach the UI only through runIfVisible.
     */
    private fun attachedObservers() {
        // Collectors follow the view's lifecycle, so a rebuilt view starts with a single set.
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        viewModel.showProgressDialogSignal.subscribe({
            if (it)
                showProgressDialog()
            else
                hideProgressDialog()
        }, lifecycleScope)

        viewModel.showToast.subscribe({
            showToast(it)
        }, lifecycleScope)

        subscribe(viewModel.showTranslationErrorDialog) {
            it.runIfVisible { info ->
                InfoDialogHelper.showTranslationErrorDialog(
                    requireActivity(),
                    info.translationType,
                    info.error,
                    info.what
                )
            }
        }

        subscribe(viewModel.showImageGalleryDialogSignal) {
            it.runIfVisible { searchText ->
                startImageGalleryDialog(searchText)
            }
        }

        viewModel.showDialogNeedToAddYandexDictionaryApiKeySignal.subscribe({
            if (it)
                showDialogNeedToAddYandexDictionaryApiKey()
        }, lifecycleScope)

        viewModel.showDialogNeedToAddDeepLTranslatorApiKeySignal.subscribe({
            if (it)
                showDialogNeedToAddDeepLTranslatorApiKey()
        }, lifecycleScope)

        viewModel.showMultitranTranslationDialogSignal.subscribe({
            if (it)
                startMultitranTranslationDialog()
        }, lifecycleScope)

        viewModel.showYandexTranslationDialogSignal.subscribe({
            if (it)
                startYandexTranslationDialog()
        }, lifecycleScope)

        viewModel.showDialogDoYouWantToSaveChangesSignal.subscribe({
            if (it)
                showDialogDoYouWantToSaveChanges()
        }, lifecycleScope)

        viewModel.showTranslationButton.subscribe({
            it?.let {
                showTranslatorButton(it)
            }
        }, lifecycleScope)

        viewModel.hideTranslationButton.subscribe({
            it?.let {
                hideTranslatorButton(it)
            }
        }, lifecycleScope)

        viewModel.updateImage.subscribe({
            it?.let {
                updateImage(it)
            }
        }, lifecycleScope)

        viewModel.disableNativeFields.subscribe({
            it?.let {
                disableNativeFields(it)
            }
        }, lifecycleScope)

        // An empty name leaves the previous category text in place.
        viewModel.categoryName.subscribe({
            if (it.isNotEmpty())
                updateCategoryName(it)
        }, lifecycleScope)

        viewModel.updateWordField.subscribe({
            it?.let {
                updateWordField(it.type, it.buffer)
            }
        }, lifecycleScope)

        viewModel.askForAgreement.subscribe({
            it?.let {
                askForAgreement(it)
            }
        }, lifecycleScope)

        viewModel.showDialogForReachingLimitForGoogleImages.subscribe({
            if (it)
                showDialogForReachingLimitForGoogleImages()
        }, lifecycleScope)

        viewModel.showDialogForReachingLimitForTranslations.subscribe({
            it?.let {
                showDialogForReachingLimitTranslation(it)
            }
        }, lifecycleScope)

        viewModel.showPurchaseDialogSignal.subscribe({
            if (it)
                showPurchasedDialog()
        }, lifecycleScope)

        viewModel.closeSignal.subscribe({
            if (it)
                close()
        }, lifecycleScope)

        // The emitted value is not checked; any emission finishes the whole activity rather than
        // only this dialog.
        viewModel.closeWithPurchaseSignal.subscribe({
            closeWithPurchaseSignal()
        }, lifecycleScope)
    }

    /**
     * Opened on the parent fragment manager, so the purchase dialog does not depend on this
     * dialog's own view.
     */
    private fun showPurchasedDialog() {
        purchaseDialogHelper.start(parentFragmentManager)
    }

    private fun clearFocus() {
        view?.findFocus()?.clearFocus()
    }

    private fun close() {
        dismiss()
    }

    private fun closeWithPurchaseSignal() {
        requireActivity().finish()
    }

    /**
     * A null info or type does nothing. CAN_NOT_FIND_TRANSLATION requires param to be set; a null
     * param throws NullPointerException at the !!.
     */
    private fun showToast(toastInformation: WordEditDialogViewModel.ToastInformation?) {
        when(toastInformation?.type) {
            WordEditDialogViewModel.ToastType.EMPTY_WORD_PRECAUTION -> showEmptyWordsPrecaution()
            WordEditDialogViewModel.ToastType.CAN_NOT_FIND_TRANSLATION -> showDialogCanNotFindTranslation(toastInformation.param!!)
            WordEditDialogViewModel.ToastType.NO_INTERNET_CONNECTION -> showDialogNoInternetConnection()
            WordEditDialogViewModel.ToastType.SETUP_AT_LEAST_ONE_FIELD -> showDialogSetupAtLeastOneWordField()
            null -> { }
        }
    }

    private fun createProgressDialog(): SyladexProgressDialog {
        return SyladexProgressDialog.Builder(requireActivity()).build()
    }

    /**
     * Only the given slot's control is changed; an absent slot does nothing.
     */
    private fun disableNativeFields(type: WordSlot) {
        wordControlView[type]?.disableNativeFields()
    }

    /**
     * Setting the field to null lets the next show create a fresh dialog.
     */
    private fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun hideTranslatorButton(translatorType: TranslatorType) {
        when (translatorType) {
            TranslatorType.MULTITRAN -> {
                _textViewMultitran.visibility = View.GONE
            }
            TranslatorType.YANDEX -> {
                _textViewYandex.visibility = View.GONE
            }
            TranslatorType.DEEPL -> {
                _textViewDeepL.visibility = View.GONE
            }
        }
    }

    private fun showDialogCanNotFindTranslation(wordToFind: String) {

        SyladexToast.makeText(requireActivity(), _localizer.getString(R.string.toast_message_can_not_find_translation, wordToFind), Toast.LENGTH_SHORT,
            SeverityType.WARNING).show()
    }

    /**
     * Yes leads to onSaveChangedData and No to onNotSaveChangeData; the view model decides what
     * follows, for example emitting closeSignal.
     */
    private fun showDialogDoYouWantToSaveChanges() {
        SyladexPopupDialog
            .Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_message_do_you_want_to_save_changes))
            .negativeButton()
            .negativeButtonText(_localizer.getString(R.string.dialog_no_button))
            .positiveButtonText(_localizer.getString(R.string.dialog_yes_button))
            .buttonOrientation(DialogButtonOrientationType.HORIZONTAL)
            .makeButtonTextCapital(true)
            .onPositive {
                viewModel.onSaveChangedData()
            }
            .onNegative {
                viewModel.onNotSaveChangeData()
            }
            .show()
    }

    /**
     * The explore button reports to the view model instead of opening the purchase screen here;
     * showPurchaseDialogSignal is the path that opens it in this fragment.
     */
    private fun showDialogForReachingLimitForGoogleImages() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_message_google_images_limit))
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(AndroidHelper.getTypedValue(requireActivity(), R.dimen.popupInfoDialogSize).float)
            .setExploreButtonListener {
                viewModel.onShowPurchaseDialog()
            }
            .build()
            .show()
    }

    /**
     * The restriction text depends on which counter ran out. The !! throws if the provider has no
     * text for that type.
     */
    private fun showDialogForReachingLimitTranslation(timersCounterType: TimersCounterType) {
        val provider = AndroidTimersCounterStringProvider(_localizer)
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(provider.getRestrictionText(timersCounterType)!!)
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(AndroidHelper.getTypedValue(requireActivity(), R.dimen.popupInfoDialogSize).float)
            .setExploreButtonListener {
                viewModel.onShowPurchaseDialog()
            }
            .build()
            .show()
    }

    /**
     * Shown on the parent fragment manager under a fixed tag, the same pattern as the Yandex key
     * dialog below.
     */
    private fun showDialogNeedToAddDeepLTranslatorApiKey() {
        NeedEnterDeepLApiKeyDialog
            .newInstance()
            .show(parentFragmentManager, "NeedEnterDeepLApiKeyDialog")
    }

    private fun showDialogNeedToAddYandexDictionaryApiKey() {
        NeedEnterYandexApiKeyDialog
            .newInstance()
            .show(parentFragmentManager, "NeedEnterYandexApiKeyDialog")
    }

    private fun showDialogNoInternetConnection() {
        SyladexToast.makeText(requireActivity(), _localizer.getString(R.string.toast_message_can_not_get_translation), Toast.LENGTH_SHORT,
            SeverityType.WARNING).show()
    }

    private fun showDialogSetupAtLeastOneWordField() {
        SyladexToast.makeText(requireActivity(), _localizer.getString(R.string.toast_message_both_words_are_empty), Toast.LENGTH_LONG,
            SeverityType.WARNING).show()
    }

    private fun showEmptyWordsPrecaution() {
        SyladexToast.makeText(
            requireContext(),
            _localizer.getString(R.string.toast_message_we_cannot_create_null_word),
            Toast.LENGTH_SHORT,
            SeverityType.WARNING
        ).show()
    }

    /**
     * Idempotent: a second true signal while a dialog is showing creates nothing new.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = createProgressDialog().also { it.show() }
        }
    }

    private fun showTranslatorButton(translatorType: TranslatorType) {
        when (translatorType) {
            TranslatorType.MULTITRAN -> {
                _textViewMultitran.visibility = View.VISIBLE
            }
            TranslatorType.YANDEX -> {
                _textViewYandex.visibility = View.VISIBLE
            }
            TranslatorType.DEEPL -> {
                _textViewDeepL.visibility = View.VISIBLE
            }
        }
    }

    private fun startMultitranTranslationDialog() {
        MultitranTranslationDialogFragment
            .newInstance()
            .show(parentFragmentManager, "MultitranTranslationDialogFragment")
    }

    private fun startYandexTranslationDialog() {
        YandexTranslationDialogFragment
            .newInstance()
            .show(parentFragmentManager, "YandexTranslationDialogFragment")
    }

    /**
     * The result listener is registered on the parent fragment manager before the dialog is shown,
     * so the "google_image_result" result is not missed, and it is tied to this fragment's
     * lifecycle. Only SUCCESS with a non-null, valid URL loads the image; every other outcome
     * shows the no-connection toast. A null bundle throws at the !!.
     */
    private fun startImageGalleryDialog(searchText: String) {
        val dialog = GoogleImageLoaderDialog.newInstance(searchText)

        parentFragmentManager.setFragmentResultListener(
            "google_image_result",
            this
        ) { _, bundle ->
            val result = GoogleImageLoaderDialog.GoogleImageResult.fromBundle(bundle!!)
            if (result.type == GoogleImageLoaderDialog.GoogleImageResult.Type.SUCCESS) {
                val url = result.url
                if (url != null && AndroidHelper.isValidUrl(url))
                    updateBitmapByUrl(url)
                else {
                    showToast(WordEditDialogViewModel.ToastInformation(WordEditDialogViewModel.ToastType.NO_INTERNET_CONNECTION))
                }
            } else {
                showToast(WordEditDialogViewModel.ToastInformation(WordEditDialogViewModel.ToastType.NO_INTERNET_CONNECTION))
            }
        }

        dialog.show(parentFragmentManager, "google_images")
    }

    /**
     * Both the disk cache and the memory cache are skipped, so every pick is downloaded again.
     * fitCenter scales the picture to fit inside 320 by 240 while keeping its proportions, for
     * example 1280 by 960 becomes 320 by 240 and 1000 by 1000 becomes 240 by 240.
     */
    private fun updateBitmapByUrl(url: String) {
        Glide.with(requireActivity())
            .asBitmap()
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .fitCenter()
            .into(object : CustomTarget<Bitmap>(320, 240) {
                // A failed download does not reach the view model; the user sees the no-connection toast.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // showToast calls requireActivity, so the toast is shown only while the
                    // fragment is still added.
                    super.onLoadFailed(errorDrawable)
                    if (isAdded)
                        showToast(WordEditDialogViewModel.ToastInformation(WordEditDialogViewModel.ToastType.NO_INTERNET_CONNECTION))
                }
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The decoded bitmap goes to the view model, which owns turning it into the
                    // stored image.
                    viewModel.onGoogleImage(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // The bitmap is handed over to the view model, nothing to release here.
                }
            })
    }

    private fun updateCategoryName(categoryName: String) {
        _textViewCategoryName.text = categoryName
    }

    private fun updateImage(bytes: ByteArray) {
        _imageControlView.updateImage(bytes)
    }

    /**
     * The language is applied before the fields so the control is set up for that language.
     * Genders are passed with the language's own gender set, which bounds what the gender view
     * offers.
     */
    private fun updateWordField(type: WordSlot, buffer: WordControlChangeableBuffer) {
        wordControlView[type]?.updateLanguage(buffer.language)

        wordControlView[type]?.apply {
            updateField(ControlType.WORD, buffer.word)
            updateField(ControlType.TRANSCRIPTION, buffer.transcription)
            updateField(ControlType.SAMPLE, buffer.sample)
            updateGender(buffer.genders, buffer.language.genders)
        }
    }

    /**
     * Only the positive button reports back, through onAgreementAccepted. Declining or dismissing
     * sends nothing to the view model. The !! throws if the provider has no text for the agreement
     * type.
     */
    private fun askForAgreement(agreementType: AgreementType) {
        val provider = AndroidAgreementTypeStringProvider(_localizer)

        SyladexPopupDialog
            .Builder(requireActivity())
            .content(provider.getAgreementText(agreementType)!!)
            .restrictWidth(AndroidHelper.getTypedValue(requireActivity(), R.dimen.popupImageGalleryDialogSize).float)
            .supportAutoLink(true)
            .smallFont(true)
            .acceptCheckBox(_localizer.getString(R.string.accept_agreement_checkbox))
            .positiveButtonText(_localizer.getString(R.string.dialog_button_continue))
            .negativeButtonText(_localizer.getString(R.string.dialog_decline_button))
            .onPositive {
                // The agreement type is captured from the enclosing call, so the view model learns
                // which agreement was accepted.
                viewModel.onAgreementAccepted(agreementType)
            }
            .show()
    }
}

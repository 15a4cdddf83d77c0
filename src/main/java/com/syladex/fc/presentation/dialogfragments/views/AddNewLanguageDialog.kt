/*
 * Lets the user choose a native language and a learning language and confirm the choice, acting as
 * a thin view over AddNewLanguageViewModel. Clicks go straight to view-model methods, and
 * view-model signals are passed to subscribe with handlers that redraw the two language rows or
 * open follow-up popups about TTS, predefined categories, the language limit, purchase and
 * rewarded ads. A RewardedAdView built in onCreate carries load and show requests from the view
 * model and reports each ad outcome back to it, while one progress dialog field covers ad loading.
 * Views must be found before any listener or observer touches the lateinit fields, and view-model
 * lifecycle calls follow onCreate, onStart and onDestroyView.
 */
package com.syladex.fc.presentation.dialogfragments.views

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseEdgeToEdgeDialogFragment
import com.syladex.fc.domain.config.remote.AdsIdType
import com.syladex.fc.infrastructure.managers.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.core.helpers.SpannableHelper
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.dialogfragments.utils.setBackHandling
import com.syladex.fc.presentation.dialogfragments.view_models.AddNewLanguageViewModel
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog
import com.syladex.fc.presentation.enums.DialogButtonsConfigurationType
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.services.ads.AdsService
import com.syladex.fc.services.ads.views.RewardedAdView
import com.syladex.core.languages.LanguageType
import app.util2.getResourceValue
import flags.FlagResolver

class AddNewLanguageDialog : BaseEdgeToEdgeDialogFragment() {

    /**
     * Resolved from the provider on first access and then reused, so listeners, observers and
     * lifecycle calls all talk to the same view-model instance.
     */
    private val _viewModel: AddNewLanguageViewModel by lazy { _viewModelProvider.addNewLanguageViewModel }

    // Ads
    private val _adsService: AdsService get() = dependencies.services.adsService
    /**
     * Created in onCreate, before any view exists; loadAd and showAd use safe calls, so a request
     * that arrives while this is null does nothing.
     */
    private var _rewardedAdViewer: RewardedAdView? = null
    /**
     * Holds at most one progress dialog; showProgressDialog replaces it and dismissProgressDialog
     * clears it back to null.
     */
    private var _progressDialog: Dialog? = null

    // Main container
    private lateinit var _frameLayoutRoot: FrameLayout

    // close button
    private var _imageViewClose: ImageView? = null

    // Understandable (native)
    private lateinit var _linearLayoutNativeLanguage: ConstraintLayout
    private lateinit var _imageViewUnderstandableLanguageFlag: ImageView
    private lateinit var _textViewNativeLanguage: TextView

    // Want to learn
    private lateinit var _linearLayoutLearningLanguage: ConstraintLayout
    private lateinit var _imageViewWantToLearnFlag: ImageView
    private lateinit var _textViewLearningLanguage: TextView
    private lateinit var _constraintLayoutTtsSupport: ConstraintLayout
    private lateinit var _constraintLayoutPredefinedCategories: ConstraintLayout
    private lateinit var _constraintLayoutWhyTtsHint: ConstraintLayout
    private lateinit var _constraintLayoutWhyNoTtsHint: ConstraintLayout

    // Buttons
    private lateinit var _buttonAddLanguage: GeneralButton

    /**
     * Must run after assignControls because it writes to lateinit views. Only landscape swaps the
     * root background; in portrait the layout's own background stays.
     */
    private fun adjustControls() {
        if (ActivityHelper.isLandscape(context)) {
            _frameLayoutRoot.setBackground(requireContext().getDrawable(R.drawable.normal_dialog_background))
        }

        // Both hints start hidden; onLearningLanguageChanged later shows exactly one of them once
        // language data arrives.
        _constraintLayoutWhyTtsHint.isVisible = false
        _constraintLayoutWhyNoTtsHint.isVisible = false
    }


    /**
     * Fills every lateinit view field. Any listener, observer or adjustment that runs before this
     * throws UninitializedPropertyAccessException.
     */
    private fun assignControls(view: View) {
        _frameLayoutRoot = view.findViewById(R.id.feature_id)
        _imageViewClose = view.findViewById(R.id.ivCloseButton)

        _linearLayoutNativeLanguage = view.findViewById(R.id.constraintlayout_understandable_language)
        _linearLayoutLearningLanguage = view.findViewById(R.id.constraintlayout_want_to_learn_language)

        _buttonAddLanguage = view.findViewById(R.id.button_add_word)

        _imageViewUnderstandableLanguageFlag = view.findViewById(R.id.imageview_understandable_language_flag)
        _imageViewWantToLearnFlag = view.findViewById(R.id.imageview_want_to_learn_flag)

        _textViewNativeLanguage = view.findViewById(R.id.textview_understandable_language)
        _textViewLearningLanguage = view.findViewById(R.id.textview_want_to_learn_language)

        _constraintLayoutTtsSupport = view.findViewById(R.id.constraintlayout_tts_support)
        _constraintLayoutPredefinedCategories = view.findViewById(R.id.constraintlayout_predefined_categories)

        _constraintLayoutWhyTtsHint = view.findViewById(R.id.linearlayout_why_tts)
        _constraintLayoutWhyNoTtsHint = view.findViewById(R.id.linearlayout_why_speach_not_supported)
    }

    /**
     * Each click only forwards to the view model; any state change or dialog comes back through
     * the observers, not from these lambdas.
     */
    private fun assignListeners() {
        _imageViewClose?.setOnClickListener { _viewModel.onCloseButtonPressed() }
        _linearLayoutNativeLanguage.setOnClickListener { _viewModel.onNativeLanguagePressed() }
        _linearLayoutLearningLanguage.setOnClickListener { _viewModel.onLearningLanguagePressed() }
        _constraintLayoutWhyTtsHint.setOnClickListener { _viewModel.onWhyTtsSectionPressed() }
        _constraintLayoutWhyNoTtsHint.setOnClickListener { _viewModel.onWhyNoTtsSectionPressed() }
        _buttonAddLanguage.setOnClickListener { _viewModel.onAddNewLanguagePressed() }
    }

    /**
     * Each view-model signal is paired with a handler; the dialogs opened here call back into the
     * view model from their buttons, closing the loop.
     */
    private fun attachObservers() {
        subscribe(_viewModel.closeSignal, ::close)
        subscribe(_viewModel.languages, ::onLanguagesChanged)

        subscribe(_viewModel.selectNativeLanguage, ::showNativeLanguageSelectionDialog)
        subscribe(_viewModel.selectLearningLanguage, ::showLearningLanguageSelectionDialog)

        // Dialogs
        subscribe(_viewModel.showTtsDialog, ::showTtsDialog)
        subscribe(_viewModel.showNoTtsDialog, ::showNoTtsDialog)
        // Only values whose show flag is true open the dialog; any other emission is ignored.
        subscribe(_viewModel.showDefaultCategoriesForAlreadyExistedLanguagePair) { if (it.show) showDefaultCategoriesForAlreadyExistedLanguagePair(it) }
        subscribe(_viewModel.showDialogDoYouNeedDefaultCategories) { if (it.show) showDialogDoYouNeedDefaultCategories(it) }
        subscribe(_viewModel.showDialogPreDefinedCategoriesAgreement, ::showDialogPreDefinedCategoriesAgreement)
        subscribe(_viewModel.showDialogAskForUserCategoryCreation, ::showNewUserCategoryCreationDialog)
        subscribe(_viewModel.showDialogYouAlreadyHasThisLanguagePair, ::showDialogYouAlreadyHasThisLanguagePair)
        subscribe(_viewModel.showDialogForReachingLanguagesLimit, ::showDialogForReachingLanguagesLimit)

        // Purchase
        subscribe(_viewModel.showPurchaseDialog, ::showPurchaseDialog)

        // Ads
        subscribe(_viewModel.showDialogOptInRewardAllowed, ::showDialogOptInRewardAllowed)
        subscribe(_viewModel.loadAd, ::loadAd)
        subscribe(_viewModel.showAd, ::showAd)
        // One signal drives both directions, so the progress dialog appears and disappears in step
        // with the value's visible and hidden states.
        subscribe(_viewModel.showAdsLoadingProgress) {
            it.runIfVisible { showProgressDialog() }
            it.runIfHidden { dismissProgressDialog() }
        }
    }

    /**
     * Reached from closeSignal; the view model decides when the dialog closes.
     */
    internal fun close() = this.dismiss()

    /**
     * Maps the four ad callbacks onto the view model: a finished ad reports whether the reward was
     * earned, a load reports readiness, and both error paths log and then call adFailedToLoad, so
     * the view model sees a single failure signal.
     */
    private fun createRewardedAdViewer(): RewardedAdView {
        return RewardedAdView(_adsService.getAdId(AdsIdType.ImportCategoriesRewarded), _log, object : RewardedAdView.Listener {
            override fun onAdShowed(earnedReward: Boolean) {
                _viewModel.onAdShowed(earnedReward)
            }

            override fun onError(errorText: CharSequence, ex: Exception) {
                _log.error(errorText.toString(), ex)
                _viewModel.adFailedToLoad()
            }

            // LoadAdError carries no exception, so a new Exception is built from its message to
            // give the log call one.
            override fun onFailedToLoad(loadAdError: LoadAdError) {
                _log.error(loadAdError.message, Exception(loadAdError.message))
                _viewModel.adFailedToLoad()
            }

            override fun onLoaded(rewardedAd: RewardedAd) {
                _viewModel.adLoaded()
            }
        })
    }

    private fun dismissProgressDialog() {
        _progressDialog?.dismiss()
        _progressDialog = null
    }

    /**
     * Falls back to the explanatory name of the native language when no learning language is
     * defined yet; otherwise it shows the learning language's original name.
     */
    private fun getLearningLanguageName(languages: AddNewLanguageViewModel.LanguageInformation): CharSequence {
        return when (languages.wantToLearn.isUndefined()) {
            true -> languageHelper.getExplanatoryLanguageName(languages.understandable, false)
            else -> languages.wantToLearn.originalName
        }
    }

    /**
     * The activity is needed by the ad viewer to load; requireActivity throws if the fragment is
     * detached when the signal arrives.
     */
    internal fun loadAd() {
        _rewardedAdViewer?.load(requireActivity())
    }

    /**
     * One language update refreshes both rows, native first and then learning.
     */
    internal fun onLanguagesChanged(languages: AddNewLanguageViewModel.LanguageInformation) {
        onNativeLanguageChanged(languages)
        onLearningLanguageChanged(languages)
    }

    private fun onLearningLanguageChanged(languages: AddNewLanguageViewModel.LanguageInformation) {
        val wantToLearnLanguageName = getLearningLanguageName(languages)
        _textViewLearningLanguage.text = wantToLearnLanguageName

        // Both badges follow their flags directly, so a language with no predefined categories
        // hides that section instead of leaving stale content.
        _constraintLayoutTtsSupport.isVisible = languages.wantToLearnTtsSupported
        _constraintLayoutPredefinedCategories.isVisible = languages.wantToLearnPredefinedCategoriesExisted

        // Keeps the two hints mutually exclusive: TTS support shows the why-TTS hint, and no
        // support shows the why-no-TTS hint, so exactly one is visible after any update.
        if (languages.wantToLearnTtsSupported) {
            _constraintLayoutWhyTtsHint.isVisible = true
            _constraintLayoutWhyNoTtsHint.isVisible = false
        } else {
            _constraintLayoutWhyTtsHint.isVisible = false
            _constraintLayoutWhyNoTtsHint.isVisible = true
        }

        // Mirrors getLearningLanguageName: with no learning language chosen, the learning row
        // shows the native language's flag, so both rows show the same flag until a choice is
        // made.
        val wantToLearnLanguageCode = if (languages.wantToLearn.isUndefined()) languages.understandable.code else languages.wantToLearn.code
        val supportedLanguage = LanguageType.fromCode(wantToLearnLanguageCode)

        // Both the resolver instance and the LanguageType lookup must be non-null, or this throws
        // NullPointerException. A language without a flag resource only hides the image.
        FlagResolver.getInstance()!!.getFlagResource(supportedLanguage!!)?.let { flagRes ->
            _imageViewWantToLearnFlag.isVisible = true
            _imageViewWantToLearnFlag.setImageResource(flagRes)
        } ?: run {
            _imageViewWantToLearnFlag.isVisible = false
        }
    }

    /**
     * Sets the native row's text from its original name, then resolves its flag the same way the
     * learning row does.
     */
    private fun onNativeLanguageChanged(languages: AddNewLanguageViewModel.LanguageInformation) {
        _textViewNativeLanguage.text = languages.understandable.originalName

        val supportedLanguage = LanguageType.fromCode(languages.understandable.code)
        // Same rule as the learning flag: the code must map to a LanguageType value, and a missing
        // flag hides the image.
        FlagResolver.getInstance()!!.getFlagResource(supportedLanguage!!)?.let { flagRes ->
            _imageViewUnderstandableLanguageFlag.isVisible = true
            _imageViewUnderstandableLanguageFlag.setImageResource(flagRes)
        } ?: run {
            _imageViewUnderstandableLanguageFlag.isVisible = false
        }
    }

    /**
     * Shows an ad only if the viewer exists; the result comes back through the listener built in
     * createRewardedAdViewer.
     */
    internal fun showAd() {
        _rewardedAdViewer?.show(requireActivity())
    }

    private fun showDefaultCategoriesForAlreadyExistedLanguagePair(data: AddNewLanguageViewModel.ShowDialogData) {
        val agreementTextIntroductory = _localizer.getString(R.string.accept_agreement_checkbox)
        val agreementTextLinkText = _localizer.getString(R.string.accept_agreement_checkbox_link_text)
        val fullText = SpannableStringBuilder().apply {
            append(agreementTextIntroductory)
            append(" (")
            // The link string must be non-null, or the !! throws before the popup is built.
            append(SpannableHelper.clickableText(agreementTextLinkText!!) {
                _viewModel.onReadAgreementLinkPressed()
            })
            append(")")
        }

        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_do_you_want_recreate_default_categories))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_download_button))
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .setCancelable(true)
            .let {
                // Adds the clickable agreement checkbox only when the data asks for it; otherwise
                // the builder passes through unchanged and the popup has no checkbox.
                if (data.showAcceptAgreementCheckbox) it.supportCheckBoxAutoLink(true).acceptCheckBox(fullText)
                else it
            }
            .onPositive { _viewModel.onDownloadDefaultCategoriesOkPressed() }
            .onNegative { _viewModel.onDownloadDefaultCategoriesCancelPressed() }
            .build()
            .show()
    }

    /**
     * Same agreement-line construction as the already-existing-pair popup, but with a vertical
     * button layout, a skip button and its own view-model callbacks.
     */
    private fun showDialogDoYouNeedDefaultCategories(data: AddNewLanguageViewModel.ShowDialogData) {
        val agreementTextIntroductory = _localizer.getString(R.string.accept_agreement_checkbox)
        val agreementTextLinkText = _localizer.getString(R.string.accept_agreement_checkbox_link_text)
        val fullText = SpannableStringBuilder().apply {
            append(agreementTextIntroductory)
            append(" (")
            // Append the clickable link part
            append(SpannableHelper.clickableText(agreementTextLinkText!!) {
                _viewModel.onReadAgreementLinkPressed()
            })
            append(")")
        }

        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_do_you_need_default_categories))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float)
            .setButtonConfiguration(DialogButtonsConfigurationType.VERTICAL_WITH_TERTIARY)
            .positiveButtonText(_localizer.getString(R.string.dialog_download_button))
            .negativeButtonText(_localizer.getString(R.string.dialog_skip_button))
            .setCancelable(true)
            .let {
                if (data.showAcceptAgreementCheckbox) it.supportCheckBoxAutoLink(true).acceptCheckBox(fullText)
                else it
            }
            .onPositive { _viewModel.onDoYouNeedDefaultCategoriesOkPressed() }
            .onNegative { _viewModel.onDoYouNeedDefaultCategoriesCancelPressed() }
            .build()
            .show()
    }


    /**
     * The explore button only reports to the view model, which decides what comes next; the dialog
     * itself starts no purchase.
     */
    internal fun showDialogForReachingLanguagesLimit() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_message_new_languages_limit))
            .changePremiumImage(R.drawable.premium_feature_more_languages)
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .supportAutoLink(true)
            .setExploreButtonListener {
                _viewModel.onAskForPurchase()
            }
            .build()
            .show()
    }

    /**
     * Only the positive button is wired, so choosing not now makes no view-model call.
     */
    internal fun showDialogOptInRewardAllowed() {
        SyladexPopupDialog.Builder(requireActivity())
            .title(_localizer.getStringFromHtml(R.string.dialog_message_opt_in_rewards_ads_title))
            .content(_localizer.getStringFromHtml(R.string.dialog_message_opt_in_rewards_ads_allowing))
            .setButtonConfiguration(DialogButtonsConfigurationType.VERTICAL_WITH_TERTIARY)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_button_watch))
            .negativeButtonText(_localizer.getString(R.string.dialog_not_now_button))
            .onPositive { _viewModel.onOptInRewardAllowed() }
            .show()
    }

    /**
     * getAgreementText must return non-null for this agreement type or the !! throws. The positive
     * handler is empty, so no view-model call follows.
     */
    internal fun showDialogPreDefinedCategoriesAgreement() {
        val agreementTextProvider = AndroidAgreementTypeStringProvider(_localizer)
        SyladexPopupDialog.Builder(requireActivity())
            .content(agreementTextProvider.getAgreementText(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT)!!)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.fragmentPopupDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .setCancelable(true)
            .smallFont(true)
            .onPositive {}
            .show()
    }

    /**
     * A plain notice with a single OK button and no listener, so nothing is reported back.
     */
    internal fun showDialogYouAlreadyHasThisLanguagePair() {
        OneButtonDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_add_categories_pair_already_exist))
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .build()
            .show()
    }

    /**
     * Opened on the activity's fragment manager rather than this dialog's child manager; the mode
     * value is the only difference from the native-language picker below.
     */
    internal fun showLearningLanguageSelectionDialog() {
        LanguageSelectionDialog.show(
            requireActivity().supportFragmentManager,
            LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION,
        )
    }

    internal fun showNativeLanguageSelectionDialog() {
        LanguageSelectionDialog.show(
            requireActivity().supportFragmentManager,
            LanguageSelectionMode.LANGUAGE,
        )
    }


    /**
     * Offers to create a user category; the create and cancel buttons go to separate view-model
     * callbacks.
     */
    internal fun showNewUserCategoryCreationDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_user_category_creation_after_skipping_predefined))
            .neverShowCheckBox(false)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.investPopupDialogSize).float)
            .setCancelable(true)
            .positiveButtonText(_localizer.getString(R.string.dialog_button_create))
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .onPositive { _viewModel.onShowNewUserCategoryCreationDialogOkPressed() }
            .onNegative { _viewModel.onShowNewUserCategoryCreationDialogCancelPressed() }
            .show()
    }

    /**
     * Joins one line per TTS package with "<br>" so that, once passed through getStringFromHtml,
     * each package appears on its own line. Packages A and B give "lineA<br>lineB"; an empty
     * package list gives an empty string. The empty listener means dismissing reports nothing
     * back.
     */
    internal fun showNoTtsDialog(information: AddNewLanguageViewModel.TtsSupportInformation) {
        val ttsLanguageModulesInfo = information.ttsPackages.joinToString(separator = "<br>") {
            _localizer.getString(R.string.dialog_tts_not_supported_installed_modules_text, it, information.language.originalName)
        }

        OneButtonDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_tts_support_text, ttsLanguageModulesInfo, information.language.originalName))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float)
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .setListener(object : OneButtonDialog.Listener {
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {}
            })
            .show()
    }

    /**
     * Dismisses any earlier progress dialog first, so a repeated visible signal replaces the
     * dialog instead of stacking a second one and losing the reference to the first.
     */
    private fun showProgressDialog() {
        dismissProgressDialog()

        _progressDialog = SyladexProgressDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.progress_dialog_ads_loading))
            .build()
        // Not cancelable, so only a hidden signal from the view model removes it.
        _progressDialog?.setCancelable(false)
        _progressDialog?.show()
    }

    /**
     * Uses the parent fragment manager, not this dialog's child manager.
     */
    internal fun showPurchaseDialog() {
        purchaseDialogManager
            .start(parentFragmentManager)
    }

    /**
     * Same layout as showNoTtsDialog; only the per-package string resource differs.
     */
    internal fun showTtsDialog(information: AddNewLanguageViewModel.TtsSupportInformation) {
        val ttsLanguageModulesInfo = information.ttsPackages.joinToString(separator = "<br>") {
            _localizer.getString(R.string.bullet_pointed_list_text, it, information.language.originalName)
        }

        OneButtonDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_tts_support_text, ttsLanguageModulesInfo, information.language.originalName))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float)
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .setListener(object : OneButtonDialog.Listener {
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {}
            })
            .show()
    }

    companion object {
        const val TAG = "AddNewLanguageDialog"

        /**
         * TAG is passed as the fragment tag.
         */
        fun show(fragmentManager: FragmentManager) {
            AddNewLanguageDialog().show(fragmentManager, TAG)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here instead of in onViewCreated, so the viewer exists for the whole fragment
        // lifetime rather than per view.
        _rewardedAdViewer = createRewardedAdViewer()
    }


    /**
     * Back presses go to onBackButtonPressed through setBackHandling, and the fragment is made
     * non-cancelable, so closing is left to the view model's close signal.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), theme).also { dialog ->
            dialog.setBackHandling { _viewModel.onBackButtonPressed() }
            // A window feature must be requested before content is set, which is why this happens
            // while the dialog is being created.
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            // A zero color int is fully transparent, so only the layout's own background is seen.
            dialog.window?.let { it.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0)) }
            setCancelable(false)
        }
    }

    /**
     * Inflates without attaching; the container only supplies layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_create_template_databases, container, false)
    }

    /**
     * The progress dialog is dismissed before the view is destroyed so it does not stay on screen,
     * and the view model is told last, after the view has been torn down.
     */
    override fun onDestroyView() {
        dismissProgressDialog()
        super.onDestroyView()
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The view model is notified after the base class has started the fragment.
        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        assignControls(view)
        assignListeners()
        // Runs before attachObservers, so hiding both hints cannot overwrite the visibility that
        // onLanguagesChanged sets.
        adjustControls()
        attachObservers()
        // Called last, after every observer has been attached, so any signal the view model emits
        // at creation already has a handler.
        _viewModel.onCreate()
    }
}

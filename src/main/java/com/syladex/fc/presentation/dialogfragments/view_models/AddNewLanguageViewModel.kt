/*
 * Drives a dialog for adding a new language pair: it tracks the native ("understandable") and
 * learning languages and publishes their combined state through languages, and it turns the view's
 * button presses into signals that open further dialogs. onInit loads the stored pairs and the
 * current native language, then subscribes to native-language changes, language-picker results and
 * purchase results. An add request passes a language-limit check, may go through an opt-in
 * rewarded ad (onOptInRewardAllowed, then loadAd, then adLoaded or adFailedToLoad, then showAd,
 * then onAdShowed), and ends in addNewLanguage, which picks the follow-up dialog. Whenever both
 * sides hold the same language, the learning side is replaced by EXPL before any lookup or pair
 * creation.
 */
package com.syladex.fc.presentation.dialogfragments.view_models

import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import app.tts.TtsManager
import app.util2.Logger
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.LanguageModel
import com.syladex.fc.data.models.MainModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.data.models.TemplateDatabaseModel
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.presentation.mediators.LanguageSelectionMediator
import com.syladex.fc.services.ads.AdsService
import com.syladex.fc.services.billing.VersionRestrictionsService
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import kotlinx.coroutines.CoroutineScope

class AddNewLanguageViewModel(
    private val _mainModel: MainModel,
    private val _languageModel: LanguageModel,
    private val _templateDatabaseModel: TemplateDatabaseModel,
    private val _databaseModel: DatabaseModel,
    private val _purchasedDialogModel: PurchaseDialogModel,
    private val _versionRestrictionService: VersionRestrictionsService,
    private val _agreementManager: AgreementManager,
    private val _ttsService: TtsManager,
    private val _adsService: AdsService,
    private val _languageSelectionMediator: LanguageSelectionMediator,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Set by adLoaded and cleared when a new load starts, when loading fails and in onReset.
     */
    private var _adLoaded: Boolean = false
    /**
     * Once true, onAddNewLanguagePressed skips the opt-in dialog until adFailedToLoad or onReset
     * clears it again.
     */
    private var _earnedReward: Boolean = false

    /**
     * Copy of the database's pairs taken once in onInit; getLanguageInformation checks against
     * this copy, while getPairAlreadyExist reads the database each time.
     */
    private val _existedLanguagePairs: MutableList<LanguagePair> = ArrayList()
    private var _understandableLanguage: Language = Language.ENG
    private var _wantToLearnLanguage: Language = Language.SPA
    /**
     * The side the open language picker is for; the picker-result subscription reads it and sets
     * it back to null.
     */
    private var _languageSelectionStarted: LanguageMeaningType? = null

    val closeSignal: SimpleSignalProperty = SimpleSignalProperty(scope)

    /**
     * Property initializers run in declaration order, so this starts as ENG/SPA with TTS shown as
     * supported, until onInit publishes real values.
     */
    val languages: ReplayedLiveProperty<LanguageInformation> = ReplayedLiveProperty(
        scope,
        LanguageInformation(
            _understandableLanguage,
            _wantToLearnLanguage,
            true,
            false,
            false
        )
    )

    val selectNativeLanguage: SimpleSignalProperty = SimpleSignalProperty(scope)
    val selectLearningLanguage: SimpleSignalProperty = SimpleSignalProperty(scope)

    /**
     * Both TTS payloads carry the stored learning language and the package names of the available
     * TTS engines.
     */
    val showNoTtsDialog = SignalProperty<TtsSupportInformation>(scope)
    val showTtsDialog = SignalProperty<TtsSupportInformation>(scope)
    val showDefaultCategoriesForAlreadyExistedLanguagePair = SignalProperty<ShowDialogData>(scope)
    val showDialogDoYouNeedDefaultCategories = SignalProperty<ShowDialogData>(scope)
    val showDialogAskForUserCategoryCreation: SimpleSignalProperty = SimpleSignalProperty(scope)
    val showDialogPreDefinedCategoriesAgreement: SimpleSignalProperty = SimpleSignalProperty(scope)
    val showDialogForReachingLanguagesLimit: SimpleSignalProperty = SimpleSignalProperty(scope)
    val showDialogYouAlreadyHasThisLanguagePair: SimpleSignalProperty = SimpleSignalProperty(scope)
    val showPurchaseDialog: SimpleSignalProperty = SimpleSignalProperty(scope)
    val showDialogOptInRewardAllowed: SimpleSignalProperty = SimpleSignalProperty(scope)
    val loadAd: SimpleSignalProperty = SimpleSignalProperty(scope)
    val showAd: SimpleSignalProperty = SimpleSignalProperty(scope)
    val showAdsLoadingProgress: VisibleState = VisibleState(scope)

    /**
     * Picks the follow-up dialog. If the limit is reached and the pair is new, the limit dialog is
     * shown. If templates exist, an existing pair gets the download dialog and a new pair the
     * "default categories" dialog, and both show the agreement checkbox only while that agreement
     * is unaccepted. Without templates, a new pair asks for user category creation and an existing
     * pair gets the "already has" dialog.
     */
    private fun addNewLanguage() {
        val wantToLearnLanguage = getRealLearningLanguage()
        val understandableLanguage = _understandableLanguage

        // Checked again here because the ad callbacks also end in this method; a pair that already
        // exists never counts against the limit.
        if (!_versionRestrictionService.canAddNewLanguage() && !getPairAlreadyExist()) {
            showDialogForReachingLanguagesLimit.signal()
            return
        }

        // The learning side is the real one, so with ENG chosen on both sides the lookup uses ENG
        // and EXPL.
        if (_templateDatabaseModel.containLanguages(wantToLearnLanguage, understandableLanguage)) {
            val dialogData = ShowDialogData(
                true,
                showAcceptAgreementCheckbox = !_agreementManager.isAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT)
            )

            if (getPairAlreadyExist()) {
                showDefaultCategoriesForAlreadyExistedLanguagePair.signal(dialogData)
            } else {
                showDialogDoYouNeedDefaultCategories.signal(dialogData)
            }
        } else {
            if (!getPairAlreadyExist()) {
                showDialogAskForUserCategoryCreation.signal()
            } else {
                showDialogYouAlreadyHasThisLanguagePair.signal()
            }
        }
    }

    /**
     * Asks the view to load an ad only when ads should be shown and consent lets ads be requested;
     * otherwise the language is added at once.
     */
    private fun checkAd() {
        var adShown: Boolean = false

        if (_adsService.shouldWeShowAds() && _adsService.getConsentManager().canRequestAds) {
            _adsService.prepareForAdsShowing {
                adShown = true
                checkAdContinue()
            }
        }

        // addNewLanguage runs here unless the preparation callback has already set adShown by this
        // point.
        if (!adShown) {
            addNewLanguage()
        }
    }

    /**
     * Clears the load flag and shows progress before asking the view to load; the view answers
     * with adLoaded or adFailedToLoad.
     */
    private fun checkAdContinue() {
        _adLoaded = false
        showAdsLoadingProgress.show()
        loadAd.signal()
    }

    private fun getExistedLanguagePairs(): List<LanguagePair> {
        val languagePairs = _databaseModel.database.languagePairs
        val list = ArrayList<LanguagePair>(languagePairs.size)
        for (item in languagePairs) {
            // The cast throws ClassCastException if a stored item is not a LanguagePair2.
            list.add(item as LanguagePair)
        }
        return list
    }

    private fun getLanguageInformation(understandable: Language, wantToLearn: Language): LanguageInformation {
        // Without current TTS settings the learning language counts as unsupported.
        var wantToLearnTtsSupported: Boolean = _ttsService.currentSettings?.isLanguageSupported(wantToLearn) ?: false
        val wantToLearnPredefinedCategoriesExisted = _templateDatabaseModel.containLanguages(understandable, wantToLearn)
        // Uses the real learning language, so choosing the same language twice matches a stored
        // EXPL pair.
        val languagePairExist = _existedLanguagePairs.find { it.containsBoth(understandable, getRealLearningLanguage(wantToLearn)) } != null
        return LanguageInformation(
            understandable,
            wantToLearn,
            wantToLearnTtsSupported,
            wantToLearnPredefinedCategoriesExisted,
            languagePairExist
        )
    }

    /**
     * Reads the database directly, so pairs added after onInit are counted too.
     */
    private fun getPairAlreadyExist(): Boolean {
        val native = _understandableLanguage
        val learning = getRealLearningLanguage()
        val existedLanguagePairs = _databaseModel.database.languagePairs
        return existedLanguagePairs.find { (it as LanguagePair).containsBoth(native, learning) } != null
    }

    private fun getRealLearningLanguage(): Language {
        return getRealLearningLanguage(_wantToLearnLanguage)
    }

    // The same language on both sides means an explanatory pair.
    private fun getRealLearningLanguage(learningLanguage: Language): Language {
        // Compared by code; for example, ENG on both sides returns EXPL.
        if (_understandableLanguage.code == learningLanguage.code) {
            return Language.EXPL
        }

        return learningLanguage
    }

    /**
     * One entry per available engine, in the order the TTS manager lists them.
     */
    private fun getTtsPackages(): List<String> {
        val availableEngines = _ttsService.availableEngines
        val packages = ArrayList<String>(availableEngines.size)
        for (engine in availableEngines) {
            packages.add(engine.packageName.toString())
        }

        return packages
    }

    /**
     * Closes the dialog first, then asks the main model to load templates for the native language
     * and the real learning language.
     */
    private fun loadNewPredefinedCategories() {
        closeSignal.signal()
        _mainModel.loadNewPredefinedCategories.signal(
            MainModel.PredefinedCategoriesInformation(
                _understandableLanguage,
                getRealLearningLanguage()
            )
        )
    }

    /**
     * Called after every change to either language, so the view always sees the lookups for the
     * current pair.
     */
    private fun updateLanguageInformation() {
        languages.value = getLanguageInformation(_understandableLanguage, getRealLearningLanguage())
    }

    /**
     * A failed load still adds the language, with no ad shown and both ad flags cleared.
     */
    fun adFailedToLoad() {
        showAdsLoadingProgress.hide()
        _adLoaded = false
        _earnedReward = false
        addNewLanguage()
    }

    /**
     * The view is expected to display the ad on showAd and then report back through onAdShowed.
     */
    fun adLoaded() {
        showAdsLoadingProgress.hide()
        _adLoaded = true
        showAd.signal()
    }

    /**
     * Without a reward nothing proceeds; the dialog stays open and the next add press offers the
     * opt-in again.
     */
    fun onAdShowed(earnedReward: Boolean) {
        _earnedReward = earnedReward
        if (_earnedReward) {
            addNewLanguage()
        }
    }

    fun onAddNewLanguagePressed() {
        // Runs before the ad offer, so a user at the limit is not asked to watch an ad.
        if (!_versionRestrictionService.canAddNewLanguage() && !getPairAlreadyExist()) {
            showDialogForReachingLanguagesLimit.signal()
            return
        }

        if (_adsService.shouldWeShowAds() && !_earnedReward) {
            showDialogOptInRewardAllowed.signal()
        } else {
            addNewLanguage()
        }
    }

    fun onAskForPurchase() {
        showPurchaseDialog.signal()
    }

    fun onBackButtonPressed() {
        closeSignal.signal()
    }

    fun onCloseButtonPressed() {
        closeSignal.signal()
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onDoYouNeedDefaultCategoriesCancelPressed() {
        showDialogAskForUserCategoryCreation.signal()
    }

    fun onDoYouNeedDefaultCategoriesOkPressed() {
        // Accepting records the agreement, so later dialogs hide the checkbox.
        _agreementManager.setAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT, true)
        loadNewPredefinedCategories()
    }

    fun onDownloadDefaultCategoriesCancelPressed() {
        // Sends show = false so the view hides this dialog.
        showDefaultCategoriesForAlreadyExistedLanguagePair.signal(ShowDialogData(false, false))
    }

    fun onDownloadDefaultCategoriesOkPressed() {
        _agreementManager.setAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT, true)
        loadNewPredefinedCategories()
    }

    override fun onInit() {
        // Fills the pair snapshot used by getLanguageInformation before the first update.
        _existedLanguagePairs.addAll(getExistedLanguagePairs())
        _understandableLanguage = _languageModel.nativeLanguage.value
        // Defaults the learning language to ENG, or to SPA when the native language is ENG, so the
        // sides differ at first; for example, native SPA gives learning ENG.
        _wantToLearnLanguage = if (_languageModel.nativeLanguage.value == Language.ENG) Language.SPA else Language.ENG
        updateLanguageInformation()

        subscribe(_languageModel.nativeLanguage) { language ->
            _understandableLanguage = language
            updateLanguageInformation()
        }
        // A picker result goes to the side recorded at press time; with nothing recorded (null) it
        // is ignored, and clearing afterwards makes later results without a new press ignored too.
        subscribe(_languageSelectionMediator.onLanguageSelection) { languageSelectionInfo ->
            when(_languageSelectionStarted) {
                LanguageMeaningType.UNDERSTANDABLE -> {
                    _understandableLanguage = languageSelectionInfo.language
                    updateLanguageInformation()
                }
                LanguageMeaningType.WANT_TO_LEARN -> {
                    _wantToLearnLanguage = languageSelectionInfo.language
                    updateLanguageInformation()
                }
                null -> { }
            }

            _languageSelectionStarted = null
        }
        // Any purchase type other than FREE closes the dialog.
        subscribe(_purchasedDialogModel.purchaseSignalType) {
            if (it != PurchaseDurationType.FREE) {
                closeSignal.signal()
            }
        }
    }

    fun onLearningLanguagePressed() {
        // Records the side before signalling, so the picker result from the mediator lands on the
        // learning language.
        _languageSelectionStarted = LanguageMeaningType.WANT_TO_LEARN
        selectLearningLanguage.signal()
    }

    fun onNativeLanguagePressed() {
        // Same as onLearningLanguagePressed, but for the native side.
        _languageSelectionStarted = LanguageMeaningType.UNDERSTANDABLE
        selectNativeLanguage.signal()
    }

    fun onOptInRewardAllowed() {
        checkAd()
    }

    fun onReadAgreementLinkPressed() {
        showDialogPreDefinedCategoriesAgreement.signal()
    }

    /**
     * Clearing the reward here means reopening the dialog needs a new ad reward before adding.
     */
    override fun onReset() {
        _adLoaded = false
        _earnedReward = false
    }

    fun onShowNewUserCategoryCreationDialogCancelPressed() {
        // Hides the default-categories dialog when the user declines to create a category.
        showDialogDoYouNeedDefaultCategories.signal(ShowDialogData(false, false))
    }

    fun onShowNewUserCategoryCreationDialogOkPressed() {
        // Hides the default-categories dialog, hands the main model a new pair built from the
        // native language and the real learning language, then closes.
        showDialogDoYouNeedDefaultCategories.signal(ShowDialogData(false, false))

        val languagePair = LanguagePair()
        languagePair.setLanguages(_understandableLanguage, getRealLearningLanguage())
        _mainModel.addNewUserCategorySignal.signal(languagePair)

        closeSignal.signal()
    }

    fun onStart() {

    }

    fun onWhyNoTtsSectionPressed() {
        // Takes the stored learning language, not the EXPL replacement.
        showNoTtsDialog.signal(TtsSupportInformation(_wantToLearnLanguage, getTtsPackages()))
    }

    fun onWhyTtsSectionPressed() {
        showTtsDialog.signal(TtsSupportInformation(_wantToLearnLanguage, getTtsPackages()))
    }

    /**
     * Which side an open language picker will set.
     */
    enum class LanguageMeaningType {
        UNDERSTANDABLE, WANT_TO_LEARN
    }

    /**
     * State the view renders: both languages, TTS support for the learning one, template
     * availability and whether the pair exists.
     */
    data class LanguageInformation (
        val understandable: Language,
        val wantToLearn: Language,
        val wantToLearnTtsSupported: Boolean,
        val wantToLearnPredefinedCategoriesExisted: Boolean,
        val languagePairExist: Boolean
    ) {}

    /**
     * show = false asks the view to hide the dialog; the checkbox flag defaults to hidden.
     */
    data class ShowDialogData(
        val show: Boolean,
        val showAcceptAgreementCheckbox: Boolean = false
    ) {}

    data class TtsSupportInformation(
        val language: Language,
        val ttsPackages: List<String>,
    ) {}

}

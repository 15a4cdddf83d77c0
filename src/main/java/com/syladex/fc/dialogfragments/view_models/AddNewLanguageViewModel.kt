/*
 * A view model for a dialog where the user picks an understandable language and a language to
 * learn, then adds that pair. It keeps the two picked languages in private fields and recomputes
 * `languages` whenever either one changes. It asks the view to open dialogs only by emitting
 * signal properties. A press of the add button first checks the language limit, then may ask the
 * user to opt in to a rewarded ad; the view reports the ad result back through the ad callbacks.
 * After that, `addNewLanguage` chooses between offering predefined categories and offering a
 * user-made category. `onInit` must run first, because it loads the current pairs, sets the
 * starting languages and wires up the subscriptions.
 */
package com.syladex.fc.dialogfragments.view_models

import P2.TtsService

import W4.ParentScope

import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.billing.VersionRestrictionsService
import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.dialogfragments.mediators.LanguageSelectionInfo
import com.syladex.fc.dialogfragments.mediators.LanguageSelectionMediator
import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.services.ads.AdsService
import com.syladex.fc.main.models.MainModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.models.TemplateDatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty

import app.util2.Logger
import z2.Language
import z2.LanguagePair

class AddNewLanguageViewModel(
    private val _mainModel: MainModel,
    private val _languageModel: LanguageModel,
    private val _templateDatabaseModel: TemplateDatabaseModel,
    private val _databaseModel: DatabaseModel,
    private val _purchasedDialogModel: PurchaseDialogModel,
    private val _versionRestrictionService: VersionRestrictionsService,
    private val _agreementManager: AgreementManager,
    private val _ttsService: TtsService,
    private val _adsService: AdsService,
    private val _languageSelectionMediator: LanguageSelectionMediator,
    private val _log: Logger,
    parentCoroutineScope: ParentScope
) : ViewModel(parentCoroutineScope) {
    /**
     * Records which language picker the user opened, so that the one shared selection event from
     * the mediator is applied to the right language.
     */
    enum class LanguageMeaningType {
        UNDERSTANDABLE,
        WANT_TO_LEARN
    }

    /**
     * Snapshot pushed to the view; `wantToLearn` holds the already substituted learning language,
     * so it can be EXPL when both sides are the same.
     */
    data class LanguageInformation(
        val understandable: Language,
        val wantToLearn: Language,
        val wantToLearnTtsSupported: Boolean,
        val wantToLearnPredefinedCategoriesExisted: Boolean,
        val languagePairExist: Boolean
    )

    /**
     * `show` false is what the cancel handlers send to hide a dialog;
     * `showAcceptAgreementCheckbox` is true while the predefined-categories agreement is not yet
     * accepted.
     */
    data class ShowDialogData(val show: Boolean, val showAcceptAgreementCheckbox: Boolean = false)
    data class TtsSupportInformation(val language: Language, val ttsPackages: List<String>)

    /**
     * Filled only in `onInit`, so `languagePairExist` in `languages` reflects the pairs present at
     * that time, whereas `getPairAlreadyExist` reads the database on each call.
     */
    private val _existedLanguagePairs = mutableListOf<LanguagePair>()
    private var _adLoaded = false
    /**
     * Once true, later add presses skip the opt-in dialog until `onReset` clears it.
     */
    private var _earnedReward = false

    val closeSignal: SimpleSignalProperty = SimpleSignalProperty(_scope)
    /**
     * Null while no picker is open; set back to null after every selection event, so each pick
     * applies once.
     */
    private var _languageSelectionStarted: LanguageMeaningType? = null
    private var _understandableLanguage: Language = Language.ENG
    private var _wantToLearnLanguage: Language = Language.SPA

    /**
     * Until `onInit` recomputes it, this holds placeholder flags: TTS supported, no predefined
     * categories, pair absent.
     */
    val languages: ReplayedLiveProperty<LanguageInformation> =
        ReplayedLiveProperty<LanguageInformation>(
            _scope,
            LanguageInformation(_understandableLanguage, _wantToLearnLanguage, true, false, false)
        )
    val selectNativeLanguage: SimpleSignalProperty = SimpleSignalProperty(_scope)
    val selectLearningLanguage: SimpleSignalProperty = SimpleSignalProperty(_scope)
    val showNoTtsDialog: SignalProperty<TtsSupportInformation> =
        SignalProperty<TtsSupportInformation>(_scope)
    val showTtsDialog: SignalProperty<TtsSupportInformation> =
        SignalProperty<TtsSupportInformation>(_scope)
    val showDefaultCategoriesForAlreadyExistedLanguagePair: SignalProperty<ShowDialogData> =
        SignalProperty<ShowDialogData>(_scope)
    val showDialogDoYouNeedDefaultCategories: SignalProperty<ShowDialogData> =
        SignalProperty<ShowDialogData>(_scope)
    val showDialogAskForUserCategoryCreation: SimpleSignalProperty =
        SimpleSignalProperty(_scope)
    val showDialogPreDefinedCategoriesAgreement: SimpleSignalProperty =
        SimpleSignalProperty(_scope)
    val showDialogForReachingLanguagesLimit: SimpleSignalProperty =
        SimpleSignalProperty(_scope)
    val showDialogYouAlreadyHasThisLanguagePair: SimpleSignalProperty =
        SimpleSignalProperty(_scope)
    val showPurchaseDialog: SimpleSignalProperty =
        SimpleSignalProperty(_scope)
    val showDialogOptInRewardAllowed: SimpleSignalProperty =
        SimpleSignalProperty(_scope)
    val loadAd: SimpleSignalProperty = SimpleSignalProperty(_scope)
    val showAd: SimpleSignalProperty = SimpleSignalProperty(_scope)
    /**
     * True while an ad is loading; `checkAd` will not start another load while it is set.
     */
    val showProgress: LiveProperty<Boolean> = LiveProperty(_scope, false)

    /**
     * Reached both from the add button and from the ad callbacks, so the limit is checked again
     * here. An existing pair is always allowed, even at the limit. Example: the templates contain
     * ENG and SPA and no such pair exists, so `showDialogDoYouNeedDefaultCategories` fires, with
     * the agreement checkbox if the agreement is not accepted.
     */
    private fun addNewLanguage() {
        val language = _understandableLanguage
        val learningLanguage = getRealLearningLanguage()

        if (!_versionRestrictionService.canAddNewLanguage() && !getPairAlreadyExist()) {
            this.showDialogForReachingLanguagesLimit.signal()
            return
        }

        if (_templateDatabaseModel.containLanguages(language, learningLanguage)) {
            val showAgree = !_agreementManager.isAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT)
            val showData = ShowDialogData(true, showAgree)
            if (getPairAlreadyExist()) {
                this.showDefaultCategoriesForAlreadyExistedLanguagePair.signal(showData)
            } else {
                this.showDialogDoYouNeedDefaultCategories.signal(showData)
            }
        } else {
            // Without templates, a new pair goes to user-category creation, and an existing pair
            // only gets a notice.
            if (!getPairAlreadyExist()) {
                this.showDialogAskForUserCategoryCreation.signal()
            } else {
                this.showDialogYouAlreadyHasThisLanguagePair.signal()
            }
        }
    }

    /**
     * The direct add at the end is skipped only when the preparation callback has already run by
     * the time `prepareForAdsShowing` returns.
     */
    private fun checkAd() {
        // Stays false when no ad is prepared, so the language is added right away
        var adShown = false
        if (_adsService.shouldWeShowAds() && !this.showProgress.value && _adsService.consentManager.canRequestAds) {
            _adsService.prepareForAdsShowing {
                adShown = true
                this.checkAdContinue()
            }
        }
        if (!adShown) {
            this.addNewLanguage()
        }
    }

    /**
     * The view must answer with `adLoaded` or `adFailedToLoad`; both of them clear the progress
     * flag.
     */
    private fun checkAdContinue() {
        _adLoaded = false
        this.showProgress.value = true
        this.loadAd.signal()
    }

    /**
     * Each entry is cast, so an entry of another type throws a ClassCastException.
     */
    private fun getExistedLanguagePairs(): List<LanguagePair> {
        return _databaseModel.databaseList.languagePairs.map {
            it as LanguagePair
        }
    }

    private fun getLanguageInformation(
        understandable: Language,
        wantToLearn: Language
    ): LanguageInformation {
        val ttsEngine = _ttsService.getEngine()
        // With no TTS engine, the language counts as unsupported.
        val ttsSupportLanguage = ttsEngine?.supportsLanguage(wantToLearn) ?: false
        val containLanguages = _templateDatabaseModel.containLanguages(understandable, wantToLearn)

        val languagePairExist = _existedLanguagePairs.firstOrNull {
            it.matches(understandable, getRealLearningLanguage(wantToLearn))
        } != null

        return LanguageInformation(
            understandable,
            wantToLearn,
            ttsSupportLanguage,
            containLanguages,
            languagePairExist
        )
    }

    private fun getPairAlreadyExist(): Boolean {
        return _databaseModel.databaseList.languagePairs.firstOrNull {
            it.matches(
                this._understandableLanguage,
                getRealLearningLanguage()
            )
        } != null
    }

    // A learning language equal to the understandable one is replaced by EXPL
    private fun getRealLearningLanguage(learningLanguage: Language): Language {
        // Compared by `id`. For example, ENG against ENG yields EXPL, and ENG against SPA yields
        // SPA unchanged.
        return if (_understandableLanguage.id == learningLanguage.id) {
            Language.EXPL
        } else {
            learningLanguage
        }
    }

    /**
     * Uses the current `_understandableLanguage`, so the result changes when the native language
     * changes, even if the learning choice does not.
     */
    private fun getRealLearningLanguage(): Language = getRealLearningLanguage(this._wantToLearnLanguage)

    private fun getTtsPackages(): List<String> {
        return _ttsService.getPackages().map {
            it.packageName.toString()
        }
    }

    /**
     * The dialog is closed before the main model is told which pair to load; the learning language
     * passed is the substituted one.
     */
    private fun loadNewPredefinedCategories() {
        this.closeSignal.signal()
        _mainModel.loadNewPredefinedCategories.signal(
            MainModel.PredefinedCategoriesInformation(
                _understandableLanguage,
                getRealLearningLanguage()
            )
        )
    }

    private fun updateLanguageInformation() {
        languages.value = getLanguageInformation(_understandableLanguage, getRealLearningLanguage())
    }

    /**
     * Falls back to adding the language without a reward, and `_earnedReward` stays false, so the
     * next press asks to opt in again.
     */
    fun adFailedToLoad() {
        showProgress.value = false
        _adLoaded = false
        _earnedReward = false
        addNewLanguage()
    }

    fun adLoaded() {
        showProgress.value = false
        _adLoaded = true
        showAd.signal()
    }

    /**
     * A skipped ad leaves the flow stopped; the user must press add again and will see the opt-in
     * dialog again.
     */
    fun onAdShowed(earnedReward: Boolean) {
        _earnedReward = earnedReward
        if (earnedReward) {
            addNewLanguage()
        }
    }

    /**
     * The limit check comes before the ad check, so a user at the limit sees the limit dialog
     * instead of an ad offer.
     */
    fun onAddNewLanguagePressed() {
        if (!_versionRestrictionService.canAddNewLanguage() && !getPairAlreadyExist()) {
            this.showDialogForReachingLanguagesLimit.signal()
            return
        }

        if (_adsService.shouldWeShowAds() && !_earnedReward) {
            showDialogOptInRewardAllowed.signal()
            return
        }

        addNewLanguage()
    }

    fun onAskForPurchase() {
        this.showPurchaseDialog.signal()
    }

    fun onBackButtonPressed() {
        this.closeSignal.signal()
    }

    fun onCloseButtonPressed() {
        this.closeSignal.signal()
    }

    fun onCreate() {
        this.init()
    }

    fun onDestroy() {
        this.reset()
    }

    fun onDoYouNeedDefaultCategoriesCancelPressed() {
        this.showDialogAskForUserCategoryCreation.signal()
    }

    /**
     * Pressing OK counts as accepting the agreement, whether or not the checkbox was shown; the
     * download handler below does the same.
     */
    fun onDoYouNeedDefaultCategoriesOkPressed() {
        _agreementManager.setAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT, true)
        loadNewPredefinedCategories()
    }

    fun onDownloadDefaultCategoriesCancelPressed() {
        this.showDefaultCategoriesForAlreadyExistedLanguagePair.signal(ShowDialogData(false))
    }

    fun onDownloadDefaultCategoriesOkPressed() {
        _agreementManager.setAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT, true)
        loadNewPredefinedCategories()
    }

    /**
     * Default learning language: SPA when the native language is ENG, otherwise ENG. For example,
     * a native FRA gives ENG.
     */
    override fun onInit() {
        _existedLanguagePairs.addAll(getExistedLanguagePairs())
        _understandableLanguage = _languageModel.nativeLanguage.value
        _wantToLearnLanguage = if (_languageModel.nativeLanguage.value == Language.ENG) Language.SPA
        else Language.ENG

        updateLanguageInformation()
        // Keeps the understandable side in step with outside changes to the native language; the
        // learning choice is left as it is, so it may turn into EXPL.
        _disposables.add(
            _languageModel.nativeLanguage.subscribe(
                {
                    this._understandableLanguage = it
                    updateLanguageInformation()
                },
                _scope
            )
        )

        // Events that arrive while no picker is open fall into the `null` branch and are ignored.
        this.subscribe(_languageSelectionMediator.onLanguageSelection) { info: LanguageSelectionInfo ->
            when (_languageSelectionStarted) {
                LanguageMeaningType.UNDERSTANDABLE -> {
                    _understandableLanguage = info.language
                    updateLanguageInformation()
                }
                LanguageMeaningType.WANT_TO_LEARN -> {
                    _wantToLearnLanguage = info.language
                    updateLanguageInformation()
                }
                null -> {
                }
            }
            _languageSelectionStarted = null
        }

        // Any purchase other than FREE closes this dialog.
        this.subscribe(_purchasedDialogModel.purchaseSignalType) {
            if (it != PurchaseDurationType.FREE) {
                closeSignal.signal()
            }
        }
    }

    fun onLearningLanguagePressed() {
        this._languageSelectionStarted = LanguageMeaningType.WANT_TO_LEARN
        this.selectLearningLanguage.signal()
    }

    fun onNativeLanguagePressed() {
        this._languageSelectionStarted = LanguageMeaningType.UNDERSTANDABLE
        this.selectNativeLanguage.signal()
    }

    fun onOptInRewardAllowed() {
        checkAd()
    }

    fun onReadAgreementLinkPressed() {
        showDialogPreDefinedCategoriesAgreement.signal()
    }

    /**
     * The reward lasts until destroy, so one earned reward covers every add press during this
     * dialog's life.
     */
    override fun onReset() {
        _adLoaded = false
        _earnedReward = false
    }

    fun onShowNewUserCategoryCreationDialogCancelPressed() {
        this.showDialogDoYouNeedDefaultCategories.signal(ShowDialogData(false))
    }

    /**
     * Hides the default-categories dialog, hands a new pair with the substituted learning language
     * to the main model, then closes.
     */
    fun onShowNewUserCategoryCreationDialogOkPressed() {
        this.showDialogDoYouNeedDefaultCategories.signal(ShowDialogData(false))
        val newLanguagePair = LanguagePair()
        newLanguagePair.setLanguages(_understandableLanguage, getRealLearningLanguage())
        this._mainModel.addNewUserCategorySignal.signal(newLanguagePair)
        this.closeSignal.signal()
    }

    fun onStart() {

    }

    /**
     * Reports the raw learning choice rather than the substituted one, together with the package
     * names of the installed TTS engines.
     */
    fun onWhyNoTtsSectionPressed() {
        this.showNoTtsDialog.signal(
            TtsSupportInformation(
                this._wantToLearnLanguage,
                this.getTtsPackages()
            )
        )
    }

    fun onWhyTtsSectionPressed() {
        this.showTtsDialog.signal(
            TtsSupportInformation(
                this._wantToLearnLanguage,
                this.getTtsPackages()
            )
        )
    }
}

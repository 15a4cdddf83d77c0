/*
 * Backs the main settings screen: it exposes observable properties that the view binds to, raises
 * one-shot signals that open dialogs, and turns presses into model writes, system-service calls or
 * navigation through applicationMediator.currentFragment. Input arrives through the subscriptions
 * made in onInit and through the onCreate, onStart and onDestroy lifecycle calls.
 * updateInformation is the central refresh: it reads preferences, models and services into each
 * property. Some values are set at once, and others come from coroutines on scope, so they may
 * arrive after it returns. The repair flow backs up, repairs, then recomputes system health
 * through updateSystemHealthStatus.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.domain.enums.ErrorCode
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.core.languages.LanguageType
import utils.LanguageUtils
import app.tts.TtsManager
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.coordinators.ReminderCoordinator
import com.syladex.fc.data.coordinators.reminders.Reminder
import com.syladex.fc.data.coordinators.reminders.ReminderGroup
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.LanguageModel
import com.syladex.fc.data.models.ReminderModel
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.BatteryOptimizationPermission
import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.domain.enums.PermissionState
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.domain.states.BackupStates
import com.syladex.fc.domain.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.infrastructure.configurations.settings.WordAppearanceSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo
import com.syladex.fc.presentation.enums.FragmentType
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.features.app_settings.types.DatabaseIntegrityError
import com.syladex.fc.presentation.features.app_settings.types.SystemHealthInformation
import com.syladex.fc.presentation.features.app_settings.types.SystemHealthStatus
import com.syladex.fc.presentation.features.app_settings.types.SystemHealthStatusType
import com.syladex.fc.presentation.mediators.ApplicationMediator
import com.syladex.fc.presentation.mediators.LanguageSelectionInfo
import com.syladex.fc.presentation.mediators.LanguageSelectionMediator
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.billing.auxiliary.PurchaseInformation
import com.syladex.fc.services.billing.auxiliary.PurchaseType
import com.syladex.fc.base.sqlite.IBase
import tts.data.TtsEngineInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * systemIntegrationService is nullable, so every call on it goes through ?. and is skipped when it
 * is null. parentCoroutineScope is handed to the ViewModel base, and the scope used by every
 * property and launch below is not declared in this class.
 */
class MainSettingsViewModel(
    private val applicationMediator: ApplicationMediator,
    private val languageModel: LanguageModel,
    private val reminderModel: ReminderModel,
    private val domainProviders: DomainProviders,
    private val visibilityControlsProvider: VisibilityControlsProvider,
    private val apiKeysGlobalState: ApiKeysGlobalState,
    private val databaseModel: DatabaseModel,
    private val reminderCoordinator: ReminderCoordinator,
    private val log: Logger,
    private val preferences: PreferenceParams,
    private val hintManager: HintManager,
    private val billingService: BillingService,
    private val systemPolicyService: SystemPolicyService,
    private val systemIntegrationService: SystemIntegrationService?,
    private val uiLocaleService: UILocaleService,
    private val ttsManager: TtsManager,
    private val checkTranslationApiAvailability: CheckTranslationApiAvailability,
    private val wordAppearanceSettings: WordAppearanceSettings,
    gameSettings: GameSettings,
    private val backupStates: BackupStates,
    private val ttsPreferences: TtsPreferences,
    private val languageSelectionMediator: LanguageSelectionMediator,
    private val useCaseProvider: UseCasesProvider,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * The constructor parameter is stored under another name because the public
     * ReplayedLiveProperty further down already uses the name gameSettings.
     */
    private val _gameSettings: GameSettings = gameSettings

    /**
     * A placeholder that reports the free version with no price. It is the initial value of both
     * purchase properties until updateInformation or onPremiumVersionPressed stores
     * billingService.currentPremium.
     */
    private val _emptyPurchaseInformation = object : PurchaseInformation { override val purchasedVersion = PurchaseType.FREE; override val price: String? = null }

    val nativeLanguageLive = LiveProperty(scope, LanguageType.NONE)
    val purchaseInformationLive =
        LiveProperty<PurchaseInformation>(scope, _emptyPurchaseInformation)
    /**
     * This holds the default SystemHealthInformation() until updateSystemHealthStatus replaces it.
     * onSystemHealthPressed decides what to do from its current value.
     */
    val systemHealthStatus = ReplayedLiveProperty(scope, SystemHealthInformation())

    val selectNativeLanguage = ActionState(scope)
    val showPurchaseInformationLive =
        LiveProperty<PurchaseInformation>(scope, _emptyPurchaseInformation)
    val showConsumeInAppPremiumOption = VisibleState(scope)
    /**
     * The repair flow acts with ProgressDialogInfo(true) before backing up and with
     * ProgressDialogInfo(false) once both steps have finished, on success and on failure alike.
     */
    val updateWrongStoredCategoriesFixProgressDialog =
        ExtendedActionState<ProgressDialogInfo>(scope)

    //region API keys
    val deepLKey = ReplayedLiveProperty(scope, DeepLKeyInformation())
    /**
     * Both key properties start from the data-class defaults, not shown with a key-not-set
     * failure, until updateDeepLKey or updateYandexKey publishes a checked result.
     */
    val yandexKey = ReplayedLiveProperty(scope, YandexKeyInformation())
    //endregion

    val askDeepLKeySignal = LiveProperty(scope, false)
    val askYandexKeySignal = LiveProperty(scope, false)

    /**
     * These signal properties are raised with signal() from the handlers below; the SignalProperty
     * variants carry the payload the dialog needs.
     */
    val showNotificationsPermissionNotAllowedDialog = SimpleSignalProperty(scope)
    val showBatteryOptimizationForRemindersDialog = SimpleSignalProperty(scope)
    val showBatteryOptimizationEnabledDialog = SimpleSignalProperty(scope)
    val showBatteryOptimizationDisabledDialog = SimpleSignalProperty(scope)
    val showUILanguageDialog = SignalProperty<UILanguageInformation>(scope)
    val showPurchaseDialog = LiveProperty(scope, false)
    /**
     * On each press this is set to a snapshot of reminderModel.reminders, so the dialog opens with
     * the reminders already chosen.
     */
    val showRemindersDialog = LiveProperty(scope, setOf<Reminder>())
    /**
     * NONE is the idle value; only onRateUsError sets RATE_US_ERROR.
     */
    val showToast = LiveProperty(scope, ToastType.NONE)
    val showDatabaseIntegrityFixDialog = SignalProperty<DatabaseIntegrityError>(scope)
    val showDatabaseIntegrityFixSuccessDialog = SignalProperty<List<LanguagePair>>(scope)
    val showDatabaseIntegrityFixFailedDialog = SimpleSignalProperty(scope)
    val rateUsSignal = LiveProperty(scope, false)

    /**
     * This holds the groups computed by ReminderGroup.detectGroups from the raw reminder set, not
     * the reminders themselves.
     */
    val reminders = ReplayedLiveProperty<Set<ReminderGroup>>(scope, setOf())
    val notificationPermission = ReplayedLiveProperty(scope, PermissionState.NOT_ALLOWED)
    val batteryOptimization =
        ReplayedLiveProperty(scope, BatteryOptimizationPermission.UNKNOWN)
    val uiLanguageLive = LiveProperty(scope, UILanguage(language = LanguageType.NONE))
    /**
     * These nullable properties stay null until the first updateInformation fills them.
     */
    val wordAppearance = ReplayedLiveProperty<WordAppearanceInformation?>(scope, null)
    val gameSettings = ReplayedLiveProperty<GameInformation?>(scope, null)
    val backupSettings = ReplayedLiveProperty<BackupInformation?>(scope, null)
    val synchronizationSettings = ReplayedLiveProperty<SynchronizationInformation?>(scope, null)
    val pronunciationInformation = ReplayedLiveProperty<PronunciationInformation?>(scope, null)
    val spacedRepetitionInformation =
        ReplayedLiveProperty<SpacedRepetitionInformation?>(scope, null)

    /**
     * Each subscription sends a change in a model, a global state or a mediator to its handler.
     * The currentFragment subscription is what refreshes the screen when navigation comes back to
     * MAIN.
     */
    override fun onInit() {
        subscribe(languageModel.nativeLanguage, ::onNativeLanguageChanged)
        subscribe(apiKeysGlobalState.deepLApiKey, ::onDeepLApiKeyChanged)
        subscribe(apiKeysGlobalState.yandexApiKey, ::onYandexApiKeyChanged)
        subscribe(applicationMediator.currentFragment, ::onFragmentChanged)
        subscribe(languageSelectionMediator.onLanguageSelection, ::onLanguageSelected)
    }

    override fun onReset() {
        // DO NOTHING
    }

    /**
     * Only native-language selections are handled, and every other mode is ignored. The write goes
     * to the same languageModel.nativeLanguage that onInit subscribes to, so if that property
     * notifies its subscribers, nativeLanguageLive is updated through onNativeLanguageChanged.
     */
    private fun onLanguageSelected(info: LanguageSelectionInfo) {
        if (info.mode === LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION) {
            languageModel.nativeLanguage.value = info.language
        }
    }

    //region listeners
    fun onCreate() {
        init()
    }

    fun onStart() {
        // Every start of the screen refreshes every displayed value.
        updateInformation()
    }

    fun onStop() {
        // DO NOTHING
    }

    fun onDestroy() {
        // onReset in this class is empty, so any cleanup here is whatever the base reset performs.
        reset()
    }


    //endregion

    fun onReminderSelected(reminders: Set<Reminder>) {
        // The order matters here. The new set is stored first, because reminderGroups on the
        // following line reads reminderModel rather than the argument. The battery dialog appears
        // only when at least one reminder is set, the hint is not yet marked as displayed and
        // optimization is not DISABLE, so choosing an empty set never shows it.
        reminderModel.reminders.value = reminders
        reminderCoordinator.checkNotificationService()
        this.reminders.value = reminderGroups
        if (!reminderModel.reminders.value.isEmpty() &&
            !hintManager.isDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_REMINDERS) &&
            this.systemPolicyService.appBatteryOptimization !== BatteryOptimizationPermission.DISABLE
        ) {
            showBatteryOptimizationForRemindersDialog.signal()
        }
    }

    fun onAboutTheAppPressed() {
        applicationMediator.currentFragment.signal(FragmentType.ABOUT_THE_APP)
    }

    fun onNativeLanguagePressed() {
        selectNativeLanguage.act()
    }

    fun onRemindersPressed() {
        showRemindersDialog.value = reminderModel.reminders.value
    }

    fun onPremiumVersionPressed() {
        // The premium state is read from billingService at the moment of the press, not taken from
        // purchaseInformationLive.
        showPurchaseInformationLive.value = billingService.currentPremium
    }

    fun onConsumePremiumPurchasePressed() {
    }

    fun onAskForPurchase() {
        showPurchaseDialog.value = true
    }

    fun onPrivacyPressed() {
        applicationMediator.currentFragment.signal(FragmentType.PRIVACY)
    }

    /**
     * When permission is already allowed, a press disables notifications in a coroutine. Otherwise
     * it opens the explanation dialog. notificationPermission is not re-read in this branch; that
     * happens on the next updateInformation.
     */
    fun onNotificationPermissionPressed() {
        if (this.systemPolicyService.isNotificationPermissionAllowed) {
            scope.launch {
                systemIntegrationService?.disableNotifications()
            }
        } else {
            showNotificationsPermissionNotAllowedDialog.signal()
        }
    }

    /**
     * Runs when the allow dialog closes. Notifications are enabled only if the user agreed, but
     * the permission is re-read in every case, so the UI shows the actual system state even when
     * the user declined or the service is null.
     */
    fun onNotificationPermissionAllowDialogFinish(askForAllow: Boolean) {
        scope.launch {
            if (askForAllow) {
                systemIntegrationService?.enableNotifications()
            }
            notificationPermission.value = systemPolicyService.notificationPermission
        }
    }

    fun onBatteryOptimizationPressed() {
        // DISABLE means optimization is already off for the app, and each state opens its own
        // explanation dialog.
        if (this.systemPolicyService.appBatteryOptimization === BatteryOptimizationPermission.DISABLE) {
            showBatteryOptimizationDisabledDialog.signal()
        } else {
            showBatteryOptimizationEnabledDialog.signal()
        }
    }

    /**
     * Choosing never-show marks the hint as displayed, which stops onReminderSelected from raising
     * this dialog again. Afterwards the optimization state is re-read whatever was chosen.
     */
    fun onBatteryOptimizationForRemindersDialogFinish(
        neverShowDialog: Boolean,
        toDisableOptimization: Boolean
    ) {
        scope.launch {
            if (neverShowDialog) {
                hintManager.setDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_REMINDERS)
            }
            if (toDisableOptimization) {
                systemIntegrationService?.disableBatteryOptimization()
            }
            batteryOptimization.value = systemPolicyService.appBatteryOptimization
        }
    }

    fun onYandexApiKeyPressed() {
        askYandexKeySignal.value = true
    }

    fun onDeepLApiKeyPressed() {
        askDeepLKeySignal.value = true
    }

    fun onUILanguageSettingsPressed() {
        // The dialog receives a snapshot of the current language and the supported list taken at
        // the time of the press.
        showUILanguageDialog.signal(
            UILanguageInformation(
                this.uiLocaleService.language,
                this.uiLocaleService.supportedLanguages
            )
        )
    }

    fun onUILanguageSettingsSelected(languageType: LanguageType?) {
        // When no language is passed, null is passed on as the locale.
        uiLocaleService.locale = languageType?.locale
    }

    fun onWordsAppearanceSettingsPressed() {
        applicationMediator.currentFragment.signal(FragmentType.WORDS_APPEARANCE)
    }

    fun onGameSettingsPressed() {
        applicationMediator.currentFragment.signal(FragmentType.GAME_SETTINGS)
    }

    fun onBackupPressed() {
        applicationMediator.currentFragment.signal(FragmentType.BACKUP_RESTORE)
    }

    fun onGoogleSynchronizationPressed() {
        applicationMediator.currentFragment.signal(FragmentType.CLOUD_SYNCHRONIZATION)
    }

    fun onRateUsPressed() {
        rateUsSignal.value = true
    }

    fun onRateUsError() {
        showToast.value = ToastType.RATE_US_ERROR
    }

    fun onSpacedRepetitionPressed() {
        applicationMediator.currentFragment.signal(FragmentType.SPACED_REPETITION)
    }

    fun onPronunciationSettingsPressed() {
        applicationMediator.currentFragment.signal(FragmentType.PRONUNCIATION_SETTINGS)
    }

    /**
     * This does the same as the reminders battery dialog when it disables optimization, but leaves
     * the hint untouched.
     */
    fun onBatteryOptimizationEnabledFinish() {
        scope.launch {
            systemIntegrationService?.disableBatteryOptimization()
            batteryOptimization.value = systemPolicyService.appBatteryOptimization
        }
    }

    /**
     * Each read builds a fresh snapshot from backupStates; nothing is cached.
     */
    private val backupInformation: BackupInformation
        get() = BackupInformation(
            this.backupStates.backupAutomatically,
            this.backupStates.backupPath,
            this.backupStates.readableBackupPath,
            this.backupStates.isBackupPathValid(),
            this.backupStates.lastBackupDateInMillis
        )

    /**
     * windowSize becomes wordsInGame and randomWords becomes selectWordRandomly, both from the
     * database settings, while the keyboard comes from the game settings.
     */
    private val gameInformation: GameInformation
        get() = GameInformation(
            this.databaseModel.dbSettings.windowSize,
            this.databaseModel.dbSettings.randomWords,
            this._gameSettings.gameKeyboard
        )

    /**
     * Without a saved native-language setting this is NONE; otherwise the stored preference is
     * converted through LanguageUtils.toLanguageCode.
     */
    private val nativeLanguage: LanguageType
        get() {
            if (preferences.isNativeLanguageSettingsExist) {
                val languageType = preferences.nativeLanguage
                return LanguageUtils.toLanguageCode(languageType)
            }
            return LanguageType.NONE
        }

    private val reminderGroups: Set<ReminderGroup>
        get() {
            val reminders = reminderModel.reminders.value
            return ReminderGroup.detectGroups(reminders)
        }

    /**
     * For example, if the current language is missing from supportedLanguages, the result is
     * UILanguage(language, false); otherwise isSupported keeps its default of true.
     */
    private val uiLanguage: UILanguage
        get() {
            val isSupported = uiLocaleService.supportedLanguages.contains(uiLocaleService.language)
            if (!isSupported) {
                return UILanguage(uiLocaleService.language, false)
            }
            return UILanguage(uiLocaleService.language)
        }

    private val wordAppearanceInformation: WordAppearanceInformation
        get() = WordAppearanceInformation(
            this.wordAppearanceSettings.showFieldForNativeLanguage,
            this.wordAppearanceSettings.drawWordsInGenderColor,
            this.wordAppearanceSettings.markCyrillicCharsInLatinField
        )

    private fun onNativeLanguageChanged(nativeLanguage: LanguageType) {
        onNativeLanguageUpdate(nativeLanguage)
    }

    private fun onNativeLanguageUpdate(nativeLanguage: LanguageType) {
        nativeLanguageLive.value = nativeLanguage
    }

    /**
     * The new key value is ignored; availability is checked again through the use case.
     */
    private fun onDeepLApiKeyChanged(key: String) {
        updateDeepLKey()
    }

    private fun onYandexApiKeyChanged(key: String) {
        updateYandexKey()
    }

    private fun onFragmentChanged(fragmentType: FragmentType) {
        // Only a return to MAIN triggers a refresh; every other fragment is ignored.
        if (fragmentType === FragmentType.MAIN) {
            this.updateInformation()
        }
    }


    private fun updateYandexKey() {
        // The check runs in a coroutine because execute is called here only from a coroutine. The
        // visibility flag and the check result are published together as one value.
        scope.launch {
            val result = this@MainSettingsViewModel.checkTranslationApiAvailability
                .execute(TranslatorType.YANDEX)
            val show = this@MainSettingsViewModel.visibilityControlsProvider.isShowYandexApi()
            this@MainSettingsViewModel.yandexKey.value = YandexKeyInformation(show, result)
        }

    }

    private fun updateDeepLKey() {
        scope.launch {
            val result = this@MainSettingsViewModel.checkTranslationApiAvailability
                .execute(TranslatorType.DEEPL)
            val show = this@MainSettingsViewModel.visibilityControlsProvider.isShowDeepL()
            this@MainSettingsViewModel.deepLKey.value = DeepLKeyInformation(show, result)
        }

    }

    /**
     * Native language, reminders, word appearance, game, backup, pronunciation, spaced repetition,
     * purchase, notification and battery values are set before this returns. UI language is set at
     * once and again after 1000 ms, while synchronization, both API keys and system health arrive
     * from launched coroutines.
     */
    private fun updateInformation() {
        this.nativeLanguageLive.value = this.nativeLanguage
        this.reminders.value = reminderGroups
        this.uiLanguageLive.value = uiLanguage
        // refresh the UI language once more after a short delay
        scope.launch {
            delay(1000L)
            this@MainSettingsViewModel.uiLanguageLive.value = this@MainSettingsViewModel.uiLanguage
        }
        this.wordAppearance.value = wordAppearanceInformation
        this.gameSettings.value = gameInformation
        this.backupSettings.value = this.backupInformation
        scope.launch {
            synchronizationSettings.value = getSynchronizationInformation()
        }

        this.pronunciationInformation.value = this.buildPronunciationInformation()
        this.spacedRepetitionInformation.value = this.buildSpacedRepetitionInformation()
        this.updateDeepLKey()
        this.updateYandexKey()
        this.purchaseInformationLive.value = billingService.currentPremium
        this.notificationPermission.value = systemPolicyService.notificationPermission
        this.batteryOptimization.value = systemPolicyService.appBatteryOptimization
        this.updateSystemHealthStatus()
        this.updateConsumeInAppPremium()
    }

    /**
     * On Success the value is cast to UserInformation and a null email becomes an empty string.
     * Any other result also yields an empty string, so the email passed from here is never null.
     */
    private suspend fun getSynchronizationInformation(): SynchronizationInformation {
        val signedAccount =
            this@MainSettingsViewModel.domainProviders.services.googleSigner.getSignedAccount()
        if (signedAccount is Success) {
            val userInformation = signedAccount.value as UserInformation
            var userEmail = userInformation.email
            if (userEmail == null) userEmail = ""
            return SynchronizationInformation(userEmail)
        }
        return SynchronizationInformation("")
    }

    fun onSystemHealthPressed() {
        // This acts only when the highest status is ERROR. It takes the first error whose obj is a
        // DatabaseIntegrityError and ignores other error kinds; if none is found, nothing is
        // shown.
        if (systemHealthStatus.value.getHighestStatusType() == SystemHealthStatusType.ERROR) {
            val maybeDatabaseIntegrityErrorInformation =
                systemHealthStatus.value.allErrors.filter {
                    it.obj != null && it.obj is DatabaseIntegrityError
                }.map { it.obj as DatabaseIntegrityError }.firstOrNull()
            maybeDatabaseIntegrityErrorInformation?.let {
                showDatabaseIntegrityFixDialog.signal(it)
            }
        }
    }

    fun onDatabaseIntegrityRepairmentProceedPressed() {
        // The repair runs only after a successful backup, so a failed backup never touches the
        // data. Both failure branches log the error and signal the failed dialog, and every path
        // then closes the progress dialog and recomputes health.
        scope.launch {
            updateWrongStoredCategoriesFixProgressDialog.act(ProgressDialogInfo(true))
            val backupResult =
                this@MainSettingsViewModel.domainProviders.services.internalFolderRepairBackupService.backup()
            when (backupResult) {
                is Success -> {
                    val resultRepair =
                        this@MainSettingsViewModel.useCaseProvider.repairWrongStoredCategories.execute()
                    when (resultRepair) {
                        is Success -> {
                            // The repair result is wrapped in a DatabaseIntegrityError only to
                            // compute the language pairs it touched, which the success dialog
                            // lists.
                            val databaseIntegrityError =
                                DatabaseIntegrityError(resultRepair.value as List<IBase>)
                            showDatabaseIntegrityFixSuccessDialog.signal(databaseIntegrityError.getTouchedLanguagePairs())
                        }
                        is FailureResult -> {
                            val error = resultRepair.error
                            log.error(error.message, error.throwable)
                            showDatabaseIntegrityFixFailedDialog.signal()
                        }
                    }
                }
                is FailureResult -> {
                    // The backup error is read as a CodedError with message2 and cause, unlike the
                    // repair error, which is read through message and throwable.
                    val error = backupResult.error as CodedError
                    log.error(error.message2, error.cause)
                    showDatabaseIntegrityFixFailedDialog.signal()
                }
            }
            updateWrongStoredCategoriesFixProgressDialog.act(ProgressDialogInfo(false))
            updateSystemHealthStatus()
        }
    }

    /**
     * The list always holds exactly one entry. It is an Error carrying the found categories, Good
     * when the search found none, or Unknown when the search failed, which is also logged. The
     * whole systemHealthStatus value is then replaced.
     */
    private fun updateSystemHealthStatus() {
        scope.launch {
            val errors = mutableListOf<SystemHealthStatus>()
            val findWrongStoredCategoriesResult = useCaseProvider.findWrongStoredCategories.execute()
            when (findWrongStoredCategoriesResult) {
                is Success -> {
                    val wrongStoredCategories = findWrongStoredCategoriesResult.value as List<IBase>
                    if (wrongStoredCategories.isNotEmpty()) {
                        errors.add(SystemHealthStatus.Error(obj = DatabaseIntegrityError(wrongStoredCategories)))
                    } else {
                        errors.add(SystemHealthStatus.Good())
                    }
                }
                is FailureResult -> {
                    errors.add(SystemHealthStatus.Unknown())
                    val error = findWrongStoredCategoriesResult.error
                    log.error("MainSettingViewModel::updateSystemHealthStatus error: ${error.message}", error.throwable)
                }
            }
            systemHealthStatus.value = SystemHealthInformation(errors)
        }

    }

    private fun updateConsumeInAppPremium() {
        // Whether the option is visible is decided by the visibility provider on each
        // updateInformation.
        if (this.visibilityControlsProvider.isShowConsumeInAppPurchaseOption()) {
            showConsumeInAppPremiumOption.show();
        } else {
            showConsumeInAppPremiumOption.hide();
        }
    }

    /**
     * By default the key is hidden and the check result is a key-not-set failure;
     * YandexKeyInformation below has the same defaults.
     */
    data class DeepLKeyInformation(
        val show: Boolean = false,
        val checkingResult: Result = FailureResult(CodedError(ErrorCode.ERR_KEY_NOT_SET))
    )

    data class YandexKeyInformation(
        val show: Boolean = false,
        val checkingResult: Result = FailureResult(CodedError(ErrorCode.ERR_KEY_NOT_SET))
    )

    /**
     * isSupported defaults to true; only the uiLanguage getter passes false.
     */
    data class UILanguage(val language: LanguageType, val isSupported: Boolean = true)

    data class UILanguageInformation(
        val currentLanguage: LanguageType,
        val supportedLanguages: List<LanguageType>
    )

    /**
     * The type allows null, but getSynchronizationInformation always passes a string, at least an
     * empty one.
     */
    data class SynchronizationInformation(val email: String?)

    data class WordAppearanceInformation(
        val showFieldForNativeLanguage: Boolean,
        val drawWordsInGenderColor: Boolean,
        val markCyrillicCharsInLatinField: Boolean
    )

    data class SpacedRepetitionInformation(val numberOfBoxes: Int, val notifications: Boolean)

    data class BackupInformation(
        val automaticallyBackup: Boolean,
        val backupPath: String?,
        val readableBackupPath: String?,
        val isBackupPathValid: Boolean,
        val backupLastTimeInMillis: Long
    )

    data class GameInformation(
        val wordsInGame: Int,
        val selectWordRandomly: Boolean,
        val keyboardType: KeyboardType
    )

    data class PronunciationInformation(
        val currentTtsPackage: TtsEngineInfo?,
        val availableTtsPackages: List<TtsEngineInfo>
    ) {
        /**
         * True when no available engine matched the stored package code.
         */
        val currentIsEmpty: Boolean
            get() {
                if (currentTtsPackage == null) {
                    return true
                }
                return false
            }

        /**
         * True when the TTS manager lists no engines at all.
         */
        val noTtsAvailable: Boolean
            get() = availableTtsPackages.isEmpty()

    }

    enum class ToastType {
        NONE,
        RATE_US_ERROR
    }

    /**
     * A null boxes collection counts as zero boxes.
     */
    private fun buildSpacedRepetitionInformation(): SpacedRepetitionInformation {
        val boxes = databaseModel.database.boxes
        var numberOfBoxes = 0
        if (boxes !== null) {
            numberOfBoxes = boxes.size
        }
        return SpacedRepetitionInformation(numberOfBoxes, reminderModel.spacedReminders.value)
    }

    private fun buildPronunciationInformation(): PronunciationInformation {
        // The current engine is the first available engine whose packageName equals the stored TTS
        // package code, or null when none matches.
        val targetPackage =
            ttsManager.availableEngines.firstOrNull { ti: TtsEngineInfo ->
                ti.packageName == ttsPreferences.getTtsPackageCode()
            }
        return PronunciationInformation(targetPackage, ttsManager.availableEngines)
    }

    /**
     * These internal getters expose private collaborators to other code in the same module.
     */
    internal val _hintManager: HintManager get() = hintManager
    internal val _systemNavigatorService: SystemIntegrationService? get() = systemIntegrationService
    internal val _systemPolicyService: SystemPolicyService get() = systemPolicyService
}

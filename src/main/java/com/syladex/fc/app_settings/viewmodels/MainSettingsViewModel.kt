/*
 * Backs the main settings screen: it reads current values from preferences, models, billing,
 * locale, speech, backup and system-policy services into observable properties, and turns each
 * press into navigation, a dialog signal or a service call. onStart runs updateInformation, and so
 * does any change of the model's current fragment to MAIN. updateInformation fills most properties
 * at once and launches coroutines for the signed-in account, the two translation-key checks, a
 * delayed UI-language re-read and the database health check. Subscriptions made in onInit keep the
 * native language and key checks current between refreshes. Navigation works only by writing
 * AppSettingsModel.currentFragment.
 */
package com.syladex.fc.app_settings.viewmodels

import K2.ErrorCode

import U2.AppResult
import U2.ErrorInfo
import app.util2.Logger
import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.app_settings.types.DatabaseIntegrityError
import com.syladex.fc.app_settings.types.SystemHealthInformation
import com.syladex.fc.app_settings.types.SystemHealthStatus
import com.syladex.fc.app_settings.types.SystemHealthStatusType
import com.syladex.fc.billing.BillingService
import com.syladex.fc.billing.auxiliary.PurchaseInformation
import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.dialogfragments.mediators.LanguageSelectionMediator
import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.dialogs.info.ProgressDialogInfo
import com.syladex.fc.domain.enums.BatteryOptimizationPermission
import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.domain.enums.PermissionState
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.services.TranslationVisibilityHelper
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.domain.states.BackupStates
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.infrastructure.services.ads.AdsConsentManager
import com.syladex.fc.infrastructure.services.ads.AdsService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.TtsPreferences
import com.syladex.fc.reminders.Reminder
import com.syladex.fc.reminders.ReminderGroup
import com.syladex.fc.reminders.ReminderManager
import com.syladex.fc.reminders.ReminderModel
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.WordAppearanceSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import P2.TtsManager

import R2.TtsPackage

import z2.Language
import z2.LanguagePair
import z2.toLanguage

/**
 * Takes every collaborator through the constructor and keeps them in private or internal fields,
 * so all state the screen shows is read from these services on demand and published through the
 * properties below; parentCoroutineScope goes to the base ViewModel, which supplies the _scope
 * used by each property and coroutine.
 */
class MainSettingsViewModel(
    appSettingsModel: AppSettingsModel,
    adsService: AdsService,
    languageModel: LanguageModel,
    reminderModel: ReminderModel,
    domainProviders: DomainProviders,
    translationVisibilityHelper: TranslationVisibilityHelper,
    apiKeysGlobalState: ApiKeysGlobalState,
    databaseModel: DatabaseModel,
    reminderManager: ReminderManager,
    log: Logger,
    preferences: PreferenceParams,
    hintManager: HintManager,
    billingService: BillingService,
    systemPolicyService: SystemPolicyService,
    systemIntegrationService: SystemIntegrationService,
    uiLocaleService: UILocaleService,
    ttsManager: TtsManager,
    checkTranslationApiAvailability: CheckTranslationApiAvailability,
    wordAppearanceSettings: WordAppearanceSettings,
    gameSettings: GameSettings,
    backupStates: BackupStates,
    ttsPreferences: TtsPreferences,
    languageSelectionMediator: LanguageSelectionMediator,
    useCaseProvider: UseCasesProvider,
    // Coroutine
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * NONE is the idle value of showToast; onRateUsError is the only place that sets
     * RATE_US_ERROR.
     */
    enum class ToastType {
        NONE, RATE_US_ERROR
    }

    /**
     * The defaults describe a key that is hidden and not yet checked, so the screen shows a
     * not-set error until updateYandexKey replaces this value with a real check result.
     */
    data class YandexKeyInformation (
        val show: Boolean = false,
        val checkingResult: AppResult = AppResult.Error(ErrorInfo(ErrorCode.ERR_KEY_NOT_SET))
    )

    /**
     * Same defaults as YandexKeyInformation; updateDeepLKey overwrites them once its check
     * finishes.
     */
    data class DeepLKeyInformation (
        val show: Boolean = false,
        val checkingResult: AppResult = AppResult.Error(ErrorInfo(ErrorCode.ERR_KEY_NOT_SET))
    )

    /**
     * getSynchronizationInformation never passes null here; a missing email or a failed account
     * lookup both become an empty string.
     */
    data class SynchronizationInformation (
        val email: String?
    )

    /**
     * visibility mirrors the ads consent manager's isPrivacyOptionsRequired flag, read in
     * updateGdprConsent.
     */
    data class GdprConsentInformation (
        val visibility: Boolean
    )

    /**
     * wordsInGame comes from the database settings' windowSize and selectWordRandomly from
     * randomWords, while keyboardType comes from GameSettings, so this one value merges two
     * sources.
     */
    data class GameInformation (
        val wordsInGame: Int,
        val selectWordRandomly: Boolean,
        val keyboardType: KeyboardType
    )

    data class WordAppearanceInformation (
        val showFieldForNativeLanguage: Boolean,
        val drawWordsInGenderColor: Boolean,
        val markCyrillicCharsInLatinField: Boolean
    )

    /**
     * Carried by showUILanguageDialog so the dialog gets the current language and the full choice
     * list in one signal.
     */
    data class UILanguageInformation(
        val currentLanguage: Language,
        val supportedLanguages: List<Language>
    )

    /**
     * Built field by field from BackupStates in getBackupInformation; backupLastTimeInMillis is
     * taken from lastBackupDateInMillis.
     */
    data class BackupInformation (
        val automaticallyBackup: Boolean,
        val backupPath: String?,
        val readableBackupPath: String?,
        val isBackupPathValid: Boolean,
        val backupLastTimeInMillis: Long
    )

    /**
     * currentTtsPackage is null when the stored package code matches none of the available
     * packages, for example when the list is empty.
     */
    data class PronunciationInformation (
        val currentTtsPackage: TtsPackage?,
        val availableTtsPackages: List<TtsPackage>
    ) {
        /**
         * True both when nothing was stored and when the stored code is no longer available, since
         * buildPronunciationInformation cannot tell these apart.
         */
        fun getCurrentIsEmpty() = currentTtsPackage == null
        fun getNoTtsAvailable() = availableTtsPackages.isEmpty()
    }

    /**
     * numberOfBoxes is 0 when the entire database or its box list is missing.
     */
    data class SpacedRepetitionInformation (
        val numberOfBoxes: Int,
        val notifications: Boolean
    )

    /**
     * isSupported is false when the active UI locale's language is outside the locale service's
     * supported list, as set by getUILanguage.
     */
    data class UILanguage(
        val language: Language,
        val isSupported: Boolean = true
    )

    /**
     * Must stay declared above purchaseInformationLive and showPurchaseInformationLive: Kotlin
     * runs property initializers in declaration order, so moving it below them would hand them an
     * uninitialized value.
     */
    private val _emptyPurchaseInformation = object : PurchaseInformation {}

    private val _log: Logger
    private val _adsConsentManager: AdsConsentManager
    private val _preferences: PreferenceParams
    internal val _hintManager: HintManager
    private val _billingService: BillingService
    internal val _systemPolicyService: SystemPolicyService
    internal val _systemNavigatorService: SystemIntegrationService
    private val _uiLocaleService: UILocaleService
    private val _ttsManager: TtsManager
    private val _domainProviders: DomainProviders
    private val _checkTranslationApiAvailability: CheckTranslationApiAvailability
    private val _wordAppearanceSettings: WordAppearanceSettings
    private val _gameSettings: GameSettings
    private val _backupStates: BackupStates
    private val _useCaseProvider: UseCasesProvider

    private val _model = appSettingsModel
    private val _languageModel = languageModel
    private val _reminderModel = reminderModel
    private val _databaseModel = databaseModel
    private val _apiKeysGlobalState = apiKeysGlobalState
    private val _translationVisibilityHelper = translationVisibilityHelper
    private val _reminderManager = reminderManager
    private val _ttsPreferences = ttsPreferences
    private val _languageSelectionMediator = languageSelectionMediator

    /**
     * Language.NONE until updateInformation or the nativeLanguage subscription writes a real
     * value.
     */
    val nativeLanguageLive: LiveProperty<Language> = LiveProperty(_scope, Language.NONE)

    val purchaseInformationLive: LiveProperty<PurchaseInformation> = LiveProperty(_scope, _emptyPurchaseInformation)

    /**
     * Starts as an empty SystemHealthInformation; updateSystemHealthStatus replaces it after its
     * background check completes.
     */
    val systemHealthStatus = ReplayedLiveProperty(_scope, SystemHealthInformation())

    val selectNativeLanguageLive: LiveProperty<Boolean> = LiveProperty(_scope, false)

    val showPurchaseInformationLive: LiveProperty<PurchaseInformation> = LiveProperty(_scope, _emptyPurchaseInformation)

    /**
     * Shown with ProgressDialogInfo(true) and hidden with ProgressDialogInfo(false) around the
     * repair in onDatabaseIntegrityRepairmentProceedPressed.
     */
    val updateWrongStoredCategoriesFixProgressDialog = ExtendedActionState<ProgressDialogInfo>(_scope)

    val deepLKey = ReplayedLiveProperty(_scope, DeepLKeyInformation())
    val yandexKey = ReplayedLiveProperty(_scope, YandexKeyInformation())

    val askDeepLKeySignal: LiveProperty<Boolean> = LiveProperty(_scope, false)

    val askYandexKeySignal: LiveProperty<Boolean> = LiveProperty(_scope, false)

    val showNotificationsPermissionNotAllowedDialog = SimpleSignalProperty(_scope)

    val showBatteryOptimizationForRemindersDialog = SimpleSignalProperty(_scope)

    val showBatteryOptimizationEnabledDialog = SimpleSignalProperty(_scope)

    val showBatteryOptimizationDisabledDialog = SimpleSignalProperty(_scope)

    val showUILanguageDialog = SignalProperty<UILanguageInformation>(_scope)

    val showPurchaseDialog: LiveProperty<Boolean> = LiveProperty(_scope, false)

    val showRemindersDialog: LiveProperty<Set<Reminder>> = LiveProperty(_scope, setOf())

    val showToast: LiveProperty<ToastType> = LiveProperty(_scope, ToastType.NONE)

    val showDatabaseIntegrityFixDialog: SignalProperty<DatabaseIntegrityError> = SignalProperty(_scope)

    val showDatabaseIntegrityFixSuccessDialog: SignalProperty<List<LanguagePair>> = SignalProperty(_scope)

    val showDatabaseIntegrityFixFailedDialog: SimpleSignalProperty = SimpleSignalProperty(_scope)

    val rateUsSignal: LiveProperty<Boolean> = LiveProperty(_scope, false)

    val showGdprConsent: LiveProperty<Boolean> = LiveProperty(_scope, false)

    val reminders = ReplayedLiveProperty(_scope, setOf<ReminderGroup>())

    val notificationPermission: ReplayedLiveProperty<PermissionState> = ReplayedLiveProperty(_scope,
        PermissionState.NOT_ALLOWED)

    val batteryOptimization: ReplayedLiveProperty<BatteryOptimizationPermission> = ReplayedLiveProperty(_scope,
        BatteryOptimizationPermission.UNKNOWN)

    val uiLanguageLive: LiveProperty<UILanguage> = LiveProperty(_scope, UILanguage(Language.NONE))

    val gdprConsent = ReplayedLiveProperty(_scope, GdprConsentInformation(false))

    /**
     * These properties start null and get their first value on the first updateInformation run, so
     * observers must accept null before onStart.
     */
    val wordAppearance = ReplayedLiveProperty<WordAppearanceInformation>(_scope, null)

    val gameSettings = ReplayedLiveProperty<GameInformation>(_scope, null)

    val backupSettings = ReplayedLiveProperty<BackupInformation>(_scope, null)

    val synchronizationSettings = ReplayedLiveProperty<SynchronizationInformation>(_scope, null)

    val pronunciationInformation = ReplayedLiveProperty<PronunciationInformation>(_scope, null)

    val spacedRepetitionInformation = ReplayedLiveProperty<SpacedRepetitionInformation>(_scope, null)

    /**
     * The constructor-only parameters are copied here because the matching vals are declared
     * without initializers; only adsService is reduced, to its consentManager.
     */
    init {
        _log = log
        _adsConsentManager = adsService.consentManager
        _preferences = preferences
        _hintManager = hintManager
        _billingService = billingService
        _systemPolicyService = systemPolicyService
        _systemNavigatorService = systemIntegrationService
        _uiLocaleService = uiLocaleService
        _ttsManager = ttsManager
        _domainProviders = domainProviders
        _checkTranslationApiAvailability = checkTranslationApiAvailability
        _wordAppearanceSettings = wordAppearanceSettings
        _gameSettings = gameSettings
        _backupStates = backupStates
        _useCaseProvider = useCaseProvider
    }

    /**
     * Example: a supported list holding English and German with an active language of French gives
     * UILanguage(French, false).
     */
    private fun getUILanguage() : UILanguage {
        val language = _uiLocaleService.language
        return if (language in _uiLocaleService.supportedLanguages) {
            UILanguage(language)
        } else {
            UILanguage(language, false)
        }
    }

    /**
     * Returns Language.NONE when no native-language preference was ever stored, rather than
     * converting a missing value.
     */
    private fun getNativeLanguage(): Language {
        return if (_preferences.isNativeLanguageSettingsExist()) {
            _preferences.nativeLanguage.toLanguage()
        } else {
            Language.NONE
        }
    }

    /**
     * Groups the raw reminder set through ReminderGroup.detectGroups; called after every change in
     * onReminderSelected so the shown groups match the stored reminders.
     */
    private fun getReminderGroups(): Set<ReminderGroup> {
        return ReminderGroup.detectGroups(_reminderModel.reminders.value)
    }


    /**
     * Suspends on the sign-in service, so updateInformation calls it inside a coroutine; both a
     * null email and an error result give an empty email.
     */
    private suspend fun getSynchronizationInformation() : SynchronizationInformation {
        return when (val account = _domainProviders.services.googleSigner.getSignedAccount()) {
            is AppResult.Success -> SynchronizationInformation(account.value.getEmail() ?: "")
            is AppResult.Error -> SynchronizationInformation("")
        }
    }

    private fun getBackupInformation(): BackupInformation {
        return with (_backupStates) {
            BackupInformation(
                backupAutomatically,
                backupPath,
                readableBackupPath,
                isBackupPathValid,
                lastBackupDateInMillis
            )
        }
    }

    /**
     * Reads the database settings and game settings at call time, so the value is only as fresh as
     * the last updateInformation run.
     */
    private fun getGameInformation(): GameInformation {
        return GameInformation(
            _databaseModel.dbSettings.windowSize,
            _databaseModel.dbSettings.randomWords,
            _gameSettings.gameKeyboard
        )
    }

    private fun getWordAppearanceInformation(): WordAppearanceInformation {
        return with(_wordAppearanceSettings) {
            WordAppearanceInformation(
                showFieldForNativeLanguage,
                drawWordsInGenderColor,
                markCyrillicCharsInLatinField
            )
        }
    }

    private fun onNativeLanguageUpdate(nativeLanguage: Language) {
        nativeLanguageLive.value = nativeLanguage

    }

    /**
     * Matches the stored package code against the available packages; the whole list is kept even
     * when no match is found, so the screen can still offer a choice.
     */
    private fun buildPronunciationInformation(): PronunciationInformation {
        val supportedTtsPackage = _ttsManager.getAvailableTtsPackages()
        val currentPackage = supportedTtsPackage.find { it.code == _ttsPreferences.ttsPackageCode }
        return PronunciationInformation(
            currentPackage,
            supportedTtsPackage
        )
    }

    /**
     * Safe calls make a missing database or box list yield 0 instead of failing.
     */
    private fun buildSpacedRepetitionInformation(): SpacedRepetitionInformation {
        val numberOfBoxes = _databaseModel.databaseList.getEntireDataBase()?.boxes?.size ?: 0
        return SpacedRepetitionInformation(numberOfBoxes, _reminderModel.spacedReminders.value)
    }

    /**
     * Synchronous values are written first, in order; the sync account, key checks, health status
     * and delayed UI-language read finish later on _scope, so observers may see those properties
     * update after this method returns.
     */
    private fun updateInformation() {
        nativeLanguageLive.value = getNativeLanguage()

        reminders.value = getReminderGroups()

        uiLanguageLive.value = getUILanguage()
        // Re-read the UI language once more after a short delay
        _scope.launch {
            // The second read overwrites the first, so a locale change that lands within one
            // second is still shown.
            delay(1000)
            uiLanguageLive.value = getUILanguage()
        }

        wordAppearance.value = getWordAppearanceInformation()

        gameSettings.value = getGameInformation()

        backupSettings.value = getBackupInformation()

        // Launched separately because the account lookup suspends; until it finishes,
        // synchronizationSettings keeps its previous or null value.
        _scope.launch { synchronizationSettings.value = getSynchronizationInformation() }

        pronunciationInformation.value = buildPronunciationInformation()

        spacedRepetitionInformation.value = buildSpacedRepetitionInformation()

        updateDeepLKey()
        updateYandexKey()
        purchaseInformationLive.value = _billingService.getCurrentPremium()
        notificationPermission.value = _systemPolicyService.getNotificationPermission()
        batteryOptimization.value = _systemPolicyService.getAppBatteryOptimization()
        updateSystemHealthStatus()
        updateGdprConsent()
    }

    private fun updateGdprConsent() {
        gdprConsent.value = GdprConsentInformation(_adsConsentManager.isPrivacyOptionsRequired)
    }

    /**
     * Builds a list holding exactly one status for the wrong-stored-categories check. Example:
     * three wrong categories give an Error carrying a DatabaseIntegrityError with those three;
     * none give Good; a failed lookup gives Unknown and logs the cause.
     */
    private fun updateSystemHealthStatus() {
        _scope.launch {
            val allStatuses = mutableListOf<SystemHealthStatus>()
            when (val wrongStoredCategories = _useCaseProvider.findWrongStoredCategories.execute()) {
                is AppResult.Success -> {
                    val wrongStoredCategoriesError = when (wrongStoredCategories.value.isNotEmpty()) {
                        true -> SystemHealthStatus.Error(obj = DatabaseIntegrityError(wrongStoredCategories.value))
                        false -> SystemHealthStatus.Good()
                    }
                    allStatuses.add(wrongStoredCategoriesError)
                }
                is AppResult.Error -> {
                    allStatuses.add(SystemHealthStatus.Unknown())
                    _log.error("MainSettingViewModel::updateSystemHealthStatus error: ${wrongStoredCategories.value.message}", wrongStoredCategories.value.cause)
                }
            }
            // The whole SystemHealthInformation is replaced in one write, so observers never see a
            // half-built list.
            systemHealthStatus.value = SystemHealthInformation(allStatuses)
        }
    }

    /**
     * The visibility flag and the check result are combined into one value, so one write updates
     * both.
     */
    private fun updateYandexKey() {
        _scope.launch {
            val checkingResult = _checkTranslationApiAvailability.execute(TranslatorType.YANDEX)
            yandexKey.value = YandexKeyInformation(_translationVisibilityHelper.isShowYandexApi(), checkingResult)
        }
    }

    private fun updateDeepLKey() {
        _scope.launch {
            val checkingResult = _checkTranslationApiAvailability.execute(TranslatorType.DEEPL)
            deepLKey.value = DeepLKeyInformation(_translationVisibilityHelper.isShowDeepL(), checkingResult)
        }
    }

    /**
     * Pairs with onDestroy, which calls reset; onInit registers the subscriptions that reset is
     * meant to drop.
     */
    fun onCreate() {
        init()
    }

    fun onAboutTheAppPressed() {
        _model.currentFragment.value = AppSettingsModel.FragmentType.ABOUT_THE_APP
    }

    fun onRateUsPressed() {
        rateUsSignal.value = true
    }

    /**
     * Sends the current premium state to the purchase screen; purchaseInformationLive is refreshed
     * separately in updateInformation.
     */
    fun onPremiumVersionPressed() {
        showPurchaseInformationLive.value = _billingService.getCurrentPremium()
    }

    fun onDestroy() {
        reset()
    }

    fun onGoogleSynchronizationPressed() {
        _model.currentFragment.value = AppSettingsModel.FragmentType.CLOUD_SYNCHRONIZATION
    }

    fun onNativeLanguagePressed() {
        selectNativeLanguageLive.value = true
    }

    fun onWordsAppearanceSettingsPressed() {
        _model.currentFragment.value = AppSettingsModel.FragmentType.WORDS_APPEARANCE
    }

    fun onGameSettingsPressed() {
        _model.currentFragment.value = AppSettingsModel.FragmentType.GAME_SETTINGS
    }

    fun onBackupPressed() {
        _model.currentFragment.value = AppSettingsModel.FragmentType.BACKUP_RESTORE
    }

    fun onPronunciationSettingsPressed() {
        _model.currentFragment.value = AppSettingsModel.FragmentType.PRONUNCIATION_SETTINGS
    }

    /**
     * Reads the locale service at press time, so the dialog reflects the locale even if
     * uiLanguageLive is stale.
     */
    fun onUILanguageSettingsPressed() {
        showUILanguageDialog.signal(
            UILanguageInformation(
                _uiLocaleService.language,
                _uiLocaleService.supportedLanguages))
    }

    /**
     * A null selection forwards a null locale to setLocale.
     */
    fun onUILanguageSettingsSelected(languageType: Language?) {
        _uiLocaleService.setLocale(languageType?.getLocale())
    }

    fun onSpacedRepetitionPressed() {
        _model.currentFragment.value = AppSettingsModel.FragmentType.SPACED_REPETITION
    }

    /**
     * Refreshes everything each time the screen starts, since settings may have changed on other
     * screens or in the system meanwhile.
     */
    fun onStart() {
        updateInformation()
    }

    override fun onReset() {

    }

    /**
     * Changing the native language through the mediator writes languageModel.nativeLanguage, which
     * the first subscription then copies into nativeLanguageLive. Any change of a translation key
     * re-runs only that key's check. Returning to MAIN re-runs updateInformation. The mediator
     * handler ignores selections in any other mode.
     */
    override fun onInit() {
        add(_languageModel.nativeLanguage.subscribe({ onNativeLanguageUpdate(it) }, _scope))
        add(_apiKeysGlobalState.deepLApiKey.subscribe({ updateDeepLKey() }, _scope))
        add(_apiKeysGlobalState.yandexApiKey.subscribe({ updateYandexKey() }, _scope))
        add(_model.currentFragment.subscribe({ if (it == AppSettingsModel.FragmentType.MAIN) updateInformation() }, _scope))
        subscribe(_languageSelectionMediator.onLanguageSelection) { if (it.mode == LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION) { _languageModel.nativeLanguage.value = it.language } }
    }

    fun onStop() {

    }

    fun onRemindersPressed() {
        showRemindersDialog.value = _reminderModel.reminders.value
    }

    /**
     * When notifications are allowed, the press turns them off directly; otherwise it asks the
     * view to show the not-allowed dialog, whose answer comes back through
     * onNotificationPermissionAllowDialogFinish.
     */
    fun onNotificationPermissionPressed() {
        if (_systemPolicyService.isNotificationPermissionAllowed()) {
            _scope.launch { _systemNavigatorService?.disableNotifications() }
        } else {
            showNotificationsPermissionNotAllowedDialog.signal()
        }
    }

    /**
     * Enables notifications only when the dialog answer is true; a false answer does nothing.
     */
    fun onNotificationPermissionAllowDialogFinish(askForAllow: Boolean) {
        _scope.launch {
            if (askForAllow) {
                _systemNavigatorService.enableNotifications()
            }
        }
    }

    /**
     * Only DISABLE selects the disabled dialog; any other state, UNKNOWN included, shows the
     * enabled dialog.
     */
    fun onBatteryOptimizationPressed() {
        if (_systemPolicyService.getAppBatteryOptimization() == BatteryOptimizationPermission.DISABLE) {
            showBatteryOptimizationDisabledDialog.signal()
        } else {
            showBatteryOptimizationEnabledDialog.signal()
        }
    }

    fun onBatteryOptimizationEnabledFinish(askForDisable: Boolean) {
        _scope.launch {
            if (askForDisable) {
                _systemNavigatorService.disableBatteryOptimization()
            }
        }
    }

    /**
     * Marking the hint as displayed makes the hint check in onReminderSelected fail, so the
     * reminders battery dialog does not come back. The two flags act independently.
     */
    fun onBatteryOptimizationForRemindersDialogFinish(neverShowDialog: Boolean, toDisableOptimization: Boolean) {
        _scope.launch {
            if (neverShowDialog) {
                _hintManager.setDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_REMINDERS)
            }
            if (toDisableOptimization) {
                _systemNavigatorService.disableBatteryOptimization()
            }
        }
    }

    fun onYandexApiKeyPressed() {
        askYandexKeySignal.value = true
    }

    fun onDeepLApiKeyPressed() {
        askDeepLKeySignal.value = true
    }

    /**
     * Does nothing unless the highest status is ERROR; then only the first error carrying a
     * DatabaseIntegrityError is offered for repair, and errors of other kinds are skipped.
     */
    fun onSystemHealthPressed() {
        if (systemHealthStatus.value.highestStatusType == SystemHealthStatusType.ERROR) {
            systemHealthStatus.value.allErrors
                .mapNotNull { it.obj as? DatabaseIntegrityError }
                .firstOrNull()?.let { showDatabaseIntegrityFixDialog.signal(it) }
        }

    }

    /**
     * Order matters: the repair runs only after the backup succeeds, so a failed backup leaves the
     * data untouched and reports failure. In every branch the progress dialog is then hidden and
     * the health check re-run, which clears the error after a successful repair.
     */
    fun onDatabaseIntegrityRepairmentProceedPressed() {
        _scope.launch {
            updateWrongStoredCategoriesFixProgressDialog.act(ProgressDialogInfo(true))
            when (val backupResult = _domainProviders.services.internalFolderRepairBackupService.backup()) {
                is AppResult.Error -> {
                    _log.error(backupResult.value.message, backupResult.value.cause)
                    showDatabaseIntegrityFixFailedDialog.signal()
                }

                is AppResult.Success -> {
                    when (val fixWrongStoredCategoryResult = _useCaseProvider.repairWrongStoredCategories.execute()) {
                        is AppResult.Success -> {
                            // Wraps the repair result in DatabaseIntegrityError only to use its
                            // touchedLanguagePairs for the success dialog.
                            showDatabaseIntegrityFixSuccessDialog.signal(DatabaseIntegrityError(fixWrongStoredCategoryResult.value).touchedLanguagePairs)
                        }
                        is AppResult.Error -> {
                            _log.error(fixWrongStoredCategoryResult.value.message, fixWrongStoredCategoryResult.value.cause)
                            showDatabaseIntegrityFixFailedDialog.signal()
                        }
                    }
                }
            }
            updateWrongStoredCategoriesFixProgressDialog.act(ProgressDialogInfo(false))
            updateSystemHealthStatus()
        }
    }


    /**
     * Stores the new set first, so checkNotificationService and getReminderGroups see it. The
     * qualified name is needed because the parameter shadows the reminders property. The battery
     * dialog appears only when reminders remain, the hint was not dismissed for good and
     * optimization is not DISABLE; an empty set never shows it.
     */
    fun onReminderSelected(reminders: Set<Reminder>) {
        _reminderModel.reminders.value = reminders
        _reminderManager.checkNotificationService()
        this@MainSettingsViewModel.reminders.value = getReminderGroups()

        if (_reminderModel.reminders.value.isNotEmpty() &&
                !_hintManager.isDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_REMINDERS) &&
                _systemPolicyService.getAppBatteryOptimization() != BatteryOptimizationPermission.DISABLE) {
                showBatteryOptimizationForRemindersDialog.signal()
            }
    }

    fun onAskForPurchase() {
        showPurchaseDialog.value = true
    }

    fun onRateUsError() {
        showToast.value = ToastType.RATE_US_ERROR
    }

    /**
     * Sets a flag that the view observes; updateGdprConsent separately decides whether the GDPR
     * entry is visible.
     */
    fun onGdprPressed() {
        showGdprConsent.value = true
    }
}

/*
 * Builds the main settings screen from a preference XML and keeps it in step with
 * MainSettingsViewModel. Clicks on preferences go to view-model methods, and the view model's
 * streams set the summaries, visibility and dialogs. Setup in onViewCreated runs in a fixed order:
 * look up the preferences, hide the consume option, attach click listeners, subscribe to the
 * streams, then call the view model's onCreate. The order matters because every later step reads
 * the lateinit preference fields. Dialog results go back to the view model: reminder choices,
 * battery-optimization answers, UI language picks, purchase requests and the database repair
 * confirmation. onStart, onStop and onDestroy are forwarded to the view model, and onStop also
 * hides every progress dialog.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.preference.Preference
import app.util2.FailureResult
import app.util2.Localizer
import app.util2.Success
import app.util2.getResourceValue
import app.util2.getThemeColor
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.data.coordinators.reminders.Reminder
import com.syladex.fc.data.coordinators.reminders.ReminderGroup
import com.syladex.fc.domain.enums.BatteryOptimizationPermission
import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.domain.enums.PermissionState
import com.syladex.fc.presentation.core.helpers.SpannableHelper
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.EnterDeepLApiKeyDialog
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.EnterYandexApiKeyDialog
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.dialogfragments.views.LanguageSelectionDialog
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexNotificationDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialogs
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app_settings.helper.SettingsHelper
import com.syladex.fc.presentation.features.app_settings.types.DatabaseIntegrityError
import com.syladex.fc.presentation.features.app_settings.types.SystemHealthInformation
import com.syladex.fc.presentation.features.app_settings.types.SystemHealthStatusType
import com.syladex.fc.presentation.features.app_settings.viewmodels.MainSettingsViewModel
import com.syladex.fc.presentation.viewadapter.languages.ui_lang_adapter.UILangAdapter
import com.syladex.fc.presentation.wrappers.TranslationErrorCodeStringProvider
import com.syladex.fc.services.billing.auxiliary.PurchaseInformation
import com.syladex.fc.services.billing.auxiliary.PurchaseType
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2
import com.syladex.fc.domain.states.CharacterUsage
import com.syladex.fc.domain.enums.ErrorCode

/**
 * Settings fragment that keeps no settings state of its own beyond the preference references.
 * Everything it shows is read from view-model streams, and every click or dialog answer is
 * reported back to the view model.
 */
class MainSettingsFragment : PreferenceBaseFragment() {
    /**
     * Keys the progress dialogs held by _progressDialogs. A new constant needs a branch in
     * ProgressDialogsHolder.create, because the when that picks the title there has no else branch
     * and would not compile without one.
     */
    enum class ProgressDialogType {
        FIX_WRONG_STORED_CATEGORIES,
    }

    /**
     * The premium subscription info dialog has only its OK button, which closes it.
     */
    private class PremiumSubscriptionResultListener : SyladexCustomLayoutDialog.OnDialogClickListener {
        /**
         * Dismisses the dialog whatever resultCode it reports, so any clickable view registered on
         * the dialog closes it.
         */
        override fun onClick(dialog: android.app.Dialog, resultCode: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Builds the progress dialog for a given type on behalf of ExtendedProgressDialogs. It keeps a
     * reference to the fragment and reads the fragment's localizer and activity only when create
     * runs. Creation therefore needs the fragment to be attached, since requireActivity throws
     * IllegalStateException otherwise.
     */
    private class ProgressDialogsHolder(private val fragment: MainSettingsFragment) : ExtendedProgressDialogs<ProgressDialogType>() {
        override fun create(type: ProgressDialogType): com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog {
            // The title depends on the type; the message passed below is the same do-not-close
            // warning for every type.
            val title = when (type) {
                ProgressDialogType.FIX_WRONG_STORED_CATEGORIES -> fragment._localizer.getString(R.string.dialog_database_integrity_fix_title)
            }
            return com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog(
                fragment.requireActivity(),
                title,
                fragment._localizer.getString(R.string.dialog_progress_warning_not_close_the_app)
            )
        }
    }

    /**
     * Resolved once on first use and reused afterwards; every listener, dialog callback and
     * subscription in this class talks to this same instance.
     */
    private val _viewModel by lazy { _viewModelProvider.mainSettingsViewModel }
    /**
     * _helper formats the backup path line, and _stringProvider maps translation error codes to
     * both a text and a colour attribute for the API key summaries.
     */
    private val _helper by lazy { SettingsHelper(_localizer) }
    private val _stringProvider by lazy { TranslationErrorCodeStringProvider(_localizer) }
    /**
     * Lazy, so ProgressDialogsHolder is built only when a progress update or onStop first touches
     * it.
     */
    private val _progressDialogs: ExtendedProgressDialogs<ProgressDialogType> by lazy { ProgressDialogsHolder(this) }

    /**
     * Getters rather than stored fields: each access reads the helper from dependencies again.
     */
    private val _dateFormatHelper
        get() = dependencies.infrastructure.helpers.dateFormatHelper

    private val _stringHelper
        get() = dependencies.infrastructure.helpers.stringHelper

    /**
     * Package id put into the store link that rateUs opens.
     */
    private val APP_NAME = "com.syladex.fc"

    /**
     * Each lateinit preference is filled by assignControls. Reading one earlier throws
     * UninitializedPropertyAccessException, which is why onViewCreated calls assignControls before
     * anything else.
     */
    private lateinit var _nativeLanguagePreference: Preference
    private lateinit var _wordAppearance: Preference
    private lateinit var _deepLApiKeyPreference: Preference
    private lateinit var _yandexApiKeyPreference: Preference
    private lateinit var _remindersPreference: Preference
    private lateinit var _spacedRepetitionPreference: Preference
    private lateinit var _pronunciationSettingsPreference: Preference
    private lateinit var _uiLanguageSettingsPreference: Preference
    private lateinit var _gameSettingsPreference: Preference
    private lateinit var _backupPreference: Preference
    private lateinit var _googleSynchronizationPreference: Preference
    private lateinit var _notificationPermissionPreference: Preference
    private lateinit var _batteryOptimizationPreference: Preference
    /**
     * Hidden by adjustControls at setup; only the showConsumeInAppPremiumOption stream can make it
     * visible again.
     */
    private lateinit var _consumePremiumPurchase: Preference
    private lateinit var _premiumPreference: Preference
    private lateinit var _rateUsPreference: Preference
    private lateinit var _privacyPreference: Preference
    private lateinit var _aboutTheAppPreference: Preference
    private lateinit var _systemHealthPreference: Preference


    /**
     * Inflates R.xml.settings_main. Every key that assignControls looks up must exist in that
     * file, because each lookup ends in !! and a missing key throws NullPointerException.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_main, rootKey)
    }

    /**
     * Runs after assignControls and before the observers, so the consume option starts hidden
     * until the view model says otherwise.
     */
    private fun adjustControls() {
        // hide the consume premium purchase option.
        _consumePremiumPurchase.isVisible = false
    }

    /**
     * Shows the DeepL key dialog through the parent fragment manager under a fixed tag;
     * attachObservers calls this when askDeepLKeySignal emits true.
     */
    private fun askDeepLApiKey() {
        val dialog = EnterDeepLApiKeyDialog.newInstance()
        dialog.show(parentFragmentManager, "EnterDeepLApiKeyDialog")
    }

    /**
     * Works like askDeepLApiKey but for the Yandex key, and is driven by askYandexKeySignal.
     */
    private fun askYandexApiKey() {
        val dialog = EnterYandexApiKeyDialog.newInstance()
        dialog.show(parentFragmentManager, "EnterYandexApiKeyDialog")
    }

    /**
     * Binds every lateinit preference to its XML key. Because each lookup uses !!, a key renamed
     * in the XML fails here at view creation instead of later on a click.
     */
    private fun assignControls() {
        _nativeLanguagePreference = findPreference("preferenceNativeLanguage")!!
        _wordAppearance = findPreference("preferenceWordAppearance")!!
        _deepLApiKeyPreference = findPreference("preferenceDeepLApiKey")!!
        _yandexApiKeyPreference = findPreference("preferenceYandexApiKey")!!
        _remindersPreference = findPreference("preferenceNotifications")!!
        _spacedRepetitionPreference = findPreference("preferenceSpacedRepetition")!!
        _gameSettingsPreference = findPreference("preferenceGameSettings")!!
        _backupPreference = findPreference("preferenceBackup")!!
        _googleSynchronizationPreference = findPreference("preferenceGoogleSynchronization")!!
        _pronunciationSettingsPreference = findPreference("preferenceSpeechSettings")!!
        _uiLanguageSettingsPreference = findPreference("preferenceUILanguageSettings")!!
        _notificationPermissionPreference = findPreference("preferenceNotificationPermission")!!
        _batteryOptimizationPreference = findPreference("preferenceBatteryOptimization")!!
        _privacyPreference = findPreference("preferencePrivacy")!!
        _systemHealthPreference = findPreference("preferenceSystemHealth")!!

        // The consume, premium, review and about entries are looked up like the rest; the consume
        // entry is hidden right after by adjustControls.
        _consumePremiumPurchase = findPreference("preferenceConsumePremiumInApp")!!
        _premiumPreference = findPreference("preferencePremium")!!
        _rateUsPreference = findPreference("preferenceGiveUsReview")!!
        _aboutTheAppPreference = findPreference("preferenceAboutTheApp")!!
    }

    /**
     * Attaches listeners for the preferences whose settings live on other screens. Each one only
     * informs the view model and returns true, which marks the click as handled, so the preference
     * does not run its own default click action.
     */
    private fun assignFragmentListener() {
        _wordAppearance.setOnPreferenceClickListener {
            _viewModel.onWordsAppearanceSettingsPressed()
            return@setOnPreferenceClickListener true
        }
        _spacedRepetitionPreference.setOnPreferenceClickListener {
            _viewModel.onSpacedRepetitionPressed()
            return@setOnPreferenceClickListener true
        }
        _gameSettingsPreference.setOnPreferenceClickListener {
            _viewModel.onGameSettingsPressed()
            return@setOnPreferenceClickListener true
        }
        _backupPreference.setOnPreferenceClickListener {
            _viewModel.onBackupPressed()
            return@setOnPreferenceClickListener true
        }
        _googleSynchronizationPreference.setOnPreferenceClickListener {
            _viewModel.onGoogleSynchronizationPressed()
            return@setOnPreferenceClickListener true
        }
        _pronunciationSettingsPreference.setOnPreferenceClickListener {
            _viewModel.onPronunciationSettingsPressed()
            return@setOnPreferenceClickListener true
        }
        _uiLanguageSettingsPreference.setOnPreferenceClickListener {
            _viewModel.onUILanguageSettingsPressed()
            return@setOnPreferenceClickListener true
        }
    }

    /**
     * Attaches listeners for preferences handled by dialogs or actions started from this fragment.
     * As in assignFragmentListener, each forwards the click to the view model and returns true.
     */
    private fun assignListeners() {
        _nativeLanguagePreference.setOnPreferenceClickListener {
            _viewModel.onNativeLanguagePressed()
            return@setOnPreferenceClickListener true
        }

        _deepLApiKeyPreference.setOnPreferenceClickListener {
            _viewModel.onDeepLApiKeyPressed()
            return@setOnPreferenceClickListener true
        }

        _yandexApiKeyPreference.setOnPreferenceClickListener {
            _viewModel.onYandexApiKeyPressed()
            return@setOnPreferenceClickListener true
        }

        _remindersPreference.setOnPreferenceClickListener {
            _viewModel.onRemindersPressed()
            return@setOnPreferenceClickListener true
        }

        _consumePremiumPurchase.setOnPreferenceClickListener {
            _viewModel.onConsumePremiumPurchasePressed()
            return@setOnPreferenceClickListener true
        }

        _premiumPreference.setOnPreferenceClickListener {
            _viewModel.onPremiumVersionPressed()
            return@setOnPreferenceClickListener true
        }
        _yandexApiKeyPreference.setOnPreferenceClickListener {
            _viewModel.onYandexApiKeyPressed()
            return@setOnPreferenceClickListener true
        }
        _notificationPermissionPreference.setOnPreferenceClickListener {
            _viewModel.onNotificationPermissionPressed()
            return@setOnPreferenceClickListener true
        }

        _systemHealthPreference.setOnPreferenceClickListener {
            _viewModel.onSystemHealthPressed()
            return@setOnPreferenceClickListener true
        }


        _batteryOptimizationPreference.setOnPreferenceClickListener {
            _viewModel.onBatteryOptimizationPressed()
            return@setOnPreferenceClickListener true
        }

        _privacyPreference.setOnPreferenceClickListener {
            _viewModel.onPrivacyPressed()
            return@setOnPreferenceClickListener true
        }

        _rateUsPreference.setOnPreferenceClickListener {
            _viewModel.onRateUsPressed()
            return@setOnPreferenceClickListener true
        }

        _aboutTheAppPreference.setOnPreferenceClickListener {
            _viewModel.onAboutTheAppPressed()
            return@setOnPreferenceClickListener true
        }

        // The UI language entry is hidden when the device runs API level N or lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            _uiLanguageSettingsPreference.isVisible = false
        }
    }

    /**
     * Subscribes to every view-model stream. Some streams rewrite a summary or a visibility flag,
     * some open a dialog or start an action, and some deliver action wrappers handled through
     * runIfActed. The lambdas touch the lateinit preferences, so this must run after
     * assignControls.
     */
    private fun attachObservers() {
        subscribe(_viewModel.systemHealthStatus) { updateSystemHealthStatus(it) }
        subscribe(_viewModel.uiLanguageLive) { updateUILanguage(it) }
        subscribe(_viewModel.nativeLanguageLive) { updateNativeLanguage(it) }
        subscribe(_viewModel.purchaseInformationLive) { updatePremiumVersion(it) }
        // The emission is an action wrapper, and the native language dialog opens only from inside
        // runIfActed.
        subscribe(_viewModel.selectNativeLanguage) { action -> action.runIfActed { showLanguageSelectionDialog() } }
        subscribe(_viewModel.reminders) { updateReminders(it) }
        subscribe(_viewModel.deepLKey) { updateDeepLKey(it) }
        subscribe(_viewModel.yandexKey) { updateYandexKey(it) }
        // These Boolean signals act only on true; a false emission does nothing.
        subscribe(_viewModel.askDeepLKeySignal) { if (it) askDeepLApiKey() }
        subscribe(_viewModel.askYandexKeySignal) { if (it) askYandexApiKey() }
        subscribe(_viewModel.showRemindersDialog) { showRemindersDialog(it) }
        subscribe(_viewModel.showBatteryOptimizationForRemindersDialog) { showBatteryOptimizationForRemindersDialog() }
        subscribe(_viewModel.showPurchaseInformationLive) { showPurchasedVersionDialog(it) }
        // This can undo adjustControls and show the consume option again.
        subscribe(_viewModel.showConsumeInAppPremiumOption) { _consumePremiumPurchase.isVisible = it.visible }
        // Progress for the category repair is routed to the FIX_WRONG_STORED_CATEGORIES dialog;
        // the info carries both the visibility flag and the progress value.
        subscribe(_viewModel.updateWrongStoredCategoriesFixProgressDialog) { action ->
            action.runIfActed { progressInfo ->
                updateProgressDialog(ProgressDialogType.FIX_WRONG_STORED_CATEGORIES, progressInfo)
            }
        }
        subscribe(_viewModel.showPurchaseDialog) { if (it) showPurchasedDialog() }
        subscribe(_viewModel.rateUsSignal) { if (it) rateUs() }
        // showToast ignores ToastType.NONE, so an emission of NONE shows nothing.
        subscribe(_viewModel.showToast) { showToast(it) }
        subscribe(_viewModel.showDatabaseIntegrityFixDialog) { showDatabaseIntegrityFixDialog(it) }
        subscribe(_viewModel.showDatabaseIntegrityFixSuccessDialog) { showDatabaseIntegrityFixSuccessDialog(it) }
        subscribe(_viewModel.showDatabaseIntegrityFixFailedDialog) { showDatabaseIntegrityFixFailedDialog() }
        subscribe(_viewModel.notificationPermission) { updateNotificationPermission(it) }
        subscribe(_viewModel.batteryOptimization) { updateBatteryOptimization(it) }
        subscribe(_viewModel.showNotificationsPermissionNotAllowedDialog) { showNotificationsPermissionNotAllowedDialog() }
        subscribe(_viewModel.showBatteryOptimizationEnabledDialog) { showBatteryOptimizationEnabledDialog() }
        subscribe(_viewModel.showBatteryOptimizationDisabledDialog) { showBatteryOptimizationAlreadyDisabledDialog() }
        subscribe(_viewModel.showUILanguageDialog) { showUILanguageDialog(it) }
        
        // Observe data for UI updates
        subscribe(_viewModel.wordAppearance) { wordAppearance ->
            wordAppearance?.let { updateWordAppearance(it) }
        }
        // These streams may emit null; a null emission leaves the current summary unchanged.
        subscribe(_viewModel.gameSettings) { gameSettings ->
            gameSettings?.let { updateGameSettings(it) }
        }
        subscribe(_viewModel.backupSettings) { backupSettings ->
            backupSettings?.let { updateBackupSettings(it) }
        }
        subscribe(_viewModel.synchronizationSettings) { syncSettings ->
            syncSettings?.let { updateSynchronizationSettings(it) }
        }
        subscribe(_viewModel.pronunciationInformation) { pronunciationInfo ->
            pronunciationInfo?.let { updatePronunciationSettings(it) }
        }
        subscribe(_viewModel.spacedRepetitionInformation) { repetitionInfo ->
            repetitionInfo?.let { updateSpacedRepetitionInformation(it) }
        }
    }
    
    /**
     * Colours a status text by the highest status type in the health information. For WARNING and
     * ERROR, the count of entries of that same type is formatted into the string. So with highest
     * type ERROR, 2 errors and 5 warnings, the error text shows 2. UNKNOWN uses the secondary text
     * colour instead of a status colour.
     */
    private fun updateSystemHealthStatus(systemHealthInformation: SystemHealthInformation) {
        val _status =
            when (systemHealthInformation.getHighestStatusType()) {
                SystemHealthStatusType.GOOD -> {
                    _localizer.getString(R.string.system_health_status_good)
                }
                SystemHealthStatusType.WARNING -> {
                    _localizer.getString(
                        R.string.system_health_status_warning,
                        systemHealthInformation.getStatusCount(SystemHealthStatusType.WARNING),
                    )
                }
                SystemHealthStatusType.ERROR -> {
                    _localizer.getString(
                        R.string.system_health_status_error,
                        systemHealthInformation.getStatusCount(SystemHealthStatusType.ERROR),
                    )
                }
                SystemHealthStatusType.UNKNOWN -> {
                    _localizer.getString(R.string.system_health_status_unknown)
                }
            }

        // Both whens branch on the same four status types, pairing each text with its colour
        // attribute.
        val statusColor =
            when (systemHealthInformation.getHighestStatusType()) {
                SystemHealthStatusType.GOOD -> R.attr.stroke_success_strong
                SystemHealthStatusType.WARNING -> R.attr.stroke_warning_strong
                SystemHealthStatusType.ERROR -> R.attr.stroke_error_strong
                SystemHealthStatusType.UNKNOWN -> R.attr.colorSecondaryText
            }

        // SpannableHelper.changeColor returns the coloured text used as the summary. The colour
        // attribute is resolved through the activity, so this needs the fragment to be attached.
        _systemHealthPreference.summary =
            SpannableHelper
                .changeColor(
                    _status,
                    requireActivity().getThemeColor(statusColor),
                )
    }

    /**
     * Writes the summary only on API level N and above; below that the summary is left unchanged.
     * A supported language shows its display name, while NONE gives an empty summary. An
     * unsupported language shows a not-supported message that includes its name.
     */
    private fun updateUILanguage(uiLanguage: MainSettingsViewModel.UILanguage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (uiLanguage.isSupported) {
                if (uiLanguage.language != LanguageType.NONE) {
                    _uiLanguageSettingsPreference.summary = uiLanguage.language.displayName
                } else {
                    _uiLanguageSettingsPreference.summary = ""
                }
            } else {
                _uiLanguageSettingsPreference.summary =
                    _localizer.getString(
                        R.string.preference_ui_language_not_supported,
                        uiLanguage.language.displayName,
                    )
            }
        }
    }

    /**
     * Sets the not-selected text first and overwrites it only when a language is given, so null
     * shows the not-selected message.
     */
    private fun updateNativeLanguage(nativeLanguage: LanguageType?) {
        _nativeLanguagePreference.summary =
            _nativeLanguagePreference.context.getString(R.string.preference_languages_native_language_not_selected)

        nativeLanguage?.let {
            _nativeLanguagePreference.summary = it.displayName
        }
    }

    /**
     * Maps the two permission states to a text and a colour: allowed in the success colour, not
     * allowed in the warning colour.
     */
    private fun updateNotificationPermission(notificationPermission: PermissionState) {
        val title =
            when (notificationPermission) {
                PermissionState.ALLOWED -> R.string.preference_permission_allowed
                PermissionState.NOT_ALLOWED -> R.string.preference_permission_not_allowed
            }.let {
                _localizer.getString(it)
            }

        val argbColor =
            when (notificationPermission) {
                PermissionState.ALLOWED -> R.attr.stroke_success_strong
                PermissionState.NOT_ALLOWED -> R.attr.stroke_warning_strong
            }

        _notificationPermissionPreference.summary =
            SpannableHelper
                .changeColor(title, requireActivity().getThemeColor(argbColor))
    }

    /**
     * Chooses title and summary from the purchased version, and the two subscription summaries
     * include the price. Any type not listed, FREE included, falls to the free-version texts.
     */
    private fun updatePremiumVersion(versionInfo: PurchaseInformation) {
        var title = ""
        var summary = ""

        when (versionInfo.purchasedVersion) {
            PurchaseType.LIFE_TIME -> {
                title = _localizer.getString(R.string.pref_premium_settings_life_time_2017)
                summary = _localizer.getString(R.string.pref_premium_settings_life_time_2017_summary)
            }

            PurchaseType.SUBSCRIPTION_ONE_MONTH -> {
                title = _localizer.getString(R.string.pref_premium_settings_subscription_2020_one_month)
                summary = _localizer.getString(R.string.pref_premium_settings_subscription_2020_one_month_summary, versionInfo.price)
            }

            PurchaseType.SUBSCRIPTION_ONE_YEAR -> {
                title = _localizer.getString(R.string.pref_premium_settings_subscription_2021_one_year)
                summary = _localizer.getString(R.string.pref_premium_settings_subscription_2021_one_year_summary, versionInfo.price)
            }

            else -> {
                title = _localizer.getString(R.string.pref_premium_settings_free_version_title)
                summary = _localizer.getString(R.string.pref_premium_settings_free_version_summary)
            }
        }
        // Looks the preference up by key instead of using _premiumPreference; if the key is
        // missing, the ?. makes this a no-op.
        findPreference<Preference>("preferencePremium")?.apply {
            this.title = title
            this.summary = summary
        }
    }

    /**
     * Delegates to ExtendedProgressDialogs.update with the visibility flag and progress taken from
     * the info.
     */
    private fun updateProgressDialog(
        type: ProgressDialogType,
        info: ProgressDialogInfo,
    ) {
        _progressDialogs.update(type, info.visible, info.progress)
    }

    /**
     * Resets the enabled state and summary on every call, then checks in order: no TTS engine
     * available, no current engine selected, then the current package's label. If none of these
     * match, the reset summary stays. The preference is disabled only when a current package
     * exists and the list of available packages is empty.
     */
    private fun updatePronunciationSettings(information: MainSettingsViewModel.PronunciationInformation) {
        _pronunciationSettingsPreference.isEnabled = true
        _pronunciationSettingsPreference.summary = _localizer.getString(R.string.tts_not_available)

        if (information.noTtsAvailable) {
            _pronunciationSettingsPreference.summary = _localizer.getString(R.string.tts_not_available)
            return
        }

        if (information.currentIsEmpty) {
            _pronunciationSettingsPreference.summary = _localizer.getString(R.string.tts_not_selected)
            return
        }

        if (information.currentTtsPackage != null) {
            _pronunciationSettingsPreference.summary = information.currentTtsPackage.label

            if (information.availableTtsPackages.isEmpty()) {
                _pronunciationSettingsPreference.isEnabled = false
            }
        }
    }

    /**
     * Lists each reminder group's toString on its own line, in the set's iteration order; an empty
     * set shows the no-reminders text instead. The isNotEmpty check on the builder adds a line
     * break only before the second and later entries, so two groups give two lines with no leading
     * or trailing break.
     */
    private fun updateReminders(reminders: Set<ReminderGroup>) {
        val summary = StringBuilder()
        if (reminders.isNotEmpty()) {
            reminders.forEach { group ->
                if (summary.isNotEmpty()) {
                    summary.append("\n")
                }
                summary.append(group.toString())
            }
        } else {
            summary.append(_localizer.getString(R.string.preference_notifications_no_reminders))
        }

        _remindersPreference.summary = summary.toString()
    }

    /**
     * Builds two lines. The first formats numberOfBoxes minus two into the Leitner summary string,
     * so 7 boxes gives 5. The second tells whether the notifications are switched on or off.
     */
    private fun updateSpacedRepetitionInformation(information: MainSettingsViewModel.SpacedRepetitionInformation) {
        val notificationState =
            when {
                information.notifications -> R.string.setting_is_switched_on
                else -> R.string.setting_is_switched_off
            }
        // show summary
        _spacedRepetitionPreference.summary =
            StringBuilder()
                .append(_localizer.getString(R.string.preference_leitner_summary, information.numberOfBoxes - 2))
                .append("\n")
                .append(
                    getSetting(
                        R.string.preference_leitner_notification,
                        _localizer.getString(notificationState),
                    ),
                ).toString()
    }

    /**
     * Shows the synced account email when one is present, otherwise the generic cloud sync text.
     */
    private fun updateSynchronizationSettings(syncSettings: MainSettingsViewModel.SynchronizationInformation) {
        val synchronizedEmail = syncSettings.email

        _googleSynchronizationPreference.summary =
            synchronizedEmail ?: _localizer.getString(R.string.preference_cloud_sync_summary_name)
    }

    /**
     * Builds three lines: the backup path as SettingsHelper formats it from the readable path and
     * its validity flag, the time of the last backup, and whether automatic backup is on.
     */
    private fun updateBackupSettings(backupSettings: MainSettingsViewModel.BackupInformation) {
        _backupPreference.summary =
            StringBuilder()
                .append(_helper.getBackupPath(backupSettings.readableBackupPath, backupSettings.isBackupPathValid))
                .append("\n")
                .append(
                    _localizer.getString(
                        R.string.date_diff_label,
                        _dateFormatHelper.getLastBackupString(backupSettings.backupLastTimeInMillis),
                    ),
                ).append("\n")
                .append(
                    getSetting(
                        R.string.preference_backup_interval,
                        getSettingState(backupSettings.automaticallyBackup),
                    ),
                ).toString()
    }

    /**
     * ENABLED and UNKNOWN share the warning colour; only DISABLE gets the success colour.
     */
    private fun updateBatteryOptimization(batteryOptimizationType: BatteryOptimizationPermission) {
        val notificationStatus =
            when (batteryOptimizationType) {
                BatteryOptimizationPermission.ENABLED -> R.string.preference_battery_optimization_enabled
                BatteryOptimizationPermission.DISABLE -> R.string.preference_battery_optimization_disabled
                BatteryOptimizationPermission.UNKNOWN -> R.string.preference_battery_optimization_unknown
            }.let {
                _localizer.getString(it)
            }

        val notificationColor =
            when (batteryOptimizationType) {
                BatteryOptimizationPermission.ENABLED,
                BatteryOptimizationPermission.UNKNOWN,
                -> R.attr.stroke_warning_strong
                BatteryOptimizationPermission.DISABLE -> R.attr.stroke_success_strong
            }

        _batteryOptimizationPreference.summary =
            SpannableHelper
                .changeColor(notificationStatus, requireActivity().getThemeColor(notificationColor))
    }

    /**
     * Visibility follows show, and when show is false the summary keeps its previous value. On
     * success, the upper-cased status is shown in the OK colour, extended with the usage limit
     * when the service reports one. On failure, the error must be an app.util2.CodedError whose
     * errorCode is an ErrorCode. Both values are cast, so any other type throws
     * ClassCastException.
     */
    private fun updateDeepLKey(deepLKeyInformation: MainSettingsViewModel.DeepLKeyInformation) {
        // setup visibility of deepl key option
        _deepLApiKeyPreference.isVisible = deepLKeyInformation.show

        if (deepLKeyInformation.show) {
            when (val checkingResult = deepLKeyInformation.checkingResult) {
                is Success -> {
                    val successStatus = _localizer.getString(R.string.dialog_enter_yandex_api_key_textview_status_ok)
                    val color = _stringProvider.getTextColorId(ErrorCode.OK)
                    // summaryText is a var because the template result below may replace it.
                    var summaryText: CharSequence = SpannableHelper.changeColor(successStatus.uppercase(), requireActivity().getThemeColor(color))
                    // The success value is cast to TranslationServiceInfo. Its limits may be null,
                    // and then the summary stays the bare coloured status.
                    val limits = (checkingResult.value as com.syladex.fc.domain.enums.TranslationServiceInfo).limits
                    if (limits != null) {
                        val details = arrayOf(summaryText, getColoredLimits(limits))
                        // When the template resource is missing, the summary becomes an empty
                        // string instead of the status.
                        val template = _localizer.getStringOrNull(R.string.summary_with_details)
                        summaryText =
                            if (template == null) {
                                ""
                            } else {
                                // replace the numbered placeholders of the template with the styled parts
                                val builder = SpannableStringBuilder()
                                // Walks the template's placeholders, copying the literal text
                                // between them and inserting the styled parts in their place. This
                                // keeps the colour spans, which a formatted String could not
                                // carry.
                                var lastEnd = 0
                                val matcher = Localizer.PLACEHOLDER_PATTERN.matcher(template)
                                while (matcher.find()) {
                                    builder.append(template, lastEnd, matcher.start())
                                    val number = matcher.group(1)
                                    if (number != null) {
                                        // The captured number is one-based: 1 selects the status
                                        // text and 2 the limits text. Any other number, or a match
                                        // without that group, is copied through unchanged.
                                        val index = number.toInt() - 1
                                        if (index >= 0 && index < 2) {
                                            builder.append(details[index])
                                        } else {
                                            builder.append(matcher.group())
                                        }
                                    } else {
                                        builder.append(matcher.group())
                                    }
                                    lastEnd = matcher.end()
                                }
                                // Appends the text after the last placeholder; with no placeholder
                                // at all this copies the whole template.
                                builder.append(template, lastEnd, template.length)
                                builder
                            }
                    }
                    // The summary is the bare coloured status, the filled template, or an empty
                    // string when the template is missing.
                    _deepLApiKeyPreference.summary = summaryText
                }
                is FailureResult -> {
                    // The error code drives both the text and its colour through the same string
                    // provider.
                    val errorStatus = _stringProvider.getString((checkingResult.error as app.util2.CodedError).errorCode as ErrorCode).uppercase()
                    val color = _stringProvider.getTextColorId((checkingResult.error as app.util2.CodedError).errorCode as ErrorCode)
                    _deepLApiKeyPreference.summary =
                        SpannableHelper.changeColor(
                            errorStatus,
                            requireActivity().getThemeColor(color),
                        )
                }
            }
        }
    }

    /**
     * Formats the used percentage into the limit text and colours it by that same percentage,
     * using the thresholds in getTranslationLimitsProgressColor.
     */
    private fun getColoredLimits(limits: CharacterUsage): CharSequence {
        val formattedText = _localizer.getString(R.string.dialog_enter_deepl_api_key_limit_used, limits.percentUsed())
        return SpannableHelper.changeColor(
            formattedText,
            requireActivity().getThemeColor(getTranslationLimitsProgressColor(limits.percentUsed())),
        )
    }

    /**
     * Follows the same flow as updateDeepLKey, without the usage limits. A hidden option keeps its
     * old summary, and success shows the upper-cased OK status. Failure casts the error to
     * CodedError and its code to ErrorCode to pick the text and colour.
     */
    private fun updateYandexKey(yandexKeyInformation: MainSettingsViewModel.YandexKeyInformation) {
        // setup visibility of yandex key option
        _yandexApiKeyPreference.isVisible = yandexKeyInformation.show

        if (yandexKeyInformation.show) {
            when (val checkingResult = yandexKeyInformation.checkingResult) {
                is Success -> {
                    val successStatus = _localizer.getString(R.string.dialog_enter_yandex_api_key_textview_status_ok)
                    val color = _stringProvider.getTextColorId(ErrorCode.OK)
                    _yandexApiKeyPreference.summary =
                        SpannableHelper.changeColor(
                            successStatus.uppercase(),
                            requireActivity().getThemeColor(color),
                        )
                }
                is FailureResult -> {
                    val errorStatus = _stringProvider.getString((checkingResult.error as app.util2.CodedError).errorCode as ErrorCode).uppercase()
                    val color = _stringProvider.getTextColorId((checkingResult.error as app.util2.CodedError).errorCode as ErrorCode)
                    _yandexApiKeyPreference.summary =
                        SpannableHelper.changeColor(
                            errorStatus,
                            requireActivity().getThemeColor(color),
                        )
                }
            }
        }
    }

    /**
     * Builds three lines, each as label and state from getSetting: the native language field
     * switch, gender colouring and the Cyrillic warning.
     */
    private fun updateWordAppearance(wordAppearance: MainSettingsViewModel.WordAppearanceInformation) {
        _wordAppearance.summary =
            StringBuilder()
                .append(
                    getSetting(
                        R.string.preference_languages_show_native_language_fields,
                        getSettingState(wordAppearance.showFieldForNativeLanguage),
                    ),
                )
                .append("\n")
                .append(
                    getSetting(
                        R.string.preference_languages_colorize_word_in_gender_color,
                        getSettingState(wordAppearance.drawWordsInGenderColor),
                    ),
                )
                .append("\n")
                .append(
                    getSetting(
                        R.string.preference_languages_warning_about_cyrillic_chars,
                        getSettingState(wordAppearance.markCyrillicCharsInLatinField),
                    ),
                )
                .toString()
    }

    /**
     * Builds three lines: window size, random word selection and keyboard type.
     */
    private fun updateGameSettings(gameInformation: MainSettingsViewModel.GameInformation) {
        _gameSettingsPreference.summary =
            StringBuilder()
                .append(
                    getSetting(
                        R.string.pref_game_params_window_size,
                        getWindowSizeSummary(gameInformation.wordsInGame.toString()),
                    ),
                )
                .append("\n")
                .append(
                    getSetting(
                        R.string.pref_game_params_random_words,
                        getSettingState(gameInformation.selectWordRandomly),
                    ),
                )
                .append("\n")
                .append(
                    getSetting(
                        R.string.pref_game_params_keyboard_summary,
                        getKeyboardTypeSummary(gameInformation.keyboardType),
                    ),
                )
                .toString()
    }

    /**
     * Both keyboard types have a text. The when has no else, so a new KeyboardType constant must
     * be handled here for this to compile.
     */
    private fun getKeyboardTypeSummary(keyboardType: KeyboardType): String {
        return when (keyboardType) {
            KeyboardType.SYLADEX -> _localizer.getString(R.string.pref_game_params_keyboard_syladex)
            KeyboardType.ANDROID -> _localizer.getString(R.string.pref_game_params_keyboard_android)
        }
    }

    /**
     * Joins a localized label and a value with a colon and a space, so a label "Backup" and the
     * value "On" give "Backup: On".
     */
    private fun getSetting(
        @StringRes res: Int,
        value: String,
    ): String {
        return "${_localizer.getString(res)}: $value"
    }

    /**
     * Turns a flag into the localized switched-on or switched-off text.
     */
    private fun getSettingState(state: Boolean): String {
        val value = if (state) R.string.setting_is_switched_on else R.string.setting_is_switched_off

        return _localizer.getString(value)
    }

    /**
     * Maps a used percentage to a colour attribute: up to 70 is success, 71 to 90 is warning, and
     * above 90 is error. So 70 gives success, 85 gives warning and 91 gives error.
     */
    private fun getTranslationLimitsProgressColor(progress: Int) =
        when {
            progress <= 70 -> R.attr.stroke_success_strong
            progress <= 90 -> R.attr.stroke_warning_strong
            else -> R.attr.stroke_error_strong
        }

    /**
     * Parses the text back to an Int for the format argument. updateGameSettings passes
     * wordsInGame.toString(), so 10 becomes "10" and then 10 again. Text that is not an integer
     * throws NumberFormatException.
     */
    private fun getWindowSizeSummary(number: String): String {
        val pos = number.toInt()
        return _localizer.getString(R.string.pref_game_params_window_size_x, pos)
    }

    /**
     * Opens the store page through a market: URI. If no app handles that URI, startActivity throws
     * ActivityNotFoundException and the view model is told instead; showToast has a message for
     * ToastType.RATE_US_ERROR.
     */
    private fun rateUs() {
        try {
            requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$APP_NAME")))
        } catch (e: ActivityNotFoundException) {
            _viewModel.onRateUsError()
        }
    }

    /**
     * Information only: the dialog has a single OK button and nothing is reported back to the view
     * model.
     */
    private fun showBatteryOptimizationAlreadyDisabledDialog() {
        OneButtonDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_battery_optimization_already_disabled))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .show()
    }

    /**
     * Only the disable button reports back; cancelling leaves the view model uninformed.
     */
    private fun showBatteryOptimizationEnabledDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_battery_optimization_enabled))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .positiveButtonText(_localizer.getString(R.string.dialog_button_disable))
            .onPositive {
                _viewModel.onBatteryOptimizationEnabledFinish()
            }
            .build()
            .show()
    }

    /**
     * Both buttons report the never-show checkbox state, with true for disable and false for
     * later, so the view model receives the choice either way.
     */
    private fun showBatteryOptimizationForRemindersDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_battery_optimization_hint_for_reminders))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.investPopupDialogSize).float)
            .neverShowCheckBox(true)
            .positiveButtonText(_localizer.getString(R.string.dialog_button_disable))
            .negativeButtonText(_localizer.getString(R.string.dialog_button_later))
            .onPositive {
                _viewModel.onBatteryOptimizationForRemindersDialogFinish(it.notShowThisMessage, true)
            }
            .onNegative {
                _viewModel.onBatteryOptimizationForRemindersDialogFinish(it.notShowThisMessage, false)
            }
            .build()
            .show()
    }

    /**
     * Lists each touched language pair in both directions. Each direction is formatted by
     * language_pair_with_direction, the two are combined by word_separation, and the pairs are
     * joined by the string helper. Only the proceed button reports back, through
     * onDatabaseIntegrityRepairmentProceedPressed; cancel sends nothing.
     */
    private fun showDatabaseIntegrityFixDialog(databaseIntegrityError: DatabaseIntegrityError) {
        val touchedLanguagesList =
            _stringHelper.joinItemsWithSeparator(
                databaseIntegrityError
                    .getTouchedLanguagePairs()
                    .map { languagePair ->
                        _localizer.getString(
                            R.string.word_separation,
                            _localizer.getString(R.string.language_pair_with_direction, languagePair.first.displayName, languagePair.second.displayName),
                            _localizer.getString(R.string.language_pair_with_direction, languagePair.second.displayName, languagePair.first.displayName),
                        )
                    },
            )

        SyladexPopupDialog.Builder(requireActivity())
            .title(_localizer.getString(R.string.dialog_database_integrity_fix_title))
            .content(_localizer.getStringFromHtml(R.string.dialog_database_integrity_fix_text, touchedLanguagesList))
            .restrictWidth(
                requireActivity().getResourceValue(R.dimen.fragmentPopupDialogSize).float,
            )
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .positiveButtonText(_localizer.getString(R.string.dialog_button_proceed))
            .acceptCheckBox(_localizer.getString(R.string.dialog_database_integrity_fix_checkbox))
            .onPositive {
                _viewModel.onDatabaseIntegrityRepairmentProceedPressed()
            }
            .build()
            .show()
    }

    /**
     * Shows the title in the wrong-entry colour; the empty onPositive means the OK button reports
     * nothing.
     */
    private fun showDatabaseIntegrityFixFailedDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .title(_localizer.getString(R.string.dialog_database_integrity_fix_fail_title))
            .titleColor(requireActivity().getThemeColor(R.attr.colorWrongEnteredText))
            .content(_localizer.getStringFromHtml(R.string.dialog_database_integrity_fix_fail_text))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .onPositive {
            }
            .build()
            .show()
    }

    /**
     * Unlike the fix dialog, each repaired pair is listed in one direction only, first language to
     * second.
     */
    private fun showDatabaseIntegrityFixSuccessDialog(touchedLanguagePairs: List<LanguagePair2>) {
        val touchedLanguagesList: String =
            _stringHelper.joinItemsWithSeparator(
                touchedLanguagePairs
                    .map { languagePair ->
                        _localizer.getString(R.string.language_pair_with_direction, languagePair.first.displayName, languagePair.second.displayName)
                    },
            )

        SyladexPopupDialog.Builder(requireActivity())
            .title(
                _localizer.getStringFromHtml(
                    R.string.dialog_database_integrity_fix_success_title,
                ),
            )
            .content(_localizer.getStringFromHtml(R.string.dialog_database_integrity_fix_success_text, touchedLanguagesList))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .onPositive {
            }
            .build()
            .show()
    }

    /**
     * The explore button asks the view model to start a purchase.
     */
    private fun showDialogForFreeVersion() {
        UnlockPremiumFeatureDialog
            .Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_know_more_about_premium))
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .disablePremiumImage(true)
            .setExploreButtonListener {
                _viewModel.onAskForPurchase()
            }
            .build()
            .show()
    }

    /**
     * Reuses the one-button popup layout and hides its title, checkbox, close icon and separator,
     * leaving only the message and the positive button. No result listener is set here.
     */
    private fun showDialogForLifeTimePremium() {
        SyladexCustomLayoutDialog
            .Builder(requireActivity())
            .layout(R.layout.dialog_popup_one_button)
            .lightFont(false)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .addClickableView(R.id.btPositive)
            .setVisibilityForView(R.id.tvTitle, View.GONE)
            .setVisibilityForView(R.id.checkbox_never_show_again, View.GONE)
            .setVisibilityForView(R.id.imageview_close, View.GONE)
            .setVisibilityForView(R.id.view_caption_separator, View.GONE)
            .setTextForView(R.id.text_Message, _localizer.getStringFromHtml(R.string.dialog_about_lifetime_premium))
            .build()
            .show()
    }

    /**
     * The duration text comes from the subscription type and is empty for any other type. The
     * message and its tail are joined with TextUtils.concat, which keeps their styling. Auto-link
     * support is turned on for the message view.
     */
    private fun showDialogForPremiumSubscription(purchaseInformation: PurchaseInformation) {
        val duration =
            when (purchaseInformation.purchasedVersion) {
                PurchaseType.SUBSCRIPTION_ONE_YEAR -> {
                    _localizer.getString(R.string.dialog_buy_pro_period_year)
                }

                PurchaseType.SUBSCRIPTION_ONE_MONTH -> {
                    _localizer.getString(R.string.dialog_buy_pro_period_month)
                }

                else -> {
                    ""
                }
            }

        val textToDisplay1 =
            _localizer
                .getStringFromHtml(
                    R.string.dialog_about_premium_subscription,
                    duration,
                    purchaseInformation.price,
                )
        val textToDisplay2 = _localizer.getStringFromHtml(R.string.dialog_about_premium_subscription_tail)

        SyladexCustomLayoutDialog
            .Builder(requireActivity())
            .layout(R.layout.dialog_popup_one_button)
            .lightFont(false)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .addClickableView(R.id.btPositive)
            .setVisibilityForView(R.id.tvTitle, View.GONE)
            .setAutoLinkSupport(R.id.text_Message, true)
            .setVisibilityForView(R.id.checkbox_never_show_again, View.GONE)
            .setVisibilityForView(R.id.imageview_close, View.GONE)
            .setVisibilityForView(R.id.view_caption_separator, View.GONE)
            .setTextForView(
                R.id.text_Message,
                TextUtils.concat(textToDisplay1, textToDisplay2),
            )
            .setResultListener(PremiumSubscriptionResultListener())
            .build()
            .show()
    }

    /**
     * Opens through the activity's fragment manager, unlike the key dialogs, which use
     * parentFragmentManager.
     */
    private fun showLanguageSelectionDialog() {
        val fm = requireActivity().supportFragmentManager
        LanguageSelectionDialog.show(fm, LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION)
    }

    /**
     * Only the allow button reports back, with true; cancel sends nothing.
     */
    private fun showNotificationsPermissionNotAllowedDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_notification_permission_not_allowed))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_button_allow))
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .onPositive {
                _viewModel.onNotificationPermissionAllowDialogFinish(true)
            }
            .build()
            .show()
    }

    /**
     * purchaseDialogManager comes from the base class and is started on the parent fragment
     * manager.
     */
    private fun showPurchasedDialog() {
        purchaseDialogManager.start(parentFragmentManager)
    }

    /**
     * Picks the dialog by purchased version: lifetime, either subscription with its price, or the
     * free-version upsell.
     */
    private fun showPurchasedVersionDialog(purchaseInformation: PurchaseInformation) {
        when (purchaseInformation.purchasedVersion) {
            PurchaseType.LIFE_TIME -> showDialogForLifeTimePremium()
            PurchaseType.SUBSCRIPTION_ONE_MONTH, PurchaseType.SUBSCRIPTION_ONE_YEAR -> showDialogForPremiumSubscription(purchaseInformation)
            PurchaseType.FREE -> showDialogForFreeVersion()
        }
    }

    /**
     * The dialog also receives the version restrictions service. OK passes the chosen reminders to
     * the view model, NEED_TO_BUY asks for a purchase, and any other result code is ignored.
     */
    private fun showRemindersDialog(reminders: Set<Reminder>) {
        SyladexNotificationDialog
            .Builder(requireActivity(), dependencies.services.versionRestrictionsService)
            .setReminders(reminders)
            .setOnResultListener {
                if (it.result == SyladexNotificationDialog.ResultCode.OK) {
                    _viewModel.onReminderSelected(it.reminders)
                } else if (it.result == SyladexNotificationDialog.ResultCode.NEED_TO_BUY) {
                    _viewModel.onAskForPurchase()
                }
            }
            .build()
            .show()
    }

    /**
     * NONE returns early, and only RATE_US_ERROR has a message; every other type maps to null and
     * shows nothing. A toast that is shown always uses error severity.
     */
    private fun showToast(toastType: MainSettingsViewModel.ToastType) {
        if (toastType == MainSettingsViewModel.ToastType.NONE) {
            return
        }

        val messageId =
            when (toastType) {
                MainSettingsViewModel.ToastType.RATE_US_ERROR -> R.string.feedback_rate_us_error
                else -> null
            }

        messageId?.let { messageIdNotNull ->
            SyladexToast.makeText(
                requireActivity(),
                _localizer.getString(messageIdNotNull),
                Toast.LENGTH_SHORT,
                SeverityType.ERROR,
            )
                .show()
        }
    }

    /**
     * Fills the adapter with the supported languages and then appends the system default entry
     * last. On OK, the picked item goes to the view model: its language, or null for the system
     * default entry. A non-OK result, or an item id that finds no item, does nothing. The list is
     * non-modal and dims the background to 0.8.
     */
    private fun showUILanguageDialog(uiLanguageInformation: MainSettingsViewModel.UILanguageInformation) {
        val activity = requireActivity()
        val adapter = UILangAdapter(activity, R.layout.item_ui_language_dropdown, false)
        uiLanguageInformation.supportedLanguages.forEach {
            with(adapter) {
                addItem(it)
            }
        }
        adapter.addSystemDefaultLanguageItem()

        SyladexPopupListDialog
            .Builder(activity, adapter)
            .setWidthRestrictionCoeff(activity.applicationContext.getResourceValue(R.dimen.roundGameDialogSize).float)
            .setModal(false)
            .setDimLevel(0.8f)
            .setDividerVisibility(false)
            .showCancelButton(false)
            .setResultListener { result ->
                if (result.type == DialogResultType.OK) {
                    adapter.getItem(result.itemId)
                        ?.let { item ->
                            _viewModel.onUILanguageSettingsSelected(
                                if (!item.isSystemDefaultLanguage) {
                                    item.language
                                } else {
                                    null
                                },
                            )
                        }
                }
            }
            .show()
    }

    /**
     * Setup order matters. The preference references must be assigned before listeners and
     * observers use them. adjustControls hides the consume option before any observer can show it.
     * The view model's onCreate runs last, with every subscription already in place.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        assignControls()

        adjustControls()

        assignListeners()

        assignFragmentListener()

        attachObservers()

        _viewModel.onCreate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Forwards start to the view model after the base class has run.
     */
    override fun onStart() {
        super.onStart()
        _viewModel.onStart()
    }

    /**
     * Hides every progress dialog before telling the view model to stop, so none stays on screen
     * while the fragment is not visible.
     */
    override fun onStop() {
        super.onStop()

        _progressDialogs.hideAll()

        _viewModel.onStop()
    }

    /**
     * Forwards destruction to the view model after the base class has run.
     */
    override fun onDestroy() {
        super.onDestroy()

        _viewModel.onDestroy()
    }
}

/*
 * Builds the main settings screen from a preference XML resource and acts as a thin view layer
 * over MainSettingsViewModel. onCreatePreferences inflates the preferences and looks up each row.
 * It then attaches click listeners that only forward to the view model, subscribes to the view
 * model's streams, and calls viewModel.onCreate last. State streams rewrite row summaries, titles,
 * colours and visibility. Signal streams open dialogs, whose button results go back to the view
 * model through its on...Finish or on...Pressed methods. Lifecycle calls are forwarded to the view
 * model, progress dialogs are hidden on stop, and subscriptions are cleared on destroy.
 */
package com.syladex.fc.app_settings.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.syladex.fc.R
import com.syladex.fc.app_settings.helper.SettingsHelper
import com.syladex.fc.app_settings.types.DatabaseIntegrityError
import com.syladex.fc.app_settings.types.SystemHealthInformation
import com.syladex.fc.app_settings.types.SystemHealthStatusType
import com.syladex.fc.app_settings.viewmodels.MainSettingsViewModel
import com.syladex.fc.billing.auxiliary.PurchaseInformation
import com.syladex.fc.billing.auxiliary.PurchaseType
import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.dialogfragments.views.LanguageSelectionDialog
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.dialogs.SyladexNotificationDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexPopupListDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.dialogs.info.ProgressDialogInfo
import com.syladex.fc.domain.enums.BatteryOptimizationPermission
import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.domain.enums.PermissionState
import com.syladex.fc.editing_dialog.EnterDeepLApiKeyDialog
import com.syladex.fc.editing_dialog.EnterYandexApiKeyDialog
import com.syladex.fc.helpers.SpannableHelper
import com.syladex.fc.infrastructure.services.ads.AdsConsentManager
import com.syladex.fc.main.views.ExtendedProgressDialogs
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.viewadapter.languages.ui_lang_adapter.UILangAdapter
import com.syladex.fc.presentation.wrappers.TranslationErrorCodeStringProvider
import com.syladex.fc.reminders.Reminder
import com.syladex.fc.reminders.ReminderGroup
import K2.TranslationErrorCode
import P2.TtsManager
import U2.CheckingResult
import U2.LocalizerProvider
import U2.ResourceHelper.color
import U2.ResourceHelper.dimension
import z2.Language
import z2.LanguagePair

/**
 * Holds no settings values itself. Every row's text comes from a view-model emission, and every
 * user choice is handed back to the view model, so behaviour changes usually belong in the view
 * model rather than here.
 */
class MainSettingsFragment : PreferenceBaseFragment() {
    /**
     * These lateinit rows are assigned only in assignControls. Reading any of them before
     * onCreatePreferences has run throws UninitializedPropertyAccessException, so listeners and
     * observers must be attached after that call.
     */
    private lateinit var _gameSettingsPreference: Preference
    private lateinit var _uiLanguageSettingsPreference: Preference
    private lateinit var _batteryOptimizationPreference: Preference
    private lateinit var _notificationPermissionPreference: Preference
    private lateinit var _googleSynchronizationPreference: Preference
    private lateinit var _wordAppearance: Preference
    private lateinit var _spacedRepetitionPreference: Preference
    private lateinit var _backupPreference: Preference
    private lateinit var _nativeLanguagePreference: Preference
    private lateinit var _deepLApiKeyPreference: Preference
    private lateinit var _yandexApiKeyPreference: Preference
    private lateinit var _remindersPreference: Preference
    private lateinit var _gdprConsentPreference: Preference
    private lateinit var _systemHealthPreference: Preference
    private lateinit var _pronunciationSettingsPreference: Preference
    private lateinit var _premiumPreference: Preference
    private lateinit var _rateUsPreference: Preference
    private lateinit var _aboutTheAppPreference: Preference

    /**
     * Package id placed into the market URI that rateUs opens.
     */
    private val APP_NAME = "com.syladex.fc"
    /**
     * Resolved on first access, which happens inside attachObservers during onCreatePreferences.
     * The click lambdas registered earlier only read it when tapped.
     */
    private val viewModel by lazy { _viewModelProvider.mainSettingsViewModel }
    /**
     * These get() accessors walk the provider chain again on every read instead of caching. tts is
     * read only when an activity result arrives.
     */
    private val tts: TtsManager get() = _application.generalProvider.managersProvider.ttsManager
    private val adsConsentManager: AdsConsentManager get() = _application.generalProvider.servicesProvider.adsService.consentManager
    /**
     * Collects the handles returned by each subscribe call in attachObservers. They are released
     * together in onDestroy.
     */
    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
    private val stringHelper get() = _application.generalProvider.helpersProvider.stringHelper
    private val settingsHelper by lazy { SettingsHelper(_localizer) }
    private val dateFormatHelper get() = _application.generalProvider.helpersProvider.dateFormatHelper
    private val purchaseDialogHelper get() = _application.generalProvider.helpersProvider.purchaseDialogHelper
    /**
     * Maps a TranslationErrorCode to both a display string and a colour attribute id.
     * updateDeepLKey and updateYandexKey use it for their status summaries.
     */
    private val stringProvider by lazy { TranslationErrorCodeStringProvider(_localizer) }
    /**
     * Keyed by ProgressDialogType and created lazily with this fragment. updateProgressDialog
     * shows or updates an entry, and onStop hides them all.
     */
    private val progressDialogs: ExtendedProgressDialogs<ProgressDialogType> by lazy { MainSettingsProgressDialogs(this) }

    /**
     * Single key for the progress dialog shown while stored categories are being fixed. A new
     * progress dialog needs a new value here.
     */
    enum class ProgressDialogType {
        FIX_WRONG_STORED_CATEGORIES
    }

    /**
     * Must run after setPreferencesFromResource, because it looks each row up by key in the
     * inflated settings_main hierarchy. Every lookup uses !!, so a key renamed or removed in the
     * XML makes this throw NullPointerException at screen creation instead of failing silently
     * later.
     */
    private fun assignControls() {
        _nativeLanguagePreference = findPreference<Preference>("preferenceNativeLanguage")!!
        _wordAppearance = findPreference<Preference>("preferenceWordAppearance")!!
        _deepLApiKeyPreference = findPreference<Preference>("preferenceDeepLApiKey")!!
        _yandexApiKeyPreference = findPreference<Preference>("preferenceYandexApiKey")!!
        _remindersPreference = findPreference<Preference>("preferenceNotifications")!!
        _spacedRepetitionPreference = findPreference<Preference>("preferenceSpacedRepetition")!!
        _gameSettingsPreference = findPreference<Preference>("preferenceGameSettings")!!
        _backupPreference = findPreference<Preference>("preferenceBackup")!!
        _googleSynchronizationPreference = findPreference<Preference>("preferenceGoogleSynchronization")!!
        _pronunciationSettingsPreference = findPreference<Preference>("preferenceSpeechSettings")!!
        _uiLanguageSettingsPreference = findPreference<Preference>("preferenceUILanguageSettings")!!
        _notificationPermissionPreference = findPreference<Preference>("preferenceNotificationPermission")!!
        _batteryOptimizationPreference = findPreference<Preference>("preferenceBatteryOptimization")!!
        _gdprConsentPreference = findPreference<Preference>("preferenceGDPRConsent")!!
        _systemHealthPreference = findPreference<Preference>("preferenceSystemHealth")!!
        _premiumPreference = findPreference<Preference>("preferencePremium")!!
        _rateUsPreference = findPreference<Preference>("preferenceGiveUsReview")!!
        _aboutTheAppPreference = findPreference<Preference>("preferenceAboutTheApp")!!
    }

    private fun adjustControls() {

    }

    /**
     * Each listener only forwards the tap to the view model and returns true, which tells the
     * preference framework the click was handled. Any visible reaction arrives later through a
     * stream in attachObservers.
     */
    private fun assignListeners() {
        _nativeLanguagePreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onNativeLanguagePressed()
            true
        }
        _deepLApiKeyPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onDeepLApiKeyPressed()
            true
        }
        _yandexApiKeyPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onYandexApiKeyPressed()
            true
        }
        _remindersPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onRemindersPressed()
            true
        }
        _premiumPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onPremiumVersionPressed()
            true
        }
        _yandexApiKeyPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onYandexApiKeyPressed()
            true
        }

        _notificationPermissionPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onNotificationPermissionPressed()
            true
        }
        _systemHealthPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onSystemHealthPressed()
            true
        }
        _batteryOptimizationPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onBatteryOptimizationPressed()
            true
        }
        _gdprConsentPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onGdprPressed()
            true
        }
        _rateUsPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onRateUsPressed()
            true
        }
        _aboutTheAppPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onAboutTheAppPressed()
            true
        }

        // On API 24 and lower the UI language row is hidden. Its listener is still attached in
        // assignFragmentListener, but a hidden row cannot be tapped.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            _uiLanguageSettingsPreference.isVisible = false
        }
    }

    /**
     * Uses the same forward-and-return-true pattern as assignListeners. These rows are the ones
     * whose multi-line summaries are built from the view model's information objects further down.
     */
    private fun assignFragmentListener() {
        _wordAppearance.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onWordsAppearanceSettingsPressed()
            true
        }
        _spacedRepetitionPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onSpacedRepetitionPressed()
            true
        }
        _gameSettingsPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onGameSettingsPressed()
            true
        }
        _backupPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onBackupPressed()
            true
        }
        _googleSynchronizationPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onGoogleSynchronizationPressed()
            true
        }
        _pronunciationSettingsPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onPronunciationSettingsPressed()
            true
        }

        _uiLanguageSettingsPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onUILanguageSettingsPressed()
            true
        }
    }

    /**
     * Each subscription passes a callback plus lifecycleScope and keeps the returned handle in
     * _disposables. Boolean signal streams open their dialog only on true, so a false emission
     * does nothing. Nullable state streams skip null and keep the previous summary.
     */
    private fun attachObservers() {

        _disposables.add(
            viewModel.systemHealthStatus.subscribe(
                this::updateSystemHealthStatus,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.uiLanguageLive.subscribe(
                ::updateUILanguage,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.nativeLanguageLive.subscribe(
                this::updateNativeLanguage,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.purchaseInformationLive.subscribe(
                this::updatePremiumVersion,
                lifecycleScope
            )
        )
        // The emitted value is ignored, so any emission opens the native language picker.
        _disposables.add(
            viewModel.selectNativeLanguageLive.subscribe(
                { showLanguageSelectionDialog() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.reminders.subscribe(
                ::updateReminders,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.deepLKey.subscribe(
                ::updateDeepLKey,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.yandexKey.subscribe(
                ::updateYandexKey,
                lifecycleScope
            )
        )
        // True opens the DeepL key entry dialog. The Yandex signal below follows the same rule.
        _disposables.add(
            viewModel.askDeepLKeySignal.subscribe(
                { if (it) askDeepLApiKey() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.askYandexKeySignal.subscribe(
                { if (it) askYandexApiKey() },
                lifecycleScope
            )
        )
        // The emitted reminder set is passed straight into the dialog as its starting selection.
        _disposables.add(
            viewModel.showRemindersDialog.subscribe(
                ::showRemindersDialog,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showBatteryOptimizationForRemindersDialog.subscribe(
                { showBatteryOptimizationForRemindersDialog() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showPurchaseInformationLive.subscribe(
                ::showPurchasedVersionDialog,
                lifecycleScope
            )
        )

        // This stream goes through the base class's subscribe helper instead of _disposables. Its
        // callback acts only through event.runIfActed and passes the carried ProgressDialogInfo to
        // updateProgressDialog under the stored-categories key.
        subscribe(viewModel.updateWrongStoredCategoriesFixProgressDialog) { event ->
            event.runIfActed { info ->
                updateProgressDialog(ProgressDialogType.FIX_WRONG_STORED_CATEGORIES, info)
            }
        }

        _disposables.add(
            viewModel.showPurchaseDialog.subscribe(
                { if (it) showPurchasedDialog() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.rateUsSignal.subscribe(
                { if (it) rateUs() },
                lifecycleScope
            )
        )
        // Every toast type reaches showToast, which filters out NONE and any type without a mapped
        // string.
        _disposables.add(
            viewModel.showToast.subscribe(
                ::showToast,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showDatabaseIntegrityFixDialog.subscribe(
                ::showDatabaseIntegrityFixDialog,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showDatabaseIntegrityFixSuccessDialog.subscribe(
                ::showDatabaseIntegrityFixSuccessDialog,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showDatabaseIntegrityFixFailedDialog.subscribe(
                { showDatabaseIntegrityFixFailedDialog() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.gdprConsent.subscribe(
                ::updateGdprConsent,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showGdprConsent.subscribe(
                { if (it) showGdprDialog() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.notificationPermission.subscribe(
                ::updateNotificationPermission,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.batteryOptimization.subscribe(
                ::updateBatteryOptimization,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showNotificationsPermissionNotAllowedDialog.subscribe(
                { showNotificationsPermissionNotAllowedDialog() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showBatteryOptimizationEnabledDialog.subscribe(
                { showBatteryOptimizationEnabledDialog() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showBatteryOptimizationDisabledDialog.subscribe(
                { showBatteryOptimizationAlreadyDisabledDialog() },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.showUILanguageDialog.subscribe(
                ::showUILanguageDialog,
                lifecycleScope
            )
        )
        // Null emissions are skipped, so the row keeps whatever summary it last showed. The
        // following settings streams use the same guard.
        _disposables.add(
            viewModel.wordAppearance.subscribe(
                { if (it != null) updateWordAppearance(it) },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.gameSettings.subscribe(
                { if (it != null) updateGameSettings(it) },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.backupSettings.subscribe(
                { if (it != null) updateBackupSettings(it) },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.synchronizationSettings.subscribe(
                { if (it != null) updateSynchronizationSettings(it) },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.pronunciationInformation.subscribe(
                { if (it != null) updatePronunciationSettings(it) },
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.spacedRepetitionInformation.subscribe(
                { if (it != null) updateSpacedRepetitionInformation(it) },
                lifecycleScope
            )
        )
    }

    /**
     * The when is exhaustive over KeyboardType, so adding a keyboard type will not compile until
     * it is mapped to a string here.
     */
    private fun getKeyboardTypeSummary(keyboardType: KeyboardType): String {
        val res: Int = when (keyboardType) {
            KeyboardType.SYLADEX -> R.string.pref_game_params_keyboard_syladex
            KeyboardType.ANDROID -> R.string.pref_game_params_keyboard_android
        }
        return _localizer.getString(res)
    }

    /**
     * Formats a row line as label, colon and space, then value. A label L with value "5" gives "L:
     * 5".
     */
    private fun getSetting(res: Int, value: String): String {
        return _localizer.getString(res) + ": " + value
    }

    /**
     * Turns a boolean flag into the localized switched-on or switched-off text used in the
     * multi-line summaries.
     */
    private fun getSettingState(state: Boolean): String {
        val res: Int = if (state) R.string.setting_is_switched_on else R.string.setting_is_switched_off
        return _localizer.getString(res)
    }

    /**
     * Parses the string back to Int for the format argument, and throws NumberFormatException on
     * non-numeric input. Its only caller passes an Int converted with toString, so 10 becomes "10"
     * and then 10 again.
     */
    private fun getWindowSizeSummary(number: String): String {
        return _localizer.getString(R.string.pref_game_params_window_size_x, number.toInt())
    }

    /**
     * Opens a market URI for APP_NAME with ACTION_VIEW. If no installed activity handles that URI,
     * startActivity throws ActivityNotFoundException, which is caught and reported to the view
     * model instead of crashing.
     */
    private fun rateUs() {
        try {
            requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${APP_NAME}")))
        } catch (e: ActivityNotFoundException) {
            viewModel.onRateUsError()
        }
    }

    /**
     * Information-only dialog with a single OK button and no callback, so nothing is reported
     * back.
     */
    private fun showBatteryOptimizationAlreadyDisabledDialog() {
        OneButtonDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_battery_optimization_already_disabled))
            .restrictWidth(requireActivity().dimension(R.dimen.popupInfoDialogSize).float)
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .show()
    }

    /**
     * Only the positive button has a listener. The flag sent to the view model is true only when
     * the result is OK, so any other result on that button reports false.
     */
    private fun showBatteryOptimizationEnabledDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_battery_optimization_enabled))
            .restrictWidth(requireActivity().dimension(R.dimen.popupInfoDialogSize).float)
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .positiveButtonText(_localizer.getString(R.string.dialog_button_disable))
            .onPositive(object : SyladexPopupDialog.OnDialogClickListener {
                override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                    val isDisableCheckedByUser =
                        (resultObject.result == SyladexPopupDialog.DialogClickResultEnum.OK)
                    viewModel.onBatteryOptimizationEnabledFinish(isDisableCheckedByUser)
                }
            })
            .build()
            .show()
    }

    /**
     * The never-show checkbox is reported from both buttons along with whether Disable (true) or
     * Later (false) was chosen. This lets the view model store the opt-out either way.
     */
    private fun showBatteryOptimizationForRemindersDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_battery_optimization_hint_for_reminders))
            .restrictWidth(requireActivity().dimension(R.dimen.investPopupDialogSize).float)
            .neverShowCheckBox(true)
            .positiveButtonText(_localizer.getString(R.string.dialog_button_disable))
            .negativeButtonText(_localizer.getString(R.string.dialog_button_later))
            .onPositive { result ->
                viewModel.onBatteryOptimizationForRemindersDialogFinish(
                    result.notShowThisMessage,
                    true
                )
            }
            .onNegative { result ->
                viewModel.onBatteryOptimizationForRemindersDialogFinish(
                    result.notShowThisMessage,
                    false
                )
            }
            .build()
            .show()
    }

    /**
     * Each affected pair is rendered in both directions, first to second and second to first, and
     * the two are combined through the word_separation string. The per-pair strings are then
     * joined by stringHelper into the single argument for the dialog text.
     */
    private fun showDatabaseIntegrityFixDialog(databaseIntegrityError: DatabaseIntegrityError) {
        val languagePairs = stringHelper.joinItemsWithSeparator(
            databaseIntegrityError.touchedLanguagePairs.map { languagePair ->
                _localizer.getString(
                    R.string.word_separation,
                    _localizer.getString(
                        R.string.language_pair_with_direction,
                        languagePair.first.originalName,
                        languagePair.second.originalName
                    ),
                    _localizer.getString(
                        R.string.language_pair_with_direction,
                        languagePair.second.originalName,
                        languagePair.first.originalName
                    ),
                )
            }
        )

        // The dialog carries an accept checkbox. The positive listener still checks for an OK
        // result before starting the repair, so only OK calls
        // onDatabaseIntegrityRepairmentProceedPressed.
        SyladexPopupDialog.Builder(requireActivity())
            .title(_localizer.getString(R.string.dialog_database_integrity_fix_title))
            .content(_localizer.getStringFromHtml(R.string.dialog_database_integrity_fix_text, languagePairs))
            .restrictWidth(requireActivity().dimension(R.dimen.fragmentPopupDialogSize).float)
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .positiveButtonText(_localizer.getString(R.string.dialog_button_proceed))
            .acceptCheckBox(_localizer.getString(R.string.dialog_database_integrity_fix_checkbox))
            .onPositive(
                object : SyladexPopupDialog.OnDialogClickListener {
                    override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                        if (resultObject.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                            viewModel.onDatabaseIntegrityRepairmentProceedPressed()
                        }
                    }
                }
            )
            .build()
            .show()
    }

    /**
     * The title is tinted with the colorWrongEnteredText theme attribute. The empty positive
     * listener only closes the dialog.
     */
    private fun showDatabaseIntegrityFixFailedDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .title(_localizer.getString(R.string.dialog_database_integrity_fix_fail_title))
            .titleColor(requireActivity().color(R.attr.colorWrongEnteredText))
            .content(_localizer.getStringFromHtml(R.string.dialog_database_integrity_fix_fail_text))
            .restrictWidth(requireActivity().dimension(R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .onPositive { }
            .build()
            .show()
    }

    /**
     * Unlike the fix prompt, the success message lists each repaired pair in one direction only,
     * first to second.
     */
    private fun showDatabaseIntegrityFixSuccessDialog(touchedLanguagePairs: List<LanguagePair>) {
        val languagePairs = stringHelper.joinItemsWithSeparator(
            touchedLanguagePairs.map { languagePair ->
                _localizer.getString(
                    R.string.language_pair_with_direction,
                    languagePair.first.originalName,
                    languagePair.second.originalName
                )
            }
        )

        SyladexPopupDialog.Builder(requireActivity())
            .title(_localizer.getStringFromHtml(R.string.dialog_database_integrity_fix_success_title))
            .content(_localizer.getStringFromHtml(R.string.dialog_database_integrity_fix_success_text, languagePairs))
            .restrictWidth(requireActivity().dimension(R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .onPositive { }
            .build()
            .show()
    }

    /**
     * The spread of an empty array passes no format arguments to the HTML string. The explore
     * button asks the view model to start a purchase.
     */
    private fun showDialogForFreeVersion() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_know_more_about_premium, *emptyArray<String>()))
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(requireActivity().dimension(R.dimen.popupInfoDialogSize).float)
            .disablePremiumImage(true)
            .setExploreButtonListener {
                viewModel.onAskForPurchase()
            }
            .build()
            .show()
    }

    /**
     * Reuses the one-button popup layout with its title and never-show checkbox hidden. No result
     * listener is set, so pressing btPositive reports nothing back.
     */
    private fun showDialogForLifeTimePremium() {
        SyladexCustomLayoutDialog.Builder(requireActivity())
            .layout(R.layout.dialog_popup_one_button)
            .lightFont(false)
            .restrictWidth(requireActivity().dimension(R.dimen.popupInfoDialogSize).float)
            .addClickableView(R.id.btPositive)
            .setVisibilityForView(R.id.tvTitle, View.GONE)
            .setVisibilityForView(R.id.checkbox_never_show_again, View.GONE)
            .setTextForView(R.id.text_Message, _localizer.getStringFromHtml(R.string.dialog_about_lifetime_premium))
            .build()
            .show()
    }

    /**
     * The period text depends on the subscription length, and any other purchase type gets an
     * empty period. TextUtils.concat joins the HTML-formatted benefits and tail as CharSequences,
     * so their styling spans survive. Auto-link support is turned on for the message view.
     */
    private fun showDialogForPremiumSubscription(purchaseInformation: PurchaseInformation) {
        val period = when (purchaseInformation.purchasedVersion) {
            PurchaseType.SUBSCRIPTION_ONE_MONTH -> _localizer.getString(R.string.dialog_buy_pro_period_month)
            PurchaseType.SUBSCRIPTION_ONE_YEAR -> _localizer.getString(R.string.dialog_buy_pro_period_year)
            else -> ""
        }

        val benefits = _localizer.getStringFromHtml(R.string.dialog_about_premium_subscription, period, purchaseInformation.price)
        val tail = _localizer.getStringFromHtml(R.string.dialog_about_premium_subscription_tail)

        SyladexCustomLayoutDialog.Builder(requireActivity())
            .layout(R.layout.dialog_popup_one_button)
            .lightFont(false)
            .restrictWidth(requireActivity().dimension(R.dimen.popupInfoDialogSize).float)
            .addClickableView(R.id.btPositive)
            .setVisibilityForView(R.id.tvTitle, View.GONE)
            .setAutoLinkSupport(R.id.text_Message, true)
            .setVisibilityForView(R.id.checkbox_never_show_again, View.GONE)
            .setTextForView(R.id.text_Message, TextUtils.concat(benefits, tail))
            .setResultListener(PremiumSubscriptionResultListener())
            .build()
            .show()
    }

    /**
     * The form is shown by the ads consent manager. A non-null form error is only written to the
     * log and gives the user no feedback.
     */
    private fun showGdprDialog() {
        adsConsentManager.showPrivacyOptionsForm(requireActivity()) { formError ->
            if (null != formError) {
                _log.error("MainSettingsFragment::showGdprDialog error: ${formError.message}, code: ${formError.errorCode}")
            }
        }
    }

    /**
     * Opens the language picker on the activity's fragment manager in native-language mode. The
     * chosen language is expected back through nativeLanguageLive rather than a callback here.
     */
    private fun showLanguageSelectionDialog() {
        LanguageSelectionDialog.show(
            requireActivity().supportFragmentManager,
            LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION
        )
    }

    /**
     * Only Allow reports back, with true. Cancel has no listener, so the view model hears nothing
     * in that case.
     */
    private fun showNotificationsPermissionNotAllowedDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_notification_permission_not_allowed))
            .restrictWidth(requireActivity().dimension(R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_button_allow))
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .onPositive {
                viewModel.onNotificationPermissionAllowDialogFinish(true)
            }
            .build()
            .show()
    }

    /**
     * Starts the purchase flow on parentFragmentManager; this fragment receives no direct result
     * from it.
     */
    private fun showPurchasedDialog() {
        purchaseDialogHelper.start(parentFragmentManager)
    }

    /**
     * Exhaustive dispatch on the purchase type. Lifetime and free each get their own dialog, while
     * the monthly and yearly subscriptions share one dialog that shows the period and price.
     */
    private fun showPurchasedVersionDialog(purchaseInformation: PurchaseInformation) {
        when (purchaseInformation.purchasedVersion) {
            PurchaseType.LIFE_TIME -> showDialogForLifeTimePremium()
            PurchaseType.SUBSCRIPTION_ONE_MONTH,
            PurchaseType.SUBSCRIPTION_ONE_YEAR -> showDialogForPremiumSubscription(purchaseInformation)

            PurchaseType.FREE -> showDialogForFreeVersion()
        }
    }

    /**
     * The version restrictions service is handed to the dialog builder. OK passes the chosen
     * reminders to the view model, NEED_TO_BUY starts a purchase, and any other result code is
     * ignored.
     */
    private fun showRemindersDialog(reminders: Set<Reminder>) {
        SyladexNotificationDialog.Builder(requireActivity(), _application.generalProvider.servicesProvider.versionRestrictionsService)
            .setReminders(reminders)
            .setOnResultListener { result ->
                when (result.result) {
                    SyladexNotificationDialog.ResultCode.OK -> {
                        viewModel.onReminderSelected(result.reminders)
                    }

                    SyladexNotificationDialog.ResultCode.NEED_TO_BUY -> {
                        viewModel.onAskForPurchase()
                    }

                    else -> {}
                }
            }
            .build()
            .show()
    }

    /**
     * NONE returns at once. Only RATE_US_ERROR has a string, so any other type maps to null and
     * shows nothing. The text comes from LocalizerProvider.getLocalizer rather than _localizer.
     */
    private fun showToast(toastType: MainSettingsViewModel.ToastType) {
        if (toastType == MainSettingsViewModel.ToastType.NONE) {
            return
        }

        val stringId: Int? = when (toastType) {
            MainSettingsViewModel.ToastType.RATE_US_ERROR -> R.string.feedback_rate_us_error
            else -> null
        }

        stringId?.let {
            SyladexToast.makeText(
                requireActivity(),
                LocalizerProvider.getLocalizer().getString(it),
                Toast.LENGTH_SHORT,
                SeverityType.ERROR
            ).show()
        }
    }

    /**
     * The adapter holds the supported languages followed by a system-default entry appended last.
     * The list is non-modal, dimmed to 0.8 and has no cancel button. On OK, an item lookup that
     * returns null does nothing; otherwise the system-default entry sends null and any other entry
     * sends its language.
     */
    private fun showUILanguageDialog(uiLanguageInformation: MainSettingsViewModel.UILanguageInformation) {
        val adapter = UILangAdapter(requireActivity(), R.layout.item_ui_language_dropdown, false)
        uiLanguageInformation.supportedLanguages.forEach {
            adapter.addItem(it)
        }
        adapter.addSystemDefaultLanguageItem()

        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setWidthRestrictionCoeff(requireActivity().applicationContext.dimension(R.dimen.roundGameDialogSize).float)
            .setModal(false)
            .setDimLevel(0.8f)
            .setDividerVisibility(false)
            .showCancelButton(false)
            .setResultListener { result ->
                if (result.type == DialogResultType.OK) {
                    adapter.getItem(result.itemId)?.let { selectedItem ->
                        viewModel.onUILanguageSettingsSelected(if (selectedItem.isSystemDefaultLanguage) null else selectedItem.language)
                    }
                }
            }
            .show()
    }

    /**
     * Three lines: the backup path as formatted by settingsHelper with its validity flag, the last
     * backup date, and whether automatic backup is on.
     */
    private fun updateBackupSettings(backupSettings: MainSettingsViewModel.BackupInformation) {
        val summary = buildString {
            append(settingsHelper.getBackupPath(backupSettings.readableBackupPath, backupSettings.isBackupPathValid))
            appendLine()
            append(_localizer.getString(R.string.date_diff_label, dateFormatHelper.getLastBackupString(backupSettings.backupLastTimeInMillis)))
            appendLine()
            append(getSetting(R.string.preference_backup_interval, getSettingState(backupSettings.automaticallyBackup)))
        }
        _backupPreference.summary = summary
    }

    /**
     * The text follows the permission state. The colour marks ENABLED and UNKNOWN with the warning
     * stroke and DISABLE with the success stroke. Both when expressions are exhaustive, so a new
     * state must be added in both.
     */
    private fun updateBatteryOptimization(batteryOptimizationType: BatteryOptimizationPermission) {
        val phraseRes: Int = when (batteryOptimizationType) {
            BatteryOptimizationPermission.ENABLED -> R.string.preference_battery_optimization_enabled
            BatteryOptimizationPermission.DISABLE -> R.string.preference_battery_optimization_disabled
            BatteryOptimizationPermission.UNKNOWN -> R.string.preference_battery_optimization_unknown
        }
        val summary = _localizer.getString(phraseRes)
        val colorRes: Int = when (batteryOptimizationType) {
            BatteryOptimizationPermission.ENABLED,
            BatteryOptimizationPermission.UNKNOWN -> R.attr.stroke_warning_strong

            BatteryOptimizationPermission.DISABLE -> R.attr.stroke_success_strong
        }

        _batteryOptimizationPreference.summary =
            SpannableHelper.changeColor(summary, requireActivity().color(colorRes))
    }

    /**
     * Row visibility follows the show flag, and the summary is rewritten only while shown. Success
     * shows the OK status text with the colour for TranslationErrorCode.OK. Failure shows the
     * error code's own text and colour, both uppercased.
     */
    private fun updateDeepLKey(deepLKeyInformation: MainSettingsViewModel.DeepLKeyInformation) {
        _deepLApiKeyPreference.isVisible = deepLKeyInformation.show
        if (deepLKeyInformation.show) {
            when (val checkingResult = deepLKeyInformation.checkingResult) {
                is CheckingResult.Success -> {
                    val summary = _localizer
                        .getString(R.string.dialog_enter_yandex_api_key_textview_status_ok)
                        .uppercase()
                    val textColor = stringProvider.getTextColorId(TranslationErrorCode.OK)
                    _deepLApiKeyPreference.summary =
                        SpannableHelper.changeColor(summary, requireActivity().color(textColor))

                }

                is CheckingResult.Failure -> {
                    val summary = stringProvider.getString(checkingResult.error.code).uppercase()
                    val textColor = stringProvider.getTextColorId(checkingResult.error.code)

                    _deepLApiKeyPreference.summary =
                        SpannableHelper.changeColor(summary, requireActivity().color(textColor))
                }
            }
        }
    }

    /**
     * Three lines: game window size, random word selection on or off, and keyboard type.
     */
    private fun updateGameSettings(gameInformation: MainSettingsViewModel.GameInformation) {
        val summary = buildString {
            append(getSetting(R.string.pref_game_params_window_size, getWindowSizeSummary(gameInformation.wordsInGame.toString())))
            appendLine()
            append(getSetting(R.string.pref_game_params_random_words, getSettingState(gameInformation.selectWordRandomly)))
            appendLine()
            append(getSetting(R.string.pref_game_params_keyboard_summary, getKeyboardTypeSummary(gameInformation.keyboardType)))
        }

        _gameSettingsPreference.summary = summary
    }

    /**
     * The row is hidden when visibility is false, and its summary is set only when it is shown.
     */
    private fun updateGdprConsent(information: MainSettingsViewModel.GdprConsentInformation) {
        _gdprConsentPreference.isVisible = information.visibility
        if (information.visibility) {
            _gdprConsentPreference.summary =
                _localizer.getString(R.string.menu_gdpr_user_ads_change_ads_personalization)
        }
    }

    /**
     * The summary is reset to not-selected before the check, so a null emission after a language
     * was chosen clears the old name.
     */
    private fun updateNativeLanguage(nativeLanguage: Language?) {
        _nativeLanguagePreference.setSummary(R.string.preference_languages_native_language_not_selected)
        if (nativeLanguage != null) {
            _nativeLanguagePreference.summary = nativeLanguage.originalName
        }
    }

    /**
     * Allowed shows in the success colour and not allowed in the warning colour; PermissionState
     * has exactly these two cases here.
     */
    private fun updateNotificationPermission(notificationPermission: PermissionState) {
        val phraseRes: Int = when (notificationPermission) {
            PermissionState.ALLOWED -> R.string.preference_permission_allowed
            PermissionState.NOT_ALLOWED -> R.string.preference_permission_not_allowed
        }
        val summary = _localizer.getString(phraseRes)
        val colorRes: Int = when (notificationPermission) {
            PermissionState.ALLOWED -> R.attr.stroke_success_strong
            PermissionState.NOT_ALLOWED -> R.attr.stroke_warning_strong
        }

        _notificationPermissionPreference.summary =
            SpannableHelper.changeColor(summary, requireActivity().color(colorRes))
    }

    /**
     * Looks the row up again by key instead of using _premiumPreference, and applies the result
     * null-safely. Subscription summaries include versionInfo.price, while the else branch gives
     * the free-version texts for every remaining type.
     */
    private fun updatePremiumVersion(versionInfo: PurchaseInformation) {
        val premiumPreferenceSettings = findPreference<Preference>("preferencePremium")

        val title: String
        val content: String
        when (versionInfo.purchasedVersion) {
            PurchaseType.LIFE_TIME -> {
                title = _localizer.getString(R.string.pref_premium_settings_life_time_2017)
                content = _localizer.getString(R.string.pref_premium_settings_life_time_2017_summary)
            }

            PurchaseType.SUBSCRIPTION_ONE_MONTH -> {
                title = _localizer.getString(R.string.pref_premium_settings_subscription_2020_one_month)
                content = _localizer.getString(R.string.pref_premium_settings_subscription_2020_one_month_summary, versionInfo.price)
            }

            PurchaseType.SUBSCRIPTION_ONE_YEAR -> {
                title = _localizer.getString(R.string.pref_premium_settings_subscription_2021_one_year)
                content = _localizer.getString(R.string.pref_premium_settings_subscription_2021_one_year_summary, versionInfo.price)
            }

            else -> {
                title = _localizer.getString(R.string.pref_premium_settings_free_version_title)
                content = _localizer.getString(R.string.pref_premium_settings_free_version_summary)
            }
        }

        premiumPreferenceSettings?.apply {
            this.title = title
            this.summary = content
        }
    }

    /**
     * Passes only the visible flag and the progress value from the info object to the keyed
     * progress dialog.
     */
    private fun updateProgressDialog(type: ProgressDialogType, info: ProgressDialogInfo) {
        progressDialogs.update(type, info.visible, info.progress)
    }

    /**
     * Starts from enabled with the not-available text, then checks in order: no TTS at all keeps
     * not-available, an empty current choice shows not-selected, otherwise the current package
     * name is shown. The row is disabled only when a current package exists but the available list
     * is empty. If the current package is null and neither flag is set, the not-available text
     * stays.
     */
    private fun updatePronunciationSettings(information: MainSettingsViewModel.PronunciationInformation) {

        val unavailablePronunciation = _localizer.getString(R.string.tts_not_available)
        _pronunciationSettingsPreference.isEnabled = true
        _pronunciationSettingsPreference.summary = unavailablePronunciation

        if (information.noTtsAvailable) {
            _pronunciationSettingsPreference.summary =
                _localizer.getString(R.string.tts_not_available)
            return
        }

        if (information.currentIsEmpty) {
            _pronunciationSettingsPreference.summary = _localizer.getString(R.string.tts_not_selected)
            return
        }

        information.currentTtsPackage?.let {
            _pronunciationSettingsPreference.summary = it.name
            if (information.availableTtsPackages.isEmpty()) {
                _pronunciationSettingsPreference.isEnabled = false
            }
        }
    }

    /**
     * Groups are joined with newlines using each group's toString. Two groups give
     * "first\nsecond", and an empty set shows the no-reminders text instead.
     */
    private fun updateReminders(reminders: Set<ReminderGroup>) {
        val summary: StringBuilder = StringBuilder()

        if (reminders.isNotEmpty()) {
            reminders.forEach { reminderGroup ->
                if (summary.isNotEmpty()) {
                    summary.append("\n")
                }

                summary.append(reminderGroup.toString())
            }
        } else {
            summary.append(_localizer.getString(R.string.preference_notifications_no_reminders))
        }
        _remindersPreference.summary = summary.toString()
    }

    /**
     * The first line is formatted with numberOfBoxes minus 2, so 7 boxes shows 5. The second line
     * gives the notification setting as on or off.
     */
    private fun updateSpacedRepetitionInformation(information: MainSettingsViewModel.SpacedRepetitionInformation) {
        val notifications =
            if (information.notifications) R.string.setting_is_switched_on else R.string.setting_is_switched_off

        val summary = buildString {
            append(_localizer.getString(R.string.preference_leitner_summary, information.numberOfBoxes - 2))
            appendLine()
            append(getSetting(R.string.preference_leitner_notification, _localizer.getString(notifications)))
        }

        _spacedRepetitionPreference.summary = summary.toString()
    }

    /**
     * Shows the signed-in email, or the generic cloud sync text when the email is null.
     */
    private fun updateSynchronizationSettings(synchronizationSettings: MainSettingsViewModel.SynchronizationInformation) {
        _googleSynchronizationPreference.summary = synchronizationSettings.email
            ?: _localizer.getString(R.string.preference_cloud_sync_summary_name)
    }

    /**
     * The highest status type picks both text and colour. WARNING and ERROR include the count of
     * statuses of that type, so three warnings format the warning text with 3. UNKNOWN uses the
     * secondary text colour.
     */
    private fun updateSystemHealthStatus(systemHealthInformation: SystemHealthInformation) {
        val summary: String = when (systemHealthInformation.highestStatusType) {
            SystemHealthStatusType.GOOD -> _localizer.getString(R.string.system_health_status_good)
            SystemHealthStatusType.WARNING -> _localizer.getString(
                R.string.system_health_status_warning,
                systemHealthInformation.getStatusCount(SystemHealthStatusType.WARNING)
            )

            SystemHealthStatusType.ERROR -> _localizer.getString(
                R.string.system_health_status_error,
                systemHealthInformation.getStatusCount(SystemHealthStatusType.ERROR)
            )

            SystemHealthStatusType.UNKNOWN -> _localizer.getString(R.string.system_health_status_unknown)
        }

        val color = when (systemHealthInformation.highestStatusType) {
            SystemHealthStatusType.GOOD -> R.attr.stroke_success_strong
            SystemHealthStatusType.WARNING -> R.attr.stroke_warning_strong
            SystemHealthStatusType.ERROR -> R.attr.stroke_error_strong
            SystemHealthStatusType.UNKNOWN -> R.attr.colorSecondaryText
        }

        _systemHealthPreference.summary = SpannableHelper.changeColor(summary, requireActivity().color(color))
    }

    /**
     * Runs only on API 24 and above. A supported language shows its original name, Language.NONE
     * shows an empty summary, and an unsupported language shows the not-supported message naming
     * it.
     */
    private fun updateUILanguage(uiLanguage: MainSettingsViewModel.UILanguage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (uiLanguage.isSupported) {
                if (uiLanguage.language != Language.NONE) {
                    _uiLanguageSettingsPreference.summary = uiLanguage.language.originalName
                } else {
                    _uiLanguageSettingsPreference.summary = ""
                }
            } else {
                _uiLanguageSettingsPreference.summary = _localizer.getString(R.string.preference_ui_language_not_supported, uiLanguage.language.originalName)
            }
        }
    }

    /**
     * Three lines: native-language fields, gender colouring, and the Cyrillic-in-Latin warning,
     * each shown as on or off.
     */
    private fun updateWordAppearance(wordAppearance: MainSettingsViewModel.WordAppearanceInformation) {
        val summary = buildString {
            append(
                getSetting(
                    R.string.preference_languages_show_native_language_fields,
                    getSettingState(wordAppearance.showFieldForNativeLanguage)
                )
            )
            appendLine()
            append(
                getSetting(
                    R.string.preference_languages_colorize_word_in_gender_color,
                    getSettingState(wordAppearance.drawWordsInGenderColor)
                )
            )
            appendLine()
            append(
                getSetting(
                    R.string.preference_languages_warning_about_cyrillic_chars,
                    getSettingState(wordAppearance.markCyrillicCharsInLatinField)
                )
            )
        }
        _wordAppearance.summary = summary
    }

    /**
     * Same rules as updateDeepLKey, applied to the Yandex key row.
     */
    private fun updateYandexKey(yandexKeyInformation: MainSettingsViewModel.YandexKeyInformation) {
        _yandexApiKeyPreference.isVisible = yandexKeyInformation.show
        if (yandexKeyInformation.show) {
            when (val checkingResult = yandexKeyInformation.checkingResult) {
                is CheckingResult.Success -> {
                    val summary = _localizer
                        .getString(R.string.dialog_enter_yandex_api_key_textview_status_ok)
                        .uppercase()
                    val textColor = stringProvider.getTextColorId(TranslationErrorCode.OK)
                    _yandexApiKeyPreference.summary =
                        SpannableHelper.changeColor(summary, requireActivity().color(textColor))

                }

                is CheckingResult.Failure -> {
                    val summary = stringProvider.getString(checkingResult.error.code).uppercase()
                    val textColor = stringProvider.getTextColorId(checkingResult.error.code)

                    _yandexApiKeyPreference.summary =
                        SpannableHelper.changeColor(summary, requireActivity().color(textColor))
                }
            }
        }
    }

    /**
     * Both key dialogs are shown on parentFragmentManager under fixed tags; their results are
     * expected back through the deepLKey and yandexKey streams.
     */
    private fun askDeepLApiKey() {
        EnterDeepLApiKeyDialog.newInstance().show(parentFragmentManager, "EnterDeepLApiKeyDialog")
    }

    private fun askYandexApiKey() {
        EnterYandexApiKeyDialog.newInstance().show(parentFragmentManager, "EnterYandexApiKeyDialog")
    }

    /**
     * Activity results are passed to the TTS manager after super, so results from its own requests
     * reach it through this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        tts.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * The order matters. Preferences must be inflated before assignControls finds them, rows must
     * exist before listeners and observers use them, and viewModel.onCreate comes last so its
     * streams already have subscribers when the view model starts.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.settings_main, rootKey)

        assignControls()
        adjustControls()
        assignListeners()
        assignFragmentListener()
        attachObservers()
        viewModel.onCreate()
    }

    /**
     * Tells the view model first, then releases every subscription held in _disposables.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
        _disposables.clear()
    }

    /**
     * Forwards the start to the view model after the fragment has started.
     */
    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    /**
     * Hides all progress dialogs before notifying the view model, so none stays on screen while
     * the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        progressDialogs.hideAll()
        viewModel.onStop()
    }
}

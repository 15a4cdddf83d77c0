/*
 * Decides which one-time prompts the main screen should show and hands each to the inherited
 * notification mechanism under a fixed tag. Every register method except the secured-preferences
 * one first checks a stored flag, preference or data condition. Only when that check passes does
 * it call addNotification with a block that opens a dialog. That dialog's completion callback
 * updates the stored state and then calls removeFirstNotification, so each prompt's block ends by
 * releasing itself. All persistent state lives in preferences, the hint manager and repositories,
 * which are looked up on demand through the application's providers.
 */
package com.syladex.fc.main

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import androidx.lifecycle.lifecycleScope
import com.syladex.fc.R
import com.syladex.fc.data.path.PathHelper
import com.syladex.fc.data_layer.repositories.ApiKeysRepository
import com.syladex.fc.data_layer.repositories.AppPropertiesRepository
import com.syladex.fc.data_layer.repositories.PremiumInformationRepository
import com.syladex.fc.dialogs.BaseDialogBuilder
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.dialogs.SyladexNativeLanguageDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.NotificationDialog
import com.syladex.fc.dialogs.TextFontInfo
import com.syladex.fc.enums.AutoBackupIntervalType
import com.syladex.fc.helpers.LanguageHelper
import com.syladex.fc.helpers.data_format.DateFormatHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.auxiliary.LexiResult
import com.syladex.fc.mvp.providers.use_cases.UseCasesProvider
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.statistic.sqlite.IGameOption
import com.syladex.fc.updates.enums.AppVersion
import app.util2.Logger as AppLog
import H2.Localizer
import H2.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import n2.Language
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The parent is passed to the superclass as its plain activity, but it is also kept here so
 * dialogs that need the language-aware interface can use it.
 */
class MainActivitySensitiveNotificationsChecker(parentActivity: ISupportLanguageOperationActivity) : SensitiveNotificationsChecker(parentActivity.getActivity()) {

    /**
     * Assigned in init rather than in the constructor. Every dialog builder and every provider
     * getter below reaches the activity and application through this field.
     */
    private val parentActivity: ISupportLanguageOperationActivity

    /**
     * The tag fields are only ever used as the first argument of addNotification, one per kind of
     * prompt.
     */
    private val nativeLanguageTag: String = "nativeLanguage"

    private val backUpPathTag: String = "backUpPath"

    private val synchronizationTag: String = "synchronization"

    private val wrongStoredCategoriesTag: String = "wrongStoredCategories"

    private val appIconChanged022025Tag: String = "appIconChanged022025"

    init {
        this.parentActivity = parentActivity;
    }

    /**
     * Registers the new-icon notice only when the hint has not been shown yet and some stored
     * version has a version code at or below the system-health version id. For example, if the
     * stored versions hold a code at or below that id and the hint is unset, the notice is queued;
     * if every code is higher, nothing happens.
     */
    fun registerAppIconChanged022025Checking() {
        val alreadyDisplayed = this._hintManager.isDisplayed(HintManager.Types.APP_ICON_CHANGED_02_2025)
        val betweenVersions = this._appPropertiesRepository.getVersions().firstOrNull { it.getVersionCode() <= AppVersion.VERSION_CODE_FOR_SYSTEM_HEALTH.getId() }
        if ((betweenVersions != null) && !alreadyDisplayed) {
            // The notification is added from a Default-dispatcher coroutine, so this method
            // returns before the notification is registered.
            CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                this@MainActivitySensitiveNotificationsChecker.addNotification(
                    this@MainActivitySensitiveNotificationsChecker.appIconChanged022025Tag
                ) {
                    this@MainActivitySensitiveNotificationsChecker.showDialogAboutNewAppIcon022025(
                        Runnable {
                            // The hint is marked as displayed before the queue entry is released,
                            // so later runs skip this notice after any click that the dialog
                            // reports.
                            this@MainActivitySensitiveNotificationsChecker._hintManager.setDisplayed(HintManager.Types.APP_ICON_CHANGED_02_2025, true)
                            this@MainActivitySensitiveNotificationsChecker.removeFirstNotification()
                        }
                    )
                }
            }
        }
    }

    /**
     * The AUTO_BACKUP_WAS_NOT_DONE flag gates the prompt. Once the prompt finishes, the flag is
     * cleared, whether or not a message was actually displayed.
     */
    fun registerBackUpPathChecking() {
        val existed = this._preferences.getParam(PreferenceParams.Types.AUTO_BACKUP_WAS_NOT_DONE, false)
        if (existed == true) {
            this.addNotification(this.backUpPathTag) {
                this@MainActivitySensitiveNotificationsChecker.askForBackUpPath(
                    Runnable {
                        this@MainActivitySensitiveNotificationsChecker._preferences.setParam(PreferenceParams.Types.AUTO_BACKUP_WAS_NOT_DONE, false)
                        this@MainActivitySensitiveNotificationsChecker.removeFirstNotification()
                    }
                )
            }
        }
    }

    /**
     * Always queues the entry; whether a dialog actually appears is decided later, inside
     * askForNativeLanguage.
     */
    fun registerNativeLanguageChecking() {
        this.addNotification(this.nativeLanguageTag) {
            this@MainActivitySensitiveNotificationsChecker.askForNativeLanguage(
                Runnable {
                    this@MainActivitySensitiveNotificationsChecker.removeFirstNotification()
                }
            )
        }
    }

    /**
     * Unlike the other register methods, this one queues no notification. It runs secureChecking
     * in the activity's lifecycleScope, so the work is cancelled if that activity is destroyed.
     */
    fun registerSecuredPreferencesChecking() {
        if (this._apiKeysRepository.getStillUseOldEncryptionProperty()) {
            val activity = this.parentActivity.getActivity()
            activity.lifecycleScope.launch {
                val apiKeysRepo = this@MainActivitySensitiveNotificationsChecker._apiKeysRepository
                apiKeysRepo.secureChecking()
            }
        }
    }

    /**
     * The dialog is shown only after a quiet period. That period is 30 days since the dialog was
     * last shown, or, if it was never shown, 30 days since the last backup. If there is no backup
     * either, it is 14 days since the first run.
     */
    fun registerSynchronizationNotificationDialog(appPropertiesRepository: AppPropertiesRepository, gameOption: IGameOption, listener: SynchronizationListener) {
        val lastBackupDate: Date? = gameOption.getLastBackupDate()
        val lastTimeDisplayed: Long
        // Once a display time has been stored, it alone decides the outcome. For example, if the
        // dialog was shown 29 days ago, 29 is less than 30, so the method returns; at 31 days it
        // registers the dialog.
        if (this._preferences.paramExist(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG)) {
            lastTimeDisplayed = this._preferences.getParam(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG, Utils.now())
            if (Math.abs(Utils.now() - lastTimeDisplayed) < NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD) {
                return;
            }
        } else {
            // Without a stored display time or a backup, the first-run time is used. For example,
            // a first run 10 days ago stays under the 14-day limit and the method returns, while
            // 20 days ago registers the dialog.
            if (lastBackupDate == null) {
                val firstRunInMillis = appPropertiesRepository.getFirstRunInMillis()
                if (Math.abs(Utils.now() - firstRunInMillis) < FIRST_TIME_SHOW_SYNC_DIALOG_PERIOD) {
                    return;
                }
            } else if ((Utils.now() - lastBackupDate.getTime()) < NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD) {
                return;
            }
        }
        this.addNotification(this.synchronizationTag) {
            val originalGameOption = gameOption
            val originalListener = listener
            this@MainActivitySensitiveNotificationsChecker.askForSynchronization(
                originalGameOption,
                object : com.syladex.fc.main.MainActivitySensitiveNotificationsChecker.RunnableWithResult<Boolean> {
                    override fun run(result: Boolean) {
                        // The display time is saved for both Yes and No, so either answer restarts
                        // the 30-day wait.
                        this@MainActivitySensitiveNotificationsChecker._preferences.setParam(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG, Utils.now())
                        this@MainActivitySensitiveNotificationsChecker.removeFirstNotification()
                        // The listener is called only after the queue entry has been released, and
                        // only for the positive answer.
                        if (result) {
                            originalListener.onSynchronization()
                        }
                    }
                }
            )
        }
    }

    /**
     * Skipped entirely once the user has ticked "never show". Otherwise, the find use case runs on
     * a Default-dispatcher coroutine each time this method is called.
     */
    fun registerWrongStoredCategoriesChecking() {
        val existed = this._hintManager.isDisplayed(HintManager.Types.WRONG_STORED_CATEGORIES_DIALOG)
        if (!existed) {
            CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                val findWrongStoredCategories = this@MainActivitySensitiveNotificationsChecker._useCases.getFindWrongStoredCategories()
                val result = findWrongStoredCategories.execute()

                when (result) {
                    is LexiResult.Success -> {
                        // An empty success result queues nothing. A Failure queues nothing either;
                        // it is only logged.
                        if (result.value.isNotEmpty()) {
                            this@MainActivitySensitiveNotificationsChecker.addNotification(
                                this@MainActivitySensitiveNotificationsChecker.wrongStoredCategoriesTag
                            ) {
                                this@MainActivitySensitiveNotificationsChecker.askForWrongStoredCategoriesDialog(
                                    object : RunnableWithResult<Boolean> {
                                        override fun run(result: Boolean) {
                                            val neverShowThisMessage = result
                                            // Without the checkbox ticked, the hint stays unset
                                            // and the dialog can be queued again on the next
                                            // registration.
                                            if (neverShowThisMessage) {
                                                this@MainActivitySensitiveNotificationsChecker._hintManager.setDisplayed(
                                                    HintManager.Types.WRONG_STORED_CATEGORIES_DIALOG, true)
                                            }
                                            this@MainActivitySensitiveNotificationsChecker.removeFirstNotification()
                                        }
                                    }
                                )
                            }
                        }
                    }

                    is LexiResult.Failure -> {
                        val appLog = this@MainActivitySensitiveNotificationsChecker._log
                        appLog.error(result.error, result.throwable)
                    }
                }
            }
        }
    }

    /**
     * Shows a message only when the stored interval resolves to EVERY_TIME and PathHelper says a
     * backup path is still needed. In every other case, including an unknown interval id, finished
     * runs immediately.
     */
    private fun askForBackUpPath(finished: Runnable) {
        val typeNever = AutoBackupIntervalType.NEVER
        // If no interval is stored, the id of NEVER is used as the default, so the message is
        // skipped.
        val value = this._preferences.getParam(PreferenceParams.Types.AUTO_BACKUP_INTERVAL, typeNever.getId())!!
        val byId = AutoBackupIntervalType.getById(value)
        if (byId != null) {
            if (PathHelper.needToAskBackupPath() && byId == AutoBackupIntervalType.EVERY_TIME) {
                // The message is posted to the main looper 500 ms from now. The completion below
                // is posted separately at 3500 ms, so finished runs 3000 ms after the message
                // appears, whether or not the message is dismissed.
                Handler(Looper.getMainLooper()).postDelayed(
                    { ->
                        val string: String? = _localizer.getString(R.string.language_var_firstNeedToAskBackupPathMessage)
                        val builder = NotificationDialog.Builder(this@MainActivitySensitiveNotificationsChecker.parentActivity.getActivity(), NotificationDialog.Type.ERROR)
                        builder.setDuration(1)
                        builder.setGravity(Gravity.CENTER_HORIZONTAL)
                        builder.setText(string!!)
                        builder.setFontInfo(TextFontInfo(true, false, null))
                        builder.build().show()
                    },
                    500L
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    { finished.run() },
                    3500L
                )
            } else {
                finished.run()
            }
        } else {
            finished.run()
        }
    }

    /**
     * Asks only when no native-language setting exists yet; otherwise it completes at once. The
     * dialog is pre-filled from the GUI locale's ISO-3 code, for example "eng", which is mapped
     * through Language.fromIso3.
     */
    private fun askForNativeLanguage(finished: Runnable) {
        if (!this._preferences.isNativeLanguageSettingsExist()) {
            var slanguage: Language? = null
            val isoLocale = LanguageHelper.getGUILocale()
            if (isoLocale != null) {
                slanguage = Language.fromIso3(isoLocale.getISO3Language())
            }
            SyladexNativeLanguageDialog.Builder(parentActivity)
                .setNativeLanguage(slanguage)
                .setOnResultListener { result: SyladexNativeLanguageDialog.Result ->
                    if (result.result == SyladexNativeLanguageDialog.ResultCode.OK && result.language != null) {
                        // Only an OK result with a non-null language is saved. Cancelling leaves
                        // the setting absent, so the next registration asks again.
                        this@MainActivitySensitiveNotificationsChecker._preferences.setNativeLanguage(result.language)
                    }
                    // finished runs for every dialog result, so the queue entry is released even
                    // when nothing is saved.
                    finished.run()
                }.build().show()
        } else {
            finished.run()
        }
    }

    private fun askForSynchronization(gameOption: IGameOption, finished: RunnableWithResult<Boolean>) {
        val nextSyncDate: Date? = gameOption.getLastBackupDate()
        // The last-sync paragraph is added only when a backup date exists. Otherwise an empty
        // string is inserted into the message.
        val nextSyncInfo: String = if (nextSyncDate != null) {
            val lastSyncDateLabel = _localizer.getString(R.string.language_var_allLastSyncDate)
            val timeDiffAsDuration = this._dateFormatHelper.getTimeDiffAsDuration(nextSyncDate.getTime())
            String.format("<p>%s: <b>%s</b></p>", lastSyncDateLabel, timeDiffAsDuration)
        } else {
            ""
        }

        val localizer = this._localizer
        // Both buttons report through finished, true for Yes and false for No. Closing the dialog
        // in another way calls neither.
        SyladexPopupDialog.Builder(this.parentActivity.getActivity())
            .content(localizer.getStringFromHtml(R.string.language_var_mainAskForSynchronizeData, nextSyncInfo))
            .positiveButtonText(localizer.getString(R.string.language_word_yes))
            .negativeButtonText(localizer.getString(R.string.language_word_no))
            .supportAutoLink(true)
            .onPositive(
                BaseDialogBuilder.OnDialogClickListener<SyladexPopupDialog.DialogResult> {
                        dialog1: Dialog, resultObject: SyladexPopupDialog.DialogResult ->
                    finished.run(true)
                }
            )
            .onNegative(
                BaseDialogBuilder.OnDialogClickListener<SyladexPopupDialog.DialogResult> {
                        dialog1: Dialog, resultObject: SyladexPopupDialog.DialogResult ->
                    finished.run(false)
                }
            )
            .show()
    }

    /**
     * The dialog has only a positive button. Its result carries the state of the "never show"
     * checkbox, and that boolean is what finished receives.
     */
    private fun askForWrongStoredCategoriesDialog(finished: RunnableWithResult<Boolean>) {
        val localizer = this._localizer
        SyladexPopupDialog.Builder(this.parentActivity.getActivity())
            .title(localizer.getString(R.string.language_word_warning))
            .content(localizer.getStringFromHtml(R.string.language_var_wrongStoredCategoriesDialogMessage))
            .restrictWidth(Utils.dimenValue(this.parentActivity.getActivity(), R.dimen.dialogWidth).getFloat())
            .positiveButtonText(localizer.getString(R.string.language_var_wrongStoredCategoriesDialogReassignWords))
            .neverShowCheckBox(true)
            .onPositive(
                BaseDialogBuilder.OnDialogClickListener<SyladexPopupDialog.DialogResult> {
                        dialog1: Dialog, resultObject: SyladexPopupDialog.DialogResult ->
                    finished.run(resultObject.getNotShowThisMessage())
                }
            )
            .show()
    }

    /**
     * Builds the new-icon dialog from a fixed layout with one clickable view. Any click the dialog
     * reports runs finished, whatever the result code.
     */
    private fun showDialogAboutNewAppIcon022025(finished: Runnable) {
        SyladexCustomLayoutDialog.Builder(this.parentActivity.getActivity())
            .restrictWidth(Utils.dimenValue(this.parentActivity.getActivity(), 2131165417).getFloat())
            .layout(2131558473)
            .setResultListener(
                object : SyladexCustomLayoutDialog.OnDialogClickListener {
                    override fun onClick(dialog: Dialog, resultCode: Int) {
                        finished.run()
                    }
                }
            )
            .addClickableView(2131361929)
            .build()
            .show()
    }

    /**
     * These getters cache nothing; each access walks the provider chain again from the
     * application.
     */
    private val _apiKeysRepository: ApiKeysRepository
        get() = this._application.getGeneralProvider().getRepositoriesProvider().getApiKeysRepository()

    private val _appPropertiesRepository: AppPropertiesRepository
        get() = this._application.getGeneralProvider().getRepositoriesProvider().getAppPropertiesRepository()

    /**
     * This cast requires the activity's application to be a MainApplication; otherwise it throws
     * ClassCastException.
     */
    private val _application: MainApplication
        get() = this.parentActivity.getActivity().getApplication() as MainApplication

    private val _dateFormatHelper: DateFormatHelper
        get() = this._application.getGeneralProvider().getHelpersProvider().getDateFormatHelper()

    private val _hintManager: HintManager
        get() = this._application.getGeneralProvider().getPreferencesProvider().getHintManager()

    private val _localizer: Localizer
        get() = this._application.getLocalizer()

    private val _log: AppLog
        get() = this._application.getGeneralProvider().getServicesProvider().getLog()

    private val _preferences: PreferenceParams
        get() = this._application.getGeneralProvider().getPreferencesProvider().getPreferences()

    private val _premiumInformationRepository: PremiumInformationRepository
        get() = this._application.getGeneralProvider().getRepositoriesProvider().getPremiumInformationRepository()

    private val _useCases: UseCasesProvider
        get() = this._application.getGeneralProvider().getUseCasesProvider()

    /**
     * Both periods are in milliseconds: 14 days is 1,209,600,000 ms and 30 days is 2,592,000,000
     * ms. They are compared with differences from Utils.now() and stored times.
     */
    companion object {

        private val FIRST_TIME_SHOW_SYNC_DIALOG_PERIOD: Long = TimeUnit.DAYS.toMillis(14)

        private val NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD: Long = TimeUnit.DAYS.toMillis(30)
    }

    /**
     * A completion callback that carries a value, used where the caller needs the user's answer
     * and not just notice that the dialog finished.
     */
    public interface RunnableWithResult<T> {

        fun run(result: T)
    }

    /**
     * Called by registerSynchronizationNotificationDialog only after the user has agreed to
     * synchronize.
     */
    public interface SynchronizationListener {

        fun onSynchronization()
    }
}

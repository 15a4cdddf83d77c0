/*
 * Decides which startup prompts the main screen should show, and queues each one through the
 * inherited addNotification under a tag as a Runnable that shows a dialog, toast or consent form.
 * When the user answers, each queued runnable records the outcome in preferences or the hint
 * manager and then calls removeFirstNotification to hand control back to the inherited queue.
 * Dependencies are read through getters from the MainApplication provider on every access. Some
 * registrations queue immediately, while others launch a main-dispatcher coroutine first, so the
 * queue order can differ from the order of the register calls.
 */
package com.syladex.fc.presentation.features.main.checkers

import android.app.Dialog
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.ump.FormError
import com.syladex.fc.R
import com.syladex.fc.app.providers.CleanArchitectureProvider
import com.syladex.fc.data.repositories.AppPropertiesRepository
import com.syladex.fc.domain.enums.AutoBackupIntervalType
import com.syladex.fc.domain.enums.StartupPrivacyDialog
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.infrastructure.helpers.date_format.DateFormatHelper
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.configurations.settings.SettingsProvider
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.privacy.AnalyticsConsentDialog
import com.syladex.fc.presentation.dialogs.privacy.CrashReportDialog
import com.syladex.fc.presentation.enums.DialogButtonsConfigurationType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.main.checkers.updates.enums.AppVersion
import com.syladex.fc.services.ads.AdsConsentManager
import com.syladex.fc.statistic.sqlite.IBox
import com.syladex.fc.statistic.sqlite.IBoxes
import com.syladex.fc.statistic.sqlite.IGameOption
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import app.util2.Localizer
import app.util2.Logger
import app.util2.FailureResult
import app.util2.Success
import app.util2.currentTimeMillis
import app.util2.getResourceValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class MainActivitySensitiveNotificationsChecker(private val parentActivity : ISupportLanguageOperationActivity) : SensitiveNotificationsChecker(parentActivity.getActivity()) {

    /**
     * Carries the user's answer back to the method that registered the prompt; the synchronization
     * and wrong-categories dialogs report a Boolean through it.
     */
    interface RunnableWithResult<T> {
        fun run(result:T)
    }

    /**
     * Called only when the user picks the positive button in the synchronization dialog.
     */
    interface SynchronizationListener {
        fun onSynchronization()
    }

    /**
     * Tags passed to addNotification to identify each queued prompt; the public ones can be read
     * by callers.
     */
    private val backUpPathTag = "backUpPath"
    private val synchronizationTag = "synchronization"
    val wrongStoredCategoriesTag = "wrongStoredCategories"
    val appIconChanged022025Tag = "appIconChanged022025"
    val samsungTtsWarning092025Tag = "samsungTtsWarning092025Tag"
    private val adsConsentTag = "adsConsent"
    val privacyDialogTag = "privacyDialog"

    /**
     * The application is resolved again on every read and not cached; the cast throws
     * ClassCastException if the application is not a MainApplication.
     */
    private val application: MainApplication
        get() {
            return parentActivity.getActivity().getApplication() as MainApplication
        }

    private val provider: CleanArchitectureProvider
        get() {
            return application.provider
        }

    private val appPropertiesRepository: AppPropertiesRepository
        get() {
            return application.provider.domain.repositories.appPropertiesRepository
        }

    private val dateFormatHelper: DateFormatHelper
        get() {
            return provider.infrastructure.helpers.dateFormatHelper
        }

    val hintManager: HintManager
        get() {
            return provider.infrastructure.managers.hintManager
        }

    private val infrastructureProvider: InfrastructureProvider
        get() {
            return provider.infrastructure
        }
    private val localizer: Localizer
        get() {
            return provider.infrastructure.cores.localizer
        }

    val log: Logger
        get() {
            return provider.infrastructure.cores.log
        }

    val preferences: PreferenceParams
        get() {
            return provider.infrastructure.preferences.preferences
        }
    private val settingsProvider: SettingsProvider
        get() {
            return infrastructureProvider.configurations.settings
        }

    val useCases: UseCasesProvider
        get() {
            return provider.domain.useCases
        }


    /**
     * The stored interval id defaults to NEVER's id, and an unknown id makes getById return null,
     * so finished runs at once. The toast path is taken only when the path helper reports a
     * missing backup path and the interval is EVERY_TIME; otherwise finished runs synchronously.
     */
    private fun askForBackUpPath(finished: Runnable) {
        val autoBackupIntervalType = preferences.getParam(PreferenceParams.Types.AUTO_BACKUP_INTERVAL,
            AutoBackupIntervalType.NEVER.id)

        // The !! relies on getParam returning a non-null value when a default is supplied.
        val autoBackupInterval = AutoBackupIntervalType.getById(autoBackupIntervalType!!)
        if (autoBackupInterval != null) {
            if (infrastructureProvider.helpers.pathHelper.needToAskBackupPath() && autoBackupInterval == AutoBackupIntervalType.EVERY_TIME) {
                Handler(Looper.getMainLooper()).postDelayed({
                    val message = localizer.getString(R.string.toast_auto_backup_folder_not_selected)
                    SyladexToast.makeText(parentActivity.getActivity(), message!!, Toast.LENGTH_LONG, SeverityType.ERROR).show()
                }, 500)
                // Both delays are counted from the same moment, so finished runs 3000 ms after the
                // toast appears (3500 minus 500), leaving the toast visible before the queue moves
                // on.
                Handler(Looper.getMainLooper()).postDelayed({ finished.run() }, 3500)
                return;
            }
        }
        finished.run()
    }

    /**
     * When a last backup date exists, it is formatted as an HTML paragraph giving the elapsed
     * duration; otherwise an empty string is put into the message. The positive button reports
     * true and the negative button reports false.
     */
    private fun askForSynchronization(gameOption : IGameOption, finished: RunnableWithResult<Boolean>) {
        val lastSynchronization : Date? = gameOption.getLastBackupDate()
        val lastSynchronizationMessage =
            if (lastSynchronization != null) {
                String.format("<p>%s: <b>%s</b></p>",
                    localizer.getString(R.string.dialog_message_notify_about_synchronization_last_time),
                    dateFormatHelper.getTimeDiffAsDuration(lastSynchronization.time))
            }
            else {
                ""
            }

        SyladexPopupDialog
            .Builder(parentActivity.getActivity())
            .content(localizer.getStringFromHtml(R.string.dialog_message_notify_about_synchronization, lastSynchronizationMessage))
            .restrictWidth(parentActivity.getActivity().getResourceValue(R.dimen.investPopupDialogSize).getFloat())
            .positiveButtonText(localizer.getString(R.string.dialog_button_synchronize))
            .negativeButtonText(localizer.getString(R.string.dialog_later))
            .setButtonConfiguration(DialogButtonsConfigurationType.VERTICAL_WITH_TERTIARY)
            .restrictWidth(parentActivity.getActivity().getResourceValue(R.dimen.popupInfoDialogSize).getFloat())
            .supportAutoLink(true)
            .onPositive { finished.run(true) }
            .onNegative { finished.run(false) }
            .show()
    }

    /**
     * Because neverShowCheckBox is enabled, the positive callback passes the checkbox state, so
     * true means the user asked not to see this again.
     */
    fun askForWrongStoredCategoriesDialog(finished: RunnableWithResult<Boolean>) {
        SyladexPopupDialog
            .Builder(parentActivity.getActivity())
            .title(localizer.getString(R.string.dialog_something_is_not_right_title))
            .content(localizer.getStringFromHtml(R.string.dialog_notify_about_wrong_stored_categories_text))
            .restrictWidth(parentActivity.getActivity().getResourceValue(R.dimen.popupInfoDialogSize).getFloat())
            .positiveButtonText(localizer.getString(R.string.dialog_ok_button))
            .neverShowCheckBox(true)
            .onPositive { result -> finished.run(result.notShowThisMessage) }
            .show()
    }

    /**
     * Consent is gathered only when the queued runnable runs and the activity is still alive. A
     * form error is logged but does not stop the flow: onComplete runs first, then the queue
     * advances.
     */
    fun registerAdsConsent(adsConsentManager : AdsConsentManager, onComplete: Runnable) {
        addNotification(adsConsentTag, Runnable {
            val activity = parentActivity.getActivity()
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                adsConsentManager.gatherConsent(activity) { formError: FormError? ->
                    if (formError != null) {
                        log.error("Cannot initialize AdsConsentManager: " + formError.message + " code: " + formError.errorCode,
                            Exception(formError.message))
                    }
                    onComplete.run()
                    removeFirstNotification()
                }
            }
        })
    }

    /**
     * The prompt is queued only if this hint has not been shown and some stored version has a
     * versionCode at or below VERSION_CODE_FOR_SYSTEM_HEALTH's id. The hint is marked as displayed
     * only after the dialog closes, so closing the app earlier shows the dialog again on the next
     * start.
     */
    fun registerAppIconChanged022025Checking() {
        val appIconChanged022025Displayed = hintManager.isDisplayed(HintManager.Types.APP_ICON_CHANGED_02_2025)
        val current = appPropertiesRepository.getVersions().firstOrNull { x -> x.versionCode <= AppVersion.VERSION_CODE_FOR_SYSTEM_HEALTH.id }

        if (current != null && !appIconChanged022025Displayed) {
            // A fresh Job on Dispatchers.Main defers addNotification to a later main-thread
            // dispatch, so this prompt can land behind prompts queued synchronously in the same
            // pass.
            CoroutineScope(Job() + Dispatchers.Main).launch {
                addNotification(appIconChanged022025Tag, Runnable {
                    showDialogAboutNewAppIcon022025(Runnable {
                        hintManager.setDisplayed(HintManager.Types.APP_ICON_CHANGED_02_2025, true)
                        removeFirstNotification()
                    })
                })
            }
        }
    }

    /**
     * Queued only while AUTO_BACKUP_WAS_NOT_DONE is set. The flag is cleared once askForBackUpPath
     * finishes, whether or not the toast was shown.
     */
    fun registerBackUpPathChecking() {
        if (preferences.getParam(PreferenceParams.Types.AUTO_BACKUP_WAS_NOT_DONE, false)) {
            addNotification(backUpPathTag, Runnable {
                askForBackUpPath(Runnable {
                    preferences.setParam(PreferenceParams.Types.AUTO_BACKUP_WAS_NOT_DONE, false)
                    removeFirstNotification()
                })
            })
        }
    }

    /**
     * Runs as a one-time migration. A stored CANNOT_REMEMBER_WORD_WHILE_CHECKING id is converted
     * to a BoxAction and written to every box, then the preference is removed so later runs skip
     * this. A stored NOTHING keeps the default, so every box gets MOVE_INTO_BOX_1.
     */
    fun registerBoxActionFromPreference() {
        if (preferences.isParam(PreferenceParams.Types.CANNOT_REMEMBER_WORD_WHILE_CHECKING)) {
            val boxes : IBoxes = provider.data.sources.dataBaseSource.dataBase.getBoxes()

            var action : BoxAction = BoxAction.MOVE_INTO_BOX_1
            val move_into_1 = preferences.getParam(PreferenceParams.Types.CANNOT_REMEMBER_WORD_WHILE_CHECKING, action.value)

            val act = BoxAction.getById(move_into_1!!)
            if (act != BoxAction.NOTHING) {
                action = act
            }
            for (box : IBox in boxes.boxes) {
                box.setBoxAction(action)
                box.save()
            }

            preferences.removeParam(PreferenceParams.Types.CANNOT_REMEMBER_WORD_WHILE_CHECKING)
        }
    }

    /**
     * Until the required languages are selected, onDone runs immediately and nothing is queued.
     * Otherwise the use case picks a dialog: CONSENT or CRASH_REPORT queues the matching dialog
     * under the same privacyDialogTag, and any other value queues nothing.
     */
    fun registerPrivacyDialog(onDone: Runnable) {

        if (!provider.domain.repositories.languageRepository.isRequiredLanguagesSelected()) {
            onDone.run()
            return
        }

        parentActivity.getActivity().lifecycleScope.launch {
            when (val lastDialog = useCases.selectStartupPrivacyDialog.execute()) {
                is Success -> {
                    when (lastDialog.value) {
                        StartupPrivacyDialog.CONSENT -> {
                            addNotification(privacyDialogTag, Runnable {
                                // The factory receives the activity and a runnable that advances
                                // the queue when the dialog is dismissed.
                                showPrivacyDialog { activity, onDismiss -> AnalyticsConsentDialog(activity, onDismiss) }
                            })
                        }
                        StartupPrivacyDialog.CRASH_REPORT -> {
                            addNotification(privacyDialogTag, Runnable {
                                showPrivacyDialog { activity, onDismiss -> CrashReportDialog(activity, onDismiss) }
                            })
                        }
                        else -> {
                            // skip
                        }
                    }
                }
                is FailureResult -> {
                    // A failure only logs here; no privacy prompt is queued, and onDone still
                    // runs.
                    log.error(lastDialog.error.message, lastDialog.error.throwable)
                }
            }

            // onDone runs after the use case returns, whatever the result. When a dialog was
            // chosen, only its queuing has finished at this point, not its display.
            onDone.run()
        }
    }

    /**
     * Applies only when the SDK is at least VANILLA_ICE_CREAM (API 35) and the manufacturer string
     * starts with samsung, ignoring case. The hint set after the warning is not read in this
     * method, so the warning is queued on every call where the conditions hold.
     */
    fun registerSamsungTtsChecking() {
        // 1) Apply only for Samsung devices
        val systemEnvironment = infrastructureProvider.services.systemEnvironment
        if (systemEnvironment.deviceSdk < Build.VERSION_CODES.VANILLA_ICE_CREAM ||
            !systemEnvironment.deviceManufacturer.startsWith("samsung", ignoreCase = true)) {
            return
        }

        // 2) Check if Samsung TTS is selected
        val ttsManager = infrastructureProvider.managers.ttsManager
        val currentEngine = ttsManager.enginePackageName
        val settingsEngine = settingsProvider.ttsSettings.ttsPackageCode

        // Samsung counts as selected if either the live engine or the saved setting contains
        // com.samsung; a null value counts as false for that side.
        val isSamsungSelected =
            ((currentEngine?.lowercase()?.contains("com.samsung")) ?: false) ||
                    ((settingsEngine?.lowercase()?.contains("com.samsung")) ?: false)

        if (isSamsungSelected) {
            // 3) Try to switch to Google TTS
            val googleEngine = ttsManager.availableEngines.firstOrNull {
                it.packageName.toString().lowercase().contains("com.google")
            }

            // Switches to the first available engine whose package contains com.google. If none
            // exists, nothing switches, but the warning is still queued below.
            googleEngine?.let { ttsManager.initSpeaker(googleEngine.packageName.toString()) }
        }

        if (isSamsungSelected) {
            CoroutineScope(Job() + Dispatchers.Main).launch {
                addNotification(samsungTtsWarning092025Tag, Runnable {
                    showDialogAboutSamsungTtsWarning092025(Runnable {
                        hintManager.setDisplayed(HintManager.Types.SAMSUNG_TTS_WARNING_09_2025, true)
                        removeFirstNotification()
                    })
                })
            }
        }
    }

    /**
     * A prompt that was shown before waits 30 days from that display; abs also suppresses it if
     * the clock moved back. Without a prior display, a user who never synced waits 14 days from
     * first run, and otherwise 30 days from the last sync. For example, a first run 10 days ago
     * with no sync gives 10 < 14, so nothing is queued; by day 15 the prompt is queued. The
     * appPropertiesRepository parameter shadows the property of the same name.
     */
    fun registerSynchronizationNotificationDialog(appPropertiesRepository: AppPropertiesRepository, gameOption: IGameOption, listener: SynchronizationListener) {
        val lastSynchronization: Date? = gameOption.getLastBackupDate()

        if (preferences.paramExist(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG)) {
            // The currentTimeMillis default never applies in practice, because paramExist
            // guarantees a stored value on this branch.
            val lastBackUpDisplayedTimeInMillis = preferences.getParam(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG,
                currentTimeMillis()
            )!!
            val timeDiffInMillis: Long = currentTimeMillis() - lastBackUpDisplayedTimeInMillis

            if (abs(timeDiffInMillis) < NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD) {
                return
            }
        }
        else {
            if (lastSynchronization == null) {
                val firstRun = appPropertiesRepository.getFirstRunInMillis()
                val timeDiffInMillis: Long = currentTimeMillis() - firstRun

                if (abs(timeDiffInMillis) < FIRST_TIME_SHOW_SYNC_DIALOG_PERIOD) {
                    return
                }
            } else {
                val timeDiffInMillis: Long = currentTimeMillis() - lastSynchronization.time;

                // There is no abs here, so a last-sync date in the future gives a negative
                // difference and also suppresses the prompt.
                if (timeDiffInMillis < NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD) {
                    return
                }
            }
        }
        addNotification(synchronizationTag, Runnable {
            askForSynchronization(gameOption, object : RunnableWithResult<Boolean> {
                override fun run(result: Boolean) {
                    // The display time is stored for either answer, so the next prompt comes at
                    // least 30 days later whatever the user chose.
                    preferences.setParam(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG, currentTimeMillis())
                    removeFirstNotification()
                    if (result) {
                        listener.onSynchronization()
                    }
                }
            })
        })
    }

    /**
     * The use case runs in a new main-dispatcher coroutine, and its result is cast to a list; a
     * prompt is queued only when that list is non-empty. The hint is set only when the user ticks
     * never-show; otherwise the check repeats on the next launch. A failure is logged and nothing
     * is queued.
     */
    public fun registerWrongStoredCategoriesChecking() {
        if (!hintManager.isDisplayed(HintManager.Types.WRONG_STORED_CATEGORIES_DIALOG)) {
            CoroutineScope(Job() + Dispatchers.Main).launch {

                when (val result = useCases.findWrongStoredCategories.execute()) {
                    is Success -> {
                        if ((result.value as List<*>).isNotEmpty()) {
                            addNotification(wrongStoredCategoriesTag, Runnable {
                                askForWrongStoredCategoriesDialog(object : RunnableWithResult<Boolean> {
                                    override fun run(result: Boolean) {
                                        if (result) {
                                            hintManager.setDisplayed(HintManager.Types.WRONG_STORED_CATEGORIES_DIALOG, true)
                                        }
                                        removeFirstNotification()
                                    }
                                })
                            })
                        }
                    }
                    is FailureResult -> {
                        log.error(result.error.message, result.error.throwable)
                    }
                }
            }
        }
    }

    /**
     * The custom layout registers btPositive as its clickable view, and any reported result code
     * runs finished.
     */
    fun showDialogAboutNewAppIcon022025(finished: Runnable) {

        SyladexCustomLayoutDialog.Builder(parentActivity.getActivity())
            .restrictWidth(parentActivity.getActivity().getResourceValue(R.dimen.investPopupDialogSize).getFloat())
            .layout(R.layout.dialog_change_icon)
            .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                override fun onClick(dialog: Dialog, resultCode: Int) {
                    finished.run()
                }
            })
            .addClickableView(R.id.btPositive)
            .build()
            .show()
    }

    /**
     * Has no never-show checkbox; the positive button runs finished.
     */
    fun showDialogAboutSamsungTtsWarning092025(finished: Runnable) {

        SyladexPopupDialog.Builder(parentActivity.getActivity())
            .title(localizer.getString(R.string.dialog_oops_something_went_wrong_title))
            .content(localizer.getString(R.string.dialog_samsung_tts_warning))
            .restrictWidth(parentActivity.getActivity().getResourceValue(R.dimen.popupInfoDialogSize).getFloat())
            .positiveButtonText(localizer.getString(R.string.dialog_ok_button))
            .neverShowCheckBox(false)
            .onPositive { finished.run() }
            .show()
    }

    /**
     * The dialog is built and shown only while the activity is alive; the runnable given to the
     * factory advances the queue.
     */
    fun showPrivacyDialog(create: (AppCompatActivity, Runnable) -> Dialog) {
        val activity = parentActivity.getActivity()
        if (activity.isFinishing() || activity.isDestroyed()) return

        create.invoke(activity, Runnable { removeFirstNotification() }).show()
    }

    companion object {
        /**
         * That is 14 days, or 1,209,600,000 ms; the 30-day period below is 2,592,000,000 ms.
         */
        private val FIRST_TIME_SHOW_SYNC_DIALOG_PERIOD: Long = TimeUnit.DAYS.toMillis(14)
        private val NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD: Long = TimeUnit.DAYS.toMillis(30)
    }
}

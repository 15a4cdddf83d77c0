/*
 * Queues the main activity's startup dialogs and runs a few one-off checks. Each register method
 * uses preferences, hint flags, stored app versions, device details or a use case to decide
 * whether its dialog is needed. If so, it queues that dialog with addNotification under its own
 * tag. Every dialog callback records the outcome and then calls removeFirstNotification.
 * Dependencies are resolved through getters that walk the application's general provider on every
 * access. registerBoxActionFromPreference and registerSecuredPreferencesChecking do their work
 * directly and queue nothing.
 */
package com.syladex.fc.updates

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.syladex.fc.R
import com.syladex.fc.data_layer.repositories.ApiKeysRepository
import com.syladex.fc.data_layer.repositories.AppPropertiesRepository
import com.syladex.fc.data_layer.repositories.PremiumInformationRepository
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.domain.enums.AutoBackupIntervalType
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.helpers.data_format.DateFormatHelper
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.SensitiveNotificationsChecker
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.general.GeneralProvider
import com.syladex.fc.mvp.providers.managers.ManagersProvider
import com.syladex.fc.mvp.providers.settings.SettingsProvider
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.statistic.sqlite.IGameOption
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import com.syladex.fc.updates.enums.AppVersion
import U2.UseCaseResult
import U2.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * The parent activity is stored in init, which runs after the property initializers. The getters
 * below only read it when they are called, so they see the assigned value.
 */
class MainActivitySensitiveNotificationsChecker( parentActivity: ISupportLanguageOperationActivity ) : SensitiveNotificationsChecker( parentActivity.activity ) {
    private val _parentActivity: ISupportLanguageOperationActivity
    /**
     * The tags identify each queued entry in addNotification. Only the Samsung tag's text carries
     * a Tag suffix.
     */
    private val backUpPathTag = "backUpPath"
    private val synchronizationTag = "synchronization"
    private val wrongStoredCategoriesTag = "wrongStoredCategories"
    private val appIconChanged022025Tag = "appIconChanged022025"
    private val samsungTtsWarning092025Tag = "samsungTtsWarning092025Tag"

    /**
     * The cast throws ClassCastException if the activity's application is not a MainApplication.
     */
    private val application: MainApplication
        get() = _parentActivity.activity.application as MainApplication

    /**
     * Every getter re-reads the provider chain on each access, so no provider instance is cached
     * in this class.
     */
    private val generalProvider: GeneralProvider
        get() = application.generalProvider

    private val localizer
        get() = application.localizer

    private val infrastructureProvider: InfrastructureProvider
        get() = generalProvider.infrastructureProvider

    private val preferences: PreferenceParams
        get() = generalProvider.preferencesProvider.preferences

    private val hintManager: HintManager
        get() = generalProvider.preferencesProvider.hintManager

    private val logger
        get() = generalProvider.servicesProvider.log

    private val dateFormatHelper: DateFormatHelper
        get() = generalProvider.helpersProvider.dateFormatHelper

    private val useCases: UseCasesProvider
        get() = generalProvider.domainProvider.useCases

    private val premiumInformationRepository: PremiumInformationRepository
        get() = generalProvider.repositoriesProvider.premiumInformationRepository

    private val apiKeysRepository: ApiKeysRepository
        get() = generalProvider.repositoriesProvider.apiKeysRepository

    /**
     * This is reached through application.generalProvider rather than the generalProvider getter,
     * but it resolves the same chain.
     */
    private val appPropertiesRepository: AppPropertiesRepository
        get() = application.generalProvider.repositoriesProvider.appPropertiesRepository

    private val settingsProvider: SettingsProvider
        get() = generalProvider.settingsProvider

    private val managersProvider: ManagersProvider
        get() = generalProvider.managersProvider

    private fun askForBackUpPath( finished: Runnable ) {
        // The preference defaults to the NEVER id when the interval was never stored.
        val autoBackupIntervalType = preferences.getParam(
            PreferenceParams.Types.AUTO_BACKUP_INTERVAL,
            AutoBackupIntervalType.NEVER.id
        )
        val autoBackupIntervalTypeObj = AutoBackupIntervalType.getById( autoBackupIntervalType!! )

        // An id that maps to no interval type ends the step at once.
        if ( autoBackupIntervalTypeObj == null ) {
            finished.run()
            return
        }

        // The warning only appears when a backup path still has to be chosen and backups run every
        // time. The toast shows after 500 ms, and finished runs at 3500 ms, about 3 s later, so
        // the next queued dialog does not open on top of the toast.
        if ( infrastructureProvider.helpers.pathHelper.needToAskBackupPath() && autoBackupIntervalTypeObj == AutoBackupIntervalType.EVERY_TIME ) {

            Handler( Looper.getMainLooper() ).postDelayed({
                SyladexToast.makeText(
                    this._parentActivity.activity,
                    localizer.getString(R.string.toast_auto_backup_folder_not_selected)!!,
                    Toast.LENGTH_LONG,
                    SeverityType.ERROR
                ).show()
            }, 500 )

            Handler( Looper.getMainLooper() ).postDelayed(finished, 3500 )
        }
        else {
            finished.run()
        }
    }

    /**
     * Callback used by the dialogs to report the user's choice back to the queue logic.
     */
    interface RunnableWithResult<T:Any?> {
        fun run( result:T )
    }

    private fun askForSynchronization(
        gameOption: IGameOption,
        finished : RunnableWithResult<Boolean>
    ) {
        // When the game option has no last backup date, the line becomes an empty string.
        // Otherwise it is a paragraph holding the time elapsed since that backup.
        val synchronizationLastTimeText = gameOption
            .lastBackupDate?.let { String.format( "<p>%s: <b>%s</b></p>",
            localizer.getString(R.string.dialog_message_notify_about_synchronization_last_time),
            dateFormatHelper.getTimeDiffAsDuration(it.time)) } ?: ""

        SyladexPopupDialog.Builder(_parentActivity.activity)
            .content(localizer.getStringFromHtml(R.string.dialog_message_notify_about_synchronization, synchronizationLastTimeText))
            .restrictWidth(Utils.getTypedValue(_parentActivity.activity, R.dimen.investPopupDialogSize).float)
            .positiveButtonText(localizer.getString(R.string.dialog_button_synchronize))
            .negativeButtonText(localizer.getString(R.string.dialog_later))
            .supportAutoLink(true)
            .onPositive { dialog ->
                finished.run( true )
            }
            .onNegative { dialog ->
                finished.run( false )
            }
            .show()
    }

    /**
     * The callback receives the state of the never-show checkbox, not which button was pressed,
     * because only a positive button exists.
     */
    private fun askForWrongStoredCategoriesDialog(finished : RunnableWithResult<Boolean>) {
        SyladexPopupDialog.Builder(_parentActivity.activity)
            .title(localizer.getString(R.string.dialog_something_is_not_right_title))
            .content(localizer.getStringFromHtml(R.string.dialog_notify_about_wrong_stored_categories_text))
            .restrictWidth(Utils.getTypedValue(_parentActivity.activity, R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(localizer.getString(R.string.dialog_ok_button))
            .neverShowCheckBox(true)
            .onPositive { data ->
                finished.run(data.notShowThisMessage)
            }
            .show()
    }

    private fun showDialogAboutNewAppIcon022025(finished: Runnable) {
        // Clicks on btPositive, registered below as clickable, reach the listener. The resultCode
        // is ignored, so any registered click ends the step.
        SyladexCustomLayoutDialog.Builder(_parentActivity.activity)
            .restrictWidth(Utils.getTypedValue(_parentActivity.activity, R.dimen.investPopupDialogSize).float)
            .layout(R.layout.dialog_change_icon)
            .setResultListener(object: SyladexCustomLayoutDialog.OnDialogClickListener {
                override fun onClick(dialog: Dialog, resultCode: Int) {
                    finished.run()
                }
            })
            .addClickableView(R.id.btPositive)
            .build()
            .show()
    }

    private fun showDialogAboutSamsungTtsWarning092025(finished: Runnable) {
        SyladexPopupDialog.Builder(_parentActivity.activity)
            .title(localizer.getString(R.string.dialog_oops_something_went_wrong_title))
            .content(localizer.getString(R.string.dialog_samsung_tts_warning))
            .restrictWidth(Utils.getTypedValue(_parentActivity.activity, R.dimen.popupInfoDialogSize).float)
            .positiveButtonText(localizer.getString(R.string.dialog_ok_button))
            .neverShowCheckBox(false)
            .onPositive { finished.run() }
            .show()
    }

    /**
     * Nothing is queued once the user has asked never to see this dialog again. The coroutine runs
     * on Main in a new scope that is not tied to the activity lifecycle.
     */
    fun registerWrongStoredCategoriesChecking() {
        if ( !hintManager.isDisplayed( HintManager.Types.WRONG_STORED_CATEGORIES_DIALOG ) ) {
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                val result = useCases.findWrongStoredCategories.execute()
                when (result) {
                    is UseCaseResult.Success -> {
                        val categoryList = result.data
                        // An empty result queues nothing.
                        if (categoryList.isNotEmpty()) {
                            addNotification( wrongStoredCategoriesTag ) { 
                                askForWrongStoredCategoriesDialog(object:
                                    RunnableWithResult<Boolean> {
                                    override fun run(result: Boolean) {
                                        // The hint is saved only when the checkbox was ticked, so
                                        // otherwise the dialog can come back on a later launch.
                                        // The queue entry is removed in both cases.
                                        if (result)
                                            hintManager.setDisplayed(HintManager.Types.WRONG_STORED_CATEGORIES_DIALOG, true)
                                        removeFirstNotification()
                                    }
                                })
                            }
                        }
                    }
                    is UseCaseResult.Failure -> {
                        // A failed lookup is only logged and queues no dialog.
                        logger.d(result.error.tag, result.error.message)
                        return@launch
                    }
                }
            }
        }
    }

    companion object {
        /**
         * 14 days is 1,209,600,000 ms and 30 days is 2,592,000,000 ms. These are the gaps that
         * registerSynchronizationNotificationDialog waits before offering synchronization.
         */
        private val FIRST_TIME_SHOW_SYNC_DIALOG_PERIOD = TimeUnit.DAYS.toMillis(14)
        private val NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD = TimeUnit.DAYS.toMillis(30)
    }

    fun registerBackUpPathChecking() {
        // The flag is cleared in the callback whether or not the toast was shown, so the backup
        // path check is queued once per flagged run.
        if ( preferences.getParam(PreferenceParams.Types.AUTO_BACKUP_WAS_NOT_DONE, false ) ) {
            addNotification( backUpPathTag ) { askForBackUpPath {
                preferences.setParam(PreferenceParams.Types.AUTO_BACKUP_WAS_NOT_DONE, false)
                removeFirstNotification()
            } }
        }
    }

    /**
     * The appPropertiesRepository parameter shadows the property of the same name. Three cases are
     * checked in order. If the dialog was shown before, it waits 30 days from that display. If
     * there was never a backup, it waits 14 days from the first run. Otherwise it waits 30 days
     * from the last backup. Example: the dialog was last shown 20 days ago, so the method returns.
     * At 31 days it is queued.
     */
    fun registerSynchronizationNotificationDialog(
        appPropertiesRepository: AppPropertiesRepository,
        gameOption: IGameOption,
        listener : SynchronizationListener
    ) {
        val lastBackupTime = gameOption.lastBackupDate

        val synchronizationDialogWasShown = preferences.paramExist(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG)

        if ( synchronizationDialogWasShown ) {
            // The current-time default never applies, because paramExist already confirmed the
            // value is stored. abs treats a stored time in the future like one in the past.
            val lastDisplayTime = preferences.getParam(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG, Utils.currentTimeMillis())!!

            if ( abs( Utils.currentTimeMillis() - lastDisplayTime) < NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD ) {
                return
            }
        }
        else if ( lastBackupTime == null ) {
            val firstRunInMillis = appPropertiesRepository.firstRunInMillis

            if ( abs( Utils.currentTimeMillis() - firstRunInMillis) < FIRST_TIME_SHOW_SYNC_DIALOG_PERIOD ) {
                return
            }
        }
        else if ( Utils.currentTimeMillis() - lastBackupTime.time < NEXT_TIME_SHOW_SYNC_DIALOG_PERIOD) {
            return
        }

        addNotification( synchronizationTag ) { askForSynchronization( gameOption, object : RunnableWithResult<Boolean> {
            override fun run(result: Boolean) {
                // The display time is stored for either answer, so the 30-day wait restarts even
                // after "later". The listener runs only on a positive answer, after the entry is
                // removed.
                preferences.setParam(PreferenceParams.Types.LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG, Utils.currentTimeMillis())
                removeFirstNotification()

                if ( result ) {
                    listener.onSynchronization()
                }
            }
        }) }
    }

    /**
     * Copies the action stored in a preference into every box, then deletes the preference, so
     * this work happens once.
     */
    fun registerBoxActionFromPreference() {
        if ( preferences.isParam( PreferenceParams.Types.CANNOT_REMEMBER_WORD_WHILE_CHECKING ) ) {
            val boxes = generalProvider.dataProviders.sources.dataBaseList.entireDataBase!!.boxes

            // MOVE_INTO_BOX_1 is the default when the stored value is missing. It also replaces a
            // stored NOTHING.
            var savedType = BoxAction.MOVE_INTO_BOX_1
            val actionFoundInPref = BoxAction.getById(
                preferences.getParam(
                    PreferenceParams.Types.CANNOT_REMEMBER_WORD_WHILE_CHECKING,
                    savedType.value
                )!!
            )

            if ( actionFoundInPref != BoxAction.NOTHING ) {
                savedType = actionFoundInPref
            }

            for (box in boxes.boxes) {
                box.boxAction = savedType
                // Each box is saved on its own, one after another.
                box.save()
            }

            preferences.removeParam( PreferenceParams.Types.CANNOT_REMEMBER_WORD_WHILE_CHECKING )
        }
    }

    fun registerAppIconChanged022025Checking() {
        // When the hint is already marked displayed, the icon dialog is not queued again.
        val isDisplayed = hintManager.isDisplayed( HintManager.Types.APP_ICON_CHANGED_02_2025 )
        // A stored version at or below the system health version means the app was updated from an older install
        val maxInstalledVersion = appPropertiesRepository.versions.firstOrNull { it.versionCode <= AppVersion.VERSION_CODE_FOR_SYSTEM_HEALTH.id }

        if ( maxInstalledVersion != null && !isDisplayed ) {
            // Queuing happens inside a Main coroutine in a new scope, not the activity lifecycle
            // scope.
            CoroutineScope( SupervisorJob() + Dispatchers.Main ).launch {
                addNotification( appIconChanged022025Tag ) {
                    showDialogAboutNewAppIcon022025 {
                        hintManager.setDisplayed( HintManager.Types.APP_ICON_CHANGED_02_2025 , true )
                        removeFirstNotification()
                    }
                }
            }
        }
    }

    /**
     * Runs only while the old encryption property is still in use. The work runs in the activity's
     * lifecycleScope, so it is cancelled with the activity.
     */
    fun registerSecuredPreferencesChecking() {
        if (apiKeysRepository.stillUseOldEncryptionProperty) {
            _parentActivity.activity.lifecycleScope.launch {
                apiKeysRepository.secureChecking()
            }
        }
    }

    fun registerSamsungTtsChecking() {
        val systemEnvironment = infrastructureProvider.services.systemEnvironment
        // Only Samsung devices on SDK 35 or higher go on. The manufacturer check ignores case, so
        // "Samsung" and "samsung" both match.
        if ( systemEnvironment.deviceSdk < 35 || !systemEnvironment.deviceManufacturer.equals( "samsung", ignoreCase = true ) )
            return

        val ttsManager = managersProvider.ttsManager
        val defaultTts = ttsManager.currentEngine.packageName
        val selectedTts = settingsProvider.ttsSettings.ttsPackageCode

        // Samsung TTS counts as in use when either the current engine's package or the package
        // selected in settings contains "com.samsung".
        val isUseSamsungTts =
            defaultTts?.lowercase()?.contains( "com.samsung") == true ||
                    selectedTts?.lowercase()?.contains("com.samsung") == true

        // Picks the first available engine whose name contains "com.google".
        val googleTts = ttsManager.availableEngines.firstOrNull {
             it.name.toString().lowercase().contains("com.google")
        }

        if ( googleTts != null ) {
            // The switch to the Google engine happens whenever one is found, even if Samsung TTS
            // was not in use.
            ttsManager.setEngine( googleTts.name.toString() )
        }

        // The warning is queued only when Samsung TTS was detected. Its callback marks the hint
        // displayed and then frees the queue.
        if ( isUseSamsungTts ) {
            CoroutineScope( SupervisorJob() + Dispatchers.Main ).launch {
                addNotification( samsungTtsWarning092025Tag ) {
                    showDialogAboutSamsungTtsWarning092025 {
                        hintManager.setDisplayed( HintManager.Types.SAMSUNG_TTS_WARNING_09_2025 , true )
                        removeFirstNotification()
                    }
                }
            }
        }
    }

    init {
        _parentActivity = parentActivity
    }

    /**
     * Called once the user chooses to synchronize in the queued dialog.
     */
    interface SynchronizationListener {
        fun onSynchronization()
    }
}

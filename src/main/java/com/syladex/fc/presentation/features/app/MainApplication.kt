/*
 * Sets up the app process: it starts the Koin container, applies process-wide settings, and then
 * watches both single activities and the process as a whole. The activity callbacks keep an
 * ordered set of resumed activities, time the usage statistics, and feed the trackers. When the
 * whole app enters or leaves the foreground, the process lifecycle observer starts or ends
 * billing, fetches the remote config, counts runs and may launch an auto backup. Billing callbacks
 * reach the foreground activity if it is a BillingNotifyListener; otherwise the notice is
 * postponed until the next resume. Almost every member reads `dependencies` or `provider`, so
 * nothing works until onCreate has run startKoin.
 */
package com.syladex.fc.presentation.features.app

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.firebase.remoteconfig.internal.FirebaseRemoteConfigInfoImpl
import com.syladex.fc.R
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.app.providers.CleanArchitectureFactory
import com.syladex.fc.app.providers.CleanArchitectureProvider
import com.syladex.fc.app.providers.appModule
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.enums.AutoBackupIntervalType
import com.syladex.fc.infrastructure.interfaces.ValidContextProvider
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.ReviewPreferences
import com.syladex.fc.presentation.dialogfragments.views.AddUserCategoryDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app.utils.ActivityLifecycleRecorder
import com.syladex.fc.presentation.features.main.screens.MainActivity
import com.syladex.fc.presentation.utils.ActivitiesTracker
import com.syladex.fc.presentation.utils.ActivityInformation
import com.syladex.fc.services.billing.BillingNotifyListener
import com.syladex.fc.services.billing.GooglePlayBilling
import com.syladex.fc.services.data_manipulation.intents.backup.AutoBackupDataIntent
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.MainScope
import net.time4j.android.ApplicationStarter
import net.time4j.android.spi.AndroidResourceLoader
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import app.util2.*

open class MainApplication : androidx.multidex.MultiDexApplication(),
    Application.ActivityLifecycleCallbacks,
    DefaultLifecycleObserver,
    CleanArchitectureFactory,
    IApplication, ValidContextProvider {
    // Holds the subscription made in assignObservers.
    private val disposables = ClosableDisposables.factory.create()

    // Created on first use; the subscription in assignObservers uses it, and the process onDestroy
    // cancels it.
    private val applicationScope by lazy { MainScope() }

    companion object {
        /**
         * Set in onCreate and cleared in the process onDestroy; marked volatile so that other
         * threads see the latest reference.
         */
        @Volatile
        var application: MainApplication? = null
            private set

        /**
         * Becomes true on any activity resume and false on any pause, so it is briefly false while
         * one activity hands over to another.
         */
        @Volatile
        var isAppVisible: Boolean = false
            private set
    }

    // Receives every lifecycle state change of every activity from the callbacks below.
    val activityLifecycleRecorder by lazy { ActivityLifecycleRecorder() }

    // Ordered by insertion, so the last element is the activity resumed most recently. Re-adding
    // an activity that is still present (paused but not stopped) keeps its old position.
    private val foregroundActivities: MutableSet<Activity> =
        LinkedHashSet()
    // Created lazily from `dependencies.log`, so it must not be touched before onCreate has
    // assigned `dependencies`.
    private val _activitiesTracker by lazy { ActivitiesTracker(dependencies.log) }
    // Blocks a second premium congratulation dialog while one is open; the dialog's click listener
    // clears it.
    private var congratulationDialogShow = false

    // Set through setThemeChanging; the next destroy of MainActivity reads it and clears it.
    private var themeChanging = false

    override val activitiesTracker: ActivitiesTracker
        get() = _activitiesTracker

    // Makes sure the age restriction check is launched at most once per process, however many
    // times the app returns to the foreground.
    private var isAgeRestrictionServiceCheckingCalled: AtomicBoolean = AtomicBoolean(false)

    /**
     * Контейнер DI, формирующий все необходимые зависимости приложения.
     */
    lateinit var dependencies: AppDependencies

    // Id returned by startCountingTime on resume; the next pause uses it to stop that count and
    // then clears it.
    private var uniqueId: String? = null

    // Set when a billing change arrives and no BillingNotifyListener is in the foreground;
    // onActivityResumed delivers it.
    private var postponedBillingNotify = false

    // Created on first access, which is onStart or notifyActivityAboutBillingChanges.
    val billingManager: GooglePlayBilling by lazy { createBilling() }

    // Resolved from Koin on first access, so startKoin in onCreate must run before it is used.
    override val provider: CleanArchitectureProvider by lazy { get() }

    // Returns the same value as lastForegroundActivity: the newest resumed activity, or null when
    // the set is empty.
    override val foregroundActivity: Activity?
        get() = if (foregroundActivities.isNotEmpty()) foregroundActivities.lastOrNull() else null

    override val lastForegroundActivity: Activity?
        get() = foregroundActivities.lastOrNull()

    // Falls back to the application context when no activity is currently between resume and stop.
    override fun getValidContext(): Context {
        return foregroundActivity ?: this
    }

    // Registers each new activity with the recorder, the tracker and the activity manager.
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.CREATED)
        _activitiesTracker.addActivity(activity)
        provider.infrastructure.managers.androidActivityManager.pushActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // A MainActivity destroyed while the theme is changing returns early, so it is not removed
        // from the manager, the tracker or the recorder. The flag is cleared here, so only one
        // destroy is skipped.
        if (ActivityInformation(activity).isActivityByName(MainActivity::class.java.name)) {
            if (themeChanging) {
                themeChanging = false
                return
            }
        }
        // Only finishing activities leave the activity manager; onActivityStopped makes the same
        // call, so one activity can reach removeActivity twice.
        if (activity.isFinishing()) {
            provider.infrastructure.managers.androidActivityManager.removeActivity(
                activity
            )
        }
        _activitiesTracker.removeActivity(activity)
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.DESTROYED)
     }

    // Stops the usage time count started by the matching resume, if one is running.
    override fun onActivityPaused(activity: Activity) {
        isAppVisible = false
        val dataBaseWriter: IEntireDataBase = provider.data.sources.dataBaseSource.dataBase
        val countingId = uniqueId
        if (countingId != null) {
            dataBaseWriter.userStatistic.stopCountingTime(countingId)
        }
        uniqueId = null
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.PAUSED)
    }

    override fun onActivityResumed(activity: Activity) {
        isAppVisible = true
        val dataBaseWriter: IEntireDataBase = provider.data.sources.dataBaseSource.dataBase
        // Starts a TOTAL time count for this resume; the returned id is kept so that the next
        // pause can stop it.
        uniqueId = dataBaseWriter.userStatistic.startCountingTime(TIME_TYPE.TOTAL, null)
        // Deliver a billing notification postponed while no listener was in the foreground
        if (postponedBillingNotify && activity is BillingNotifyListener) {
            activity.changed()
        }
        // The flag is cleared even when the resumed activity is not a listener, so that notice is
        // then dropped.
        postponedBillingNotify = false
        // Added after the billing check, so foregroundActivity becomes this activity only once
        // these steps are done.
        foregroundActivities.add(activity)
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.RESUMED)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.STARTED)
    }

    override fun onActivityStopped(activity: Activity) {
        // Removing the activity here means foregroundActivity never returns a stopped activity.
        foregroundActivities.remove(activity)
        if (activity.isFinishing) {
            provider.infrastructure.managers.androidActivityManager.removeActivity(
                activity
            )
        }
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.STOPPED)
    }

    override fun onCreate() {
        super<androidx.multidex.MultiDexApplication>.onCreate()

        // Koin must start first, because `dependencies` and `provider` are both looked up through
        // `get()`.
        startKoin {
            androidContext(this@MainApplication)
            modules(appModule)
        }

        dependencies = get()
        application = this

        val analyticsConsentRepository = dependencies.data.repositories.analyticsConsentRepository
        // Applies the stored analytics consent before any other service is used.
        analyticsConsentRepository.applyStored()

        dependencies.infrastructure.services.firebaseService.setCrashlyticsCustomKey(
            "play_store_version",
            dependencies.infrastructure.services.systemEnvironment.playStoreVersion.caption
        )

        // These three properties tell Apache POI to use the Aalto StAX factories for XML input,
        // output and events.
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLInputFactory",
            "com.fasterxml.aalto.stax.InputFactoryImpl"
        );
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLOutputFactory",
            "com.fasterxml.aalto.stax.OutputFactoryImpl"
        );
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLEventFactory",
            "com.fasterxml.aalto.stax.EventFactoryImpl"
        );

        // Time4A initialization
        ApplicationStarter.initialize(this, true)

        // Registered only after `dependencies` is set, since every callback reads the container.
        registerActivityLifecycleCallbacks(this)
        setupLifecycleListener()

        dependencies.data.repositories.appPropertiesRepository.updateVersions()

        val launchAppIconService = provider.infrastructure.services.launchAppIconService
        // Switches the launcher icon to the one the theme helper prefers.
        launchAppIconService.enableIcon(provider.infrastructure.helpers.themeHelper.getPreferableAppIcon())

        // cancel all planned jobs
        val dataManipulationCoordinator = dependencies.data.coordinators.dataManipulationCoordinator

        // Planned jobs are cancelled before the observers are assigned.
        dataManipulationCoordinator.cancelAllJobs()
        assignObservers()
    }

    private fun createBilling(): GooglePlayBilling {
        // Each listener callback does its work in a new coroutine on the Main dispatcher, because
        // it shows dialogs, toasts or UI updates.
        return GooglePlayBilling(this, ProcessLifecycleOwner.get().lifecycle, object : GooglePlayBilling.Listener {
            override fun onAcknowledgePurchaseResponse(
                operationResult: billingmodel.PurchaseResult,
                skuInfo: billingapi.AvailableSku?,
            ) {
                CoroutineScope(Dispatchers.Main).launch {
                    // The check matches the one inside showDialogCongratulationPremium, which
                    // reads lastForegroundActivity and gets the same activity.
                    if (foregroundActivity != null) {
                        showDialogCongratulationPremium()
                    }
                }
            }

            override fun onConsumed(operationResult: billingmodel.PurchaseResult) {
                CoroutineScope(Dispatchers.Main).launch {
                    // Notifies the listener first, then shows a success toast on the foreground
                    // activity, if any.
                    notifyActivityAboutBillingChanges()
                    foregroundActivity?.let { activity ->
                        SyladexToast.makeText(
                            activity,
                            "Purchased was consumed",
                            Toast.LENGTH_SHORT,
                            SeverityType.SUCCESS
                        ).show()
                    }
                }
            }

            override fun onSku(skus: List<billingmodel.PurchaseInfo>) {
                CoroutineScope(Dispatchers.Main).launch {
                    notifyActivityAboutBillingChanges()
                }
            }

        })
    }

    // Clears the postponed flag first, then either delivers the change on the activity's UI thread
    // or sets the flag again. For example, if the foreground activity is not a listener, the flag
    // ends up true and the next resume of a listener delivers the change.
    internal fun notifyActivityAboutBillingChanges() {
        postponedBillingNotify = false
        // Reading the property forces the lazy billing manager to be created.
        billingManager
        val activity = foregroundActivity
        if (activity != null && activity is BillingNotifyListener) {
            activity.runOnUiThread { (activity as BillingNotifyListener).changed() }
        } else {
            postponedBillingNotify = true
        }
    }

    /**
     * Перехватываем события старта/сворачивания приложения.
     * Т.е. когда пользователь запускает приложение, или сворачивает его в фоновый режим.
     */
    private fun setupLifecycleListener() {
        // With this observer, onStart and onStop run when the whole app enters or leaves the
        // foreground, not for each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun removeLifecycleListener() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    /**
     * Событие старта приложения
     */
    override fun onStart(owner: LifecycleOwner) {
        dependencies.log.debug("Returning to foreground…")

        // Stores the time of this foreground entry as the last app visit.
        dependencies.preferences.setParam(
            PreferenceParams.Types.LAST_APP_VISIT_TIME,
            currentTimeMillis()
        )

        dependencies.data.repositories.appPropertiesRepository.updateVersions()
        dependencies.data.repositories.appPropertiesRepository.updateNumberOfRuns()

        // reset skip backup flag
        dependencies.preferences.setParam(PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP, false)

        // Billing starts on each foreground entry, and onStop ends it.
        billingManager.start()

        val firebaseRemoteConfig = dependencies.infrastructure.configurations.remoteConfig.firebaseRemoteConfig
        // fetchAndActivate runs asynchronously; the listener only logs the outcome, reading fetch
        // time and status from the implementation class.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A true result means newly fetched values were activated.
                val updated = task.result as Boolean?
                dependencies.log.debug("---> Config params updated: $updated")
                val lastFetchStatus: FirebaseRemoteConfigInfoImpl =
                    firebaseRemoteConfig.info as FirebaseRemoteConfigInfoImpl
                dependencies.log.debug(
                    "---> Config params fetched!!!, fetch time = " + lastFetchStatus.fetchTimeMillis + ", status = " + lastFetchStatus.lastFetchStatus
                )
            } else {
                val lastFetchStatus: FirebaseRemoteConfigInfoImpl =
                    firebaseRemoteConfig.info as FirebaseRemoteConfigInfoImpl
                dependencies.log.debug(
                    "---> Config params fetch failed: " + task.exception
                        .toString() + ":, fetch time = " + lastFetchStatus.fetchTimeMillis + ", status = " + lastFetchStatus.lastFetchStatus
                )
            }
        }

        val reviewPreferences = provider.infrastructure.preferences.reviewPreferences
        reviewPreferences.run {
            // Read-modify-write of the review run counter, for example 4 becomes 5. This counter
            // is separate from updateNumberOfRuns above.
            val numberOfRuns = getLong(ReviewPreferences.Types.NUMBER_OF_RUNS, true)
            setLong(ReviewPreferences.Types.NUMBER_OF_RUNS, numberOfRuns + 1)
        }

        // compareAndSet succeeds only on the first foreground entry of the process.
        if(isAgeRestrictionServiceCheckingCalled.compareAndSet(false, true)) {
            val scope = ProcessLifecycleOwner.get().lifecycleScope
            // The check runs on Dispatchers.Default, in the process lifecycle scope.
            scope.launch(Dispatchers.Default) {
                val service = provider.services.ageRestrictionService
                service.check()
            }
        }
    }

    /**
     * Событие сворачивания приложения
     */

    override fun onStop(owner: LifecycleOwner) {
        dependencies.log.debug("Moving to background…")

        // Ends the billing connection started in onStart.
        billingManager.end()

        // Defaults to NEVER, so no auto backup runs when no interval has been stored.
        val intervalValueA =
            dependencies.preferences.getParam(
                PreferenceParams.Types.AUTO_BACKUP_INTERVAL,
                AutoBackupIntervalType.NEVER.id
            )
        val skipOneBackupFlag =
            dependencies.preferences.getParam(PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP, false)
        val autoBackupIntervalTypeEveryTime: Int = AutoBackupIntervalType.EVERY_TIME.id
        // A backup runs only for the EVERY_TIME interval when no skip was requested. The skip flag
        // is reset in onStart, so it covers just one trip to the background.
        if (intervalValueA != null && intervalValueA == autoBackupIntervalTypeEveryTime && skipOneBackupFlag == false) {
            val autoBackupDataIntent = AutoBackupDataIntent(
                provider.infrastructure.helpers.pathHelper.defaultAutoBackupFileName
            )
            // The result arrives in a callback, and a backup starts only if no data job is running
            // at that moment.
            provider.data.coordinators.dataManipulationCoordinator.haveJobsRunning { hasRunningJobs ->
                if (!hasRunningJobs) {
                    provider.data.coordinators.dataManipulationCoordinator.autoBackup.runWorker(
                        autoBackupDataIntent,
                        true
                    )
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        dependencies.log.debug("FlashcardsLifecycleListener::onCreate")
    }

    override fun onPause(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    // Releases the models and the speech engine, cancels the application scope and clears the
    // static reference.
    override fun onDestroy(owner: LifecycleOwner) {
        dependencies.log.debug("FlashcardsLifecycleListener::onDestroy")
        provider.data.models.close()
        val ttsManager = provider.infrastructure.managers.ttsManager
        ttsManager.shutdownSpeaker()
        ttsManager.listeners.items.clear()
        applicationScope.cancel()

        application = null
    }

    // The caller sets this before MainActivity is destroyed for a theme change, so that destroy
    // keeps its registrations.
    fun setThemeChanging() {
        themeChanging = true
    }

    private fun assignObservers() {
        val viewModelProvider = dependencies.viewModelProvider
        val applicationViewModel = viewModelProvider.applicationViewModel
        // Each event opens the add-category dialog on the foreground activity. It is ignored when
        // there is no foreground activity or it is not an AppCompatActivity, since the dialog
        // needs its supportFragmentManager.
        disposables.add(applicationViewModel.showUserCategoryDialog.subscribe({ input ->
            foregroundActivity?.let { activity ->
                if (activity !is AppCompatActivity)
                    return@let

                val addUserCategoryDialog = AddUserCategoryDialog.newInstance()
                addUserCategoryDialog.show(activity.supportFragmentManager, "AddUserCategoryDialog")
            }
        }, applicationScope))
    }

    private fun showDialogCongratulationPremium() {
        val activity = lastForegroundActivity

        // Returns early when there is no activity, a dialog is already open, or the activity is
        // finishing or destroyed.
        if (activity == null || congratulationDialogShow || activity.isFinishing || activity.isDestroyed)
            return

        // Set before the dialog is shown, so a second purchase response cannot open another one;
        // only the dialog click clears it.
        congratulationDialogShow = true

        val textMessage = dependencies.localizer.getString(R.string.dialog_purchase_congratulation)

        SyladexCustomLayoutDialog.Builder(activity)
            .restrictWidth(
                activity.getResourceValue(
                    R.dimen.roundGameDialogSize
                ).float
            )
            .layout(R.layout.dialog_congratulation_with_premium)
            .addClickableView(R.id.btPositive)
            .setImageResourceForView(
                R.id.imageview_picture,
                R.drawable.you_are_premium
            )
            .setTextForView(R.id.btPositive, dependencies.localizer.getString(R.string.dialog_ok_button))
            .setTextForView(R.id.textview_message, textMessage)
            .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                override fun onClick(dialog: Dialog, resultCode: Int) {
                    congratulationDialogShow = false
                }
            })
            .build()
            .show()
    }
}

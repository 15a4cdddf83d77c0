/*
 * Acts as the process-wide hub: it records every activity's lifecycle, keeps the
 * started-and-resumed activities in resume order so the newest one can host dialogs, toasts and
 * billing notices, and lazily builds the general provider the rest of the app reaches through
 * getGeneralProvider. onCreate must run first, because it publishes the static instance, registers
 * this object for activity callbacks and process lifecycle events, initializes the preference and
 * localization singletons and subscribes to the view model. Process onStart and onStop bracket
 * each foreground session: billing is started and ended, remote config is fetched, run counters
 * grow, and an auto backup may be queued. Billing callbacks hop to the main thread and either
 * notify the foreground activity at once or leave a flag that the next onActivityResumed consumes.
 */
package com.syladex.fc.main.application

import N1.SkuInfo
import L1.OperationResult
import L1.Sku
import app.util2.Logger as AppLog
import U2.AppUtils
import U2.Localizer
import app.util2.Logger
import U2.ResourceInfo
import o5.StartupHelper
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.multidex.MultiDexApplication
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.syladex.fc.R
import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.billing.BillingNotifyListener
import com.syladex.fc.billing.GooglePlayBilling
import com.syladex.fc.dialogfragments.views.AddUserCategoryDialog
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.domain.enums.AutoBackupIntervalType
import com.syladex.fc.main.ActivityLifecycleRecorder
import com.syladex.fc.main.IApplication
import com.syladex.fc.main.MainActivity
import com.syladex.fc.main.ValidContextProvider
import com.syladex.fc.main.intents.backup.AutoBackupDataIntent
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.providers.general.AndroidGeneralProvider
import com.syladex.fc.mvp.providers.general.GeneralProvider
import com.syladex.fc.mvp.providers.general.GeneralProviderFactory
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.ReviewPreferences
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.utils.ActivitiesTracker
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import com.syladex.fc.util.ActivityInformation
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver,
    GeneralProviderFactory, IApplication, ValidContextProvider {
    companion object {
        /**
         * Set in onCreate and cleared in the process onDestroy, so readers on any thread see null
         * before initialization.
         */
        @Volatile
        private var appInstance: MainApplication? = null

        /**
         * Returns null when called before onCreate has run.
         */
        fun getApplication(): MainApplication? {
            return appInstance
        }

        /**
         * Goes true on any activity resume and false on any pause, so it briefly reads false while
         * one activity hands over to another.
         */
        @Volatile
        private var appVisible = false

        fun isAppVisible(): Boolean {
            return appVisible
        }

        /**
         * Handed to Localizer in onCreate, mapping resource name strings to tinted drawables; the
         * add-subcategory entry passes two extra arguments, null and AppUtils.dp(21).
         */
        private val resourceStringToInteger: Map<String, ResourceInfo> = mapOf(
            "ic_image_swipe" to ResourceInfo(R.drawable.ic_image_swipe_tinted),
            "ic_image_find_pair" to ResourceInfo(R.drawable.ic_image_find_pair_tinted),
            "ic_image_select_translation" to ResourceInfo(R.drawable.ic_image_select_translation_tinted),
            "ic_image_recall" to ResourceInfo(R.drawable.ic_image_recall_tinted),
            "ic_image_type" to ResourceInfo(R.drawable.ic_image_type_tinted),
            "ic_image_add_subcategory" to ResourceInfo(R.drawable.ic_image_add_sub_category, null, AppUtils.dp(21))
        )
    }

    /**
     * Guards against stacking congratulation dialogs; set when one is shown and reset only from
     * the dialog's click listener.
     */
    private var _congratulationDialogShow = false
    private var _isApiKeysRepositoryInitialized = false
    /**
     * Records a billing change that arrived while no BillingNotifyListener activity was in front,
     * so onActivityResumed can deliver it later.
     */
    private var _postponedBillingNotify = false
    /**
     * Handle returned by startCountingTime on resume and passed back to stopCountingTime on pause;
     * null while no timer is running.
     */
    private var _uniqueId: String? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
        private set
    /**
     * Makes the next MainActivity destroy callback skip its cleanup once.
     */
    private var themeChanging = false

    private val _disposables = ClosableDisposables.Companion.factory.create()

    /**
     * Runs on the main dispatcher and is cancelled in the process onDestroy, which ends the view
     * model subscription's work.
     */
    private val applicationScope: CoroutineScope by lazy { MainScope() }

    val localizer: Localizer by lazy { Localizer.getInstance() }

    val log: Logger by lazy { AppLog.logger() }

    val activityLifecycleRecorder: ActivityLifecycleRecorder by lazy { ActivityLifecycleRecorder() }

    /**
     * Insertion order makes the last element the most recently resumed activity that has not
     * stopped yet. Example: A resumed gives {A}; B opens, A pauses, B resumes gives {A, B}; A
     * stops gives {B}.
     */
    private val _foregroundActivity = LinkedHashSet<Activity>()

    override val activitiesTracker = ActivitiesTracker(log)

    /**
     * Makes the age restriction check launch once per process, although onStart runs on every
     * return to the foreground.
     */
    private var _isAgeRestrictionServiceCheckingCalled = AtomicBoolean(false)

    /**
     * Created on first access, normally from onStart, and tied to the process lifecycle.
     */
    val billingManager: GooglePlayBilling by lazy { createBilling() }

    private val viewModel: ApplicationViewModel by lazy { _generalProvider.presentationProvider.viewModelsProvider.applicationViewModel }
    private val remoteFirebaseConfig: FirebaseRemoteConfig by lazy { Firebase.remoteConfig }
    /**
     * Built on first access, which in onCreate happens after Localizer has been initialized; the
     * lazy localizer wraps the same singleton.
     */
    private val _generalProvider: GeneralProvider by lazy {
        AndroidGeneralProvider(this, log, localizer, remoteFirebaseConfig)
    }

    /**
     * Each showUserCategoryDialog emission opens AddUserCategoryDialog on the current foreground
     * activity; the subscription lives in _disposables.
     */
    private fun assignObservers() {
        _disposables.add(
            viewModel.showUserCategoryDialog.subscribe(
                {
                    val activity = foregroundActivity
                    // With no activity in front, or one that is not an AppCompatActivity, the
                    // emission is dropped and not retried.
                    if (activity != null && activity is AppCompatActivity) {
                        AddUserCategoryDialog.Companion.newInstance()
                            .show((activity as AppCompatActivity).supportFragmentManager, "AddUserCategoryDialog")
                    }
                },
                applicationScope
            )
        )
    }

    /**
     * Each listener callback launches on Dispatchers.Main, so dialog, toast and notification work
     * runs on the main thread whatever thread the billing code calls from.
     */
    private fun createBilling(): GooglePlayBilling {
        return GooglePlayBilling(this, ProcessLifecycleOwner.get().lifecycle, object : GooglePlayBilling.Listener {
            override fun onAcknowledgePurchaseResponse(operationResult: OperationResult, skuInfo: SkuInfo?) {
                CoroutineScope(Dispatchers.Main).launch {
                    // Shown only while an activity is in front; showDialogCongratulationPremium
                    // then applies its own finishing and destroyed checks.
                    if (foregroundActivity != null) {
                        showDialogCongratulationPremium()
                    }
                }
            }

            override fun onConsumed(operationResult: OperationResult) {
                CoroutineScope(Dispatchers.Main).launch {
                    notifyActivityAboutBillingChanges()
                    val activity = foregroundActivity
                    if (activity != null) {
                        SyladexToast.makeText(
                            activity,
                            "Purchased was consumed", Toast.LENGTH_SHORT, SeverityType.SUCCESS
                        ).show()
                    }
                }
            }

            // The SKU list is not forwarded; the activity is only told that billing state changed.
            override fun onSku(skus: List<Sku>) {
                CoroutineScope(Dispatchers.Main).launch {
                    notifyActivityAboutBillingChanges()
                }
            }
        })
    }

    /**
     * Clears the pending flag first and sets it again only when nobody can be told, so several
     * changes made while in the background collapse into a single notification on the next resume.
     */
    internal fun notifyActivityAboutBillingChanges() {
        _postponedBillingNotify = false

        val tempBilling = billingManager

        val activity = foregroundActivity
        if (activity != null && activity is BillingNotifyListener) {
            // runOnUiThread runs the call at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread { activity.changed() }
        } else {
            _postponedBillingNotify = true
        }
    }

    @MainThread
    internal fun showDialogCongratulationPremium() {
        // Skips the dialog when no activity is tracked, one is already showing, or the activity is
        // finishing or destroyed.
        val activity = lastForegroundActivity

        if (activity != null && !_congratulationDialogShow && !activity.isFinishing && !activity.isDestroyed) {
            // Set before the dialog is built, so a second purchase callback arriving before the
            // user taps OK returns early.
            _congratulationDialogShow = true

            val message = localizer.getString(R.string.dialog_purchase_congratulation)

            SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(
                    AppUtils.dimension(
                        activity,
                        R.dimen.roundGameDialogSize
                    ).float
                )
                .layout(R.layout.dialog_congratulation_with_premium)
                .addClickableView(
                    R.id.btPositive
                )
                .setImageResourceForView(
                    R.id.imageview_picture,
                    R.drawable.you_are_premium
                )
                .setTextForView(
                    R.id.btPositive,
                    localizer.getString(R.string.dialog_ok_button)
                )
                .setTextForView(
                    R.id.textview_message,
                    message
                )
                .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                    // Any click result, whatever the resultCode, re-enables the dialog for later
                    // purchases.
                    override fun onClick(dialog: Dialog, resultCode: Int) {
                        _congratulationDialogShow = false
                    }
                })
                .build()
                .show()
        }
    }

    /**
     * Gives the most recently resumed activity that has not stopped, or null when the set is
     * empty.
     */
    override val foregroundActivity: Activity?
        get() {
            if (!_foregroundActivity.isEmpty()) {
                return _foregroundActivity.lastOrNull()
            }
            return null
        }

    override fun getGeneralProvider(): GeneralProvider {
        return _generalProvider
    }

    override val lastForegroundActivity: Activity?
        get() {
            return _foregroundActivity.lastOrNull()
        }

    /**
     * Gives the foreground activity when there is one, so theme-dependent UI inflates with it, and
     * the application context otherwise.
     */
    override fun getValidContext(): Context {
        val activity: Activity? = foregroundActivity
        if (activity != null) {
            return activity
        }
        return this
    }

    // region Application Calls
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Recorded on creation in both the tracker and the activity manager's stack; the destroy
        // and stop callbacks undo these.
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.CREATED)

        activitiesTracker.addActivity(activity)
        _generalProvider.servicesProvider.androidActivityManager.pushActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        val info = ActivityInformation(activity)

        // When MainActivity is destroyed for a theme change, the method returns before any removal
        // or state change and clears the flag, so only this one destroy is skipped.
        if (info.isActivityByName(MainActivity::class.java.getName())) {
            if (themeChanging) {
                themeChanging = false
                return
            }
        }

        // Only finishing activities leave the activity manager; a destroy during a configuration
        // change keeps the entry.
        if (activity.isFinishing()) {
            _generalProvider.servicesProvider.androidActivityManager.removeActivity(activity)
        }

        activitiesTracker.removeActivity(activity)
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.DESTROYED)
    }

    override fun onActivityPaused(activity: Activity) {
        appVisible = false

        // Stops the TOTAL timer started in onActivityResumed; nothing runs when the database or
        // statistics were absent at resume.
        val dataBaseList = getGeneralProvider().dataProviders.sources.dataBaseList
        if (_uniqueId != null) {
            dataBaseList.entireDataBase?.userStatistic?.stopCountingTime(_uniqueId!!)
        }

        _uniqueId = null
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.PAUSED)
    }

    override fun onActivityResumed(activity: Activity) {
        appVisible = true
        // Starts a new TOTAL time count on every resume; the handle stays null when the database
        // or its statistics are missing.
        _uniqueId =
            getGeneralProvider().dataProviders.sources.dataBaseList.entireDataBase?.userStatistic?.startCountingTime(
                TIME_TYPE.TOTAL,
                null
            )

        // Delivers a postponed billing notice directly, since resume callbacks already run on the
        // main thread.
        if (_postponedBillingNotify && activity is BillingNotifyListener) {
            activity.changed()
        }

        // Cleared even when the resumed activity is not a listener, so a pending notice is
        // delivered only to the very next resumed activity.
        _postponedBillingNotify = false

        // Added after the billing check; the set ignores a repeated resume of the same activity
        // and keeps its first position.
        _foregroundActivity.add(activity)
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.RESUMED)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.STARTED)
    }

    override fun onActivityStopped(activity: Activity) {
        // Removed on stop rather than on pause, so a paused activity partly covered by another
        // stays a foreground candidate.
        _foregroundActivity.remove(activity)

        if (activity.isFinishing()) {
            _generalProvider.servicesProvider.androidActivityManager.removeActivity(activity)
        }

        activityLifecycleRecorder.changeState(activity, ActivityLifecycleRecorder.State.STOPPED)
    }

    override fun onCreate() {
        super<MultiDexApplication>.onCreate()

        // Published first so code reached during the rest of initialization can find the instance
        // through getApplication.
        appInstance = this

        // Apache POI uses the Aalto StAX implementation
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLInputFactory",
            "com.fasterxml.aalto.stax.InputFactoryImpl"
        )
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLOutputFactory",
            "com.fasterxml.aalto.stax.OutputFactoryImpl"
        )
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLEventFactory",
            "com.fasterxml.aalto.stax.EventFactoryImpl"
        )
        StartupHelper.initialize(this, true)

        // Both registrations precede the first activity, so its create, start and resume callbacks
        // are recorded.
        registerActivityLifecycleCallbacks(this)
        setupLifecycleListener()

        Localizer.getInstance()
            .initialize(applicationContext, resourceStringToInteger)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        PreferenceParams.getInstance().initialize(applicationContext)

        HintManager.getInstance().initialize(applicationContext)

        AgreementManager.getInstance().initialize(applicationContext)

        // The first getGeneralProvider call here builds the provider with the already initialized
        // localizer.
        getGeneralProvider().repositoriesProvider.appPropertiesRepository.updateVersions()
        // Cancels data manipulation jobs at process start before any new work is queued.
        getGeneralProvider().helpersProvider.dataManipulationManager.cancelAllJobs()

        // Subscribed last because the lazy viewModel resolves through the general provider.
        assignObservers()
    }

    // endregion Application Calls



    // region Lifecycle Calls
    override fun onDestroy(owner: LifecycleOwner) {
        AppLog.debug("FlashcardsLifecycleListener::onDestroy")

        // Releases provider models and TTS, cancels the coroutine scope, then drops the static
        // instance.
        _generalProvider.modelsProvider.close()
        _generalProvider.managersProvider.ttsManager.shutdown()
        applicationScope.cancel()

        appInstance = null
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    /**
     * The process owner dispatches this when the first activity starts after the app was in the
     * background.
     */
    override fun onStart(owner: LifecycleOwner) {
        AppLog.debug("Returning to foreground…")
        PreferenceParams.getInstance()
            .setParam(PreferenceParams.Types.LAST_APP_VISIT_TIME, AppUtils.now())
        getGeneralProvider().repositoriesProvider.appPropertiesRepository.updateVersions()
        getGeneralProvider().repositoriesProvider.appPropertiesRepository.updateNumberOfRuns()
        PreferenceParams.getInstance()
            .setParam(PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP, false)
        // Paired with billingManager.end() in onStop, so billing runs only while the app is in the
        // foreground.
        billingManager.start()

        _generalProvider.servicesProvider
        // Runs asynchronously; the outcome is only logged, and true means newly fetched values
        // were activated.
        remoteFirebaseConfig.fetchAndActivate().addOnCompleteListener(
            OnCompleteListener<Boolean?> { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    log.write("---> Config params updated: " + updated)
                    val cfgInfo = remoteFirebaseConfig.info
                    log.write(
                        "---> Config params fetched!!!, fetch time = " + cfgInfo.fetchTimeMillis + ", status = " + cfgInfo.lastFetchStatus
                    )
                } else {
                    val cfgInfo = remoteFirebaseConfig.info
                    log.write(
                        "---> Config params fetch failed: " + task.exception + ":, fetch time = " + cfgInfo.fetchTimeMillis + ", status = " + cfgInfo.lastFetchStatus
                    )
                }
            })

        val reviewPreferences = _generalProvider.preferencesProvider.reviewPreferences
        // Adds one to the stored run count on every foreground entry.
        reviewPreferences.setLong(
            ReviewPreferences.Types.NUMBER_OF_RUNS,
            reviewPreferences.getLong(
                ReviewPreferences.Types.NUMBER_OF_RUNS,
                true
            ) + 1
        )

        if (_isAgeRestrictionServiceCheckingCalled.compareAndSet(false, true)) {
            // Runs the check off the main thread in the process lifecycle scope.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
                val ageRestrictionService = getGeneralProvider().servicesProvider.ageRestrictionService
                ageRestrictionService.check()
            }
        }

    }

    /**
     * The process owner dispatches this shortly after the last activity stops.
     */
    override fun onStop(owner: LifecycleOwner) {
        AppLog.debug("Moving to background…")
        billingManager.end()

        // An unset interval falls back to NEVER, so no backup is made.
        val period: Int? = PreferenceParams.getInstance().getParam(
            PreferenceParams.Types.AUTO_BACKUP_INTERVAL,
            AutoBackupIntervalType.NEVER.id
        )
        val skipOneAutoBackup: Boolean =
            PreferenceParams.getInstance().getParam(
                PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP,
                false
            )
        // Only the EVERY_TIME interval is handled here, and only when no skip was requested this
        // session.
        if (period != null && period == AutoBackupIntervalType.EVERY_TIME.id && !skipOneAutoBackup) {
            val autoBackupDataIntent = AutoBackupDataIntent(
                getGeneralProvider().infrastructureProvider.helpers.pathHelper.defaultAutoBackupFileName
            )
            // The backup is queued only if no data manipulation job is running; otherwise this
            // session ends without one and nothing retries it.
            getGeneralProvider().helpersProvider.dataManipulationManager.haveJobsRunning { have ->
                if (!have) {
                    getGeneralProvider().helpersProvider.dataManipulationManager.autoBackup.runWorker(
                        autoBackupDataIntent,
                        true
                    )
                }
            }
        }
    }

    //endregion Lifecycle Calls

    fun setThemeChanging() {
        // Should be called before MainActivity is recreated for a theme change so its destroy
        // callback skips cleanup.
        themeChanging = true
    }

    override fun onCreate(owner: LifecycleOwner) {
        AppLog.debug("FlashcardsLifecycleListener::onCreate")
    }

    private fun setupLifecycleListener() {
        // Makes the process-level onStart and onStop run for this object; called from onCreate.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun removeLifecycleListener() {
        // Reverses setupLifecycleListener.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }
}

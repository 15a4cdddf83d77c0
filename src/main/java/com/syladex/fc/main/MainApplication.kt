/*
 * Acts as the process-wide application object. On creation it stores itself in a static holder,
 * sets up the preference, config and icon singletons, and registers for both per-activity
 * callbacks and process foreground/background events. The activity callbacks keep a set of resumed
 * activities and a map of started ones keyed by class name, report every state change to an
 * ActivityTracker, and time each resume-to-pause span in the current session's statistics. Each
 * process start creates and connects a new billing manager, whose callbacks refresh premium state
 * and pass SKU changes to the focused activity. A process pause may run an auto-backup, shuts down
 * TTS and disconnects billing, and the TTS callbacks are answered from stored preferences.
 */
package com.syladex.fc.main

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import c.r.b_2
import com.android.billingclient.api.BillingResult
import com.app.billing.core.ProductId
import com.app.billing.core.PurchaseListener
import com.app.billing.core.SkuInfo
import com.app.fc.autobackup.BackupInterval
import com.app.fc.billing.BillingManager
import com.app.fc.billing.BillingNotifyListener
import com.app.fc.config.AppSettings
import com.app.fc.helpers.AppModule
import com.app.fc.helpers.AppStore
import com.app.fc.helpers.PathHelper
import com.app.fc.helpers.PreferenceParams
import com.app.fc.helpers.TtsSettings
import com.app.fc.helpers.backup.BackupHelper
import com.app.fc.helpers.backup.ResultCallback
import com.app.fc.helpers.results.BackupResult
import com.app.fc.premium.PremiumHelper
import com.app.fc.services.AgreementsStore
import com.app.fc.services.ClientConfig
import com.app.fc.statistics.session.types.StatsType
import com.app.fc.types.BackupStatus
import com.app.tts.TtsCallbacks
import com.app.tts.TtsEngineFinder
import com.app.tts.TtsService
import app.util2.Logger
import com.app.utils.ResourceHelper
import com.app.utils.Utils
import com.syladex.fc.R
import net.time4j.android.ApplicationStarter
import unnamed.CustomizedExceptionHandler

class MainApplication : b_2(), Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver, TtsCallbacks, AppCallbacks {
    /**
     * Backs getPreferences(). It is created on first read, so the session lookups in the resume
     * and pause callbacks create it if nothing else has.
     */
    private val preferenceParams by lazy { AppStore() }

    /**
     * attach(this) runs once, inside the lazy initializer, the first time appModule is read.
     */
    val appModule by lazy { AppModule().also { it.attach(this) } }

    val settings by lazy { AppSettings() }

    /**
     * Built from the package manager with this object as its TtsCallbacks. onActivityCreated reads
     * it so it exists once any activity is created, and the process pause calls shutdown on it.
     */
    val packageInfoProvider by lazy {
        TtsService.create(packageManager, this)
    }

    val activityTracker by lazy { ActivityTracker() }

    /**
     * Insertion-ordered, so getLastActivity returns the most recently added activity still
     * present. Entries are added on resume and removed only on stop, so a paused but not yet
     * stopped activity stays here.
     */
    private val resumedActivities = LinkedHashSet<Activity>()

    /**
     * Keyed by class name, so a second started instance of the same class replaces the first.
     * Entries are removed only on destroy.
     */
    private val startedActivities = mutableMapOf<String, Activity>()

    /**
     * Null until the first process start, then replaced by a new instance on every start.
     */
    private var billingClient: BillingManager? = null

    /**
     * Token returned by startTracking on resume and handed back to stopTracking on the next pause.
     */
    private var pendingText: String? = null

    /**
     * Set by markSkipNextDestroy and consumed by the next destroy of MainActivity.
     */
    private var skipNextDestroy = false

    private val backupScheduler by lazy {
        // A status of OK stamps the last backup time, ERROR sets the not-done flag, and any other
        // status changes nothing.
        BackupHelper(this, object : ResultCallback<BackupResult> {
            override fun onResult(result: BackupResult) {
                if(result.status === BackupStatus.OK) {
                    PreferenceParams.getInstance().setLong(PreferenceParams.Key.LAST_TIME_BACKUP, Utils.currentTime())
                }
                else {
                    if(result.status === BackupStatus.ERROR) {
                        PreferenceParams.getInstance().setBoolean(PreferenceParams.Key.AUTO_BACKUP_WAS_NOT_DONE, true)
                    }
                }
            }
        })
    }

    override fun getLastActivity() = resumedActivities.lastOrNull()

    /**
     * Returns the first resumed activity that currently holds window focus. A resumed activity
     * without focus is never returned, and null comes back when none has focus.
     */
    fun getResumedActivity(): Activity? =
        if (resumedActivities.isEmpty()) {
            null
        }
        else {
            resumedActivities.find { it.hasWindowFocus() }
        }

    /**
     * Does nothing when there is no focused activity, billing has not been created, or the
     * activity is not a BillingNotifyListener. Otherwise the listener runs on that activity's UI
     * thread, whatever thread calls this.
     */
    fun notifyBillingListener() {
        val activity = getResumedActivity()
        if (activity != null) {
            val billing = billingClient
            if (billing != null && activity is BillingNotifyListener) {
                activity.runOnUiThread {
                    (activity as BillingNotifyListener).onSkusChanged(billing)
                }
            }
        }
    }

    override fun onCreate() {

        // Installed before super.onCreate so that exceptions thrown during the rest of start-up
        // also reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(CustomizedExceptionHandler("/storage/emulated/0/"))
        super.onCreate()
        instance = this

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

        ApplicationStarter.initialize(this, true)

        // Every activity created from here on drives the activity callbacks below.
        registerActivityLifecycleCallbacks(this)

        k.a.a.a.e(applicationContext)

        // Process events arrive through the onCreate(owner), onStart, onPause and onDestroy
        // overrides, once for the whole app rather than once per activity.
        registerProcessObserver()

        // getAppContext reads the context stored here.
        GlobalContextProvider.getInstance().context = this

        ResourceHelper.getInstance().registerIcons(applicationContext, iconMap)
        PreferenceParams.getInstance().init(applicationContext)
        ClientConfig.getInstance().init(applicationContext)

        AgreementsStore.getInstance().init(applicationContext)
    }

    fun markSkipNextDestroy() {
        skipNextDestroy = true
    }

    override fun onActivityPaused(activity: Activity) {
        // Shared static flag: any activity pause clears it, and the next resume sets it again.
        isResumed = false
        val pref = getPreferences()
        // Stops only the timer started by the last resume. Clearing pendingText means a second
        // pause without a resume stops nothing.
        if(pendingText != null) {
            pref.currentSession?.statistics?.stopTracking(pendingText!!)
        }
        pendingText = null

        activityTracker.onActivityStateChanged(activity, ActivityTracker.State.PAUSED)
    }

    override fun onActivityStopped(activity: Activity) {
        // Removal happens on stop, not pause, so resumedActivities can briefly hold a paused
        // activity.
        resumedActivities.remove(activity)
        activityTracker.onActivityStateChanged(activity, ActivityTracker.State.STOPPED)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // initializes the TTS service
        packageInfoProvider
        activityTracker.onActivityStateChanged(activity, ActivityTracker.State.CREATED)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities[activity.componentName.className] = activity
        activityTracker.onActivityStateChanged(activity, ActivityTracker.State.STARTED)
    }

    override fun onActivityResumed(activity: Activity) {
        isResumed = true
        // Starts a TOTAL timer. The result is null when there is no current session, and the next
        // pause then stops nothing.
        pendingText = getPreferences().currentSession?.statistics?.startTracking(StatsType.TOTAL, null)
        resumedActivities.add(activity)
        activityTracker.onActivityStateChanged(activity, ActivityTracker.State.RESUMED)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Only a MainActivity destroy that follows markSkipNextDestroy is skipped, and only once.
        // The flag resets, the map entry stays, and the tracker never sees DESTROYED for it.
        if (MainActivity::class.java.name == activity.componentName.className && skipNextDestroy) {
            skipNextDestroy = false
        }
        else {
            startedActivities.remove(activity.componentName.className)
            activityTracker.onActivityStateChanged(activity, ActivityTracker.State.DESTROYED)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        Logger.log("FlashcardsLifecycleListener::onCreate")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.log("FlashcardsLifecycleListener::onDestroy")
        // After the process lifecycle reports destroy, getInstance returns null.
        instance = null
    }

    /**
     * Runs when the app comes to the foreground. Each time it records the visit time and replaces
     * billingClient with a fresh manager.
     */
    override fun onStart(owner: LifecycleOwner) {
        Logger.log("Returning to foreground…")
        PreferenceParams.getInstance().setLong(PreferenceParams.Key.LAST_APP_VISIT_TIME, Utils.currentTime())
        billingClient = BillingManager.create(this, object : PurchaseListener() {

            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult, sku: SkuInfo?) {
                Logger.log("---> onAcknowledgePurchaseResponse ${billingResult.responseCode} ${billingResult.debugMessage}, sku = ${sku}")
                // Premium state is refreshed only while some resumed activity has window focus.
                if(getResumedActivity() != null) {
                    PremiumHelper.getInstance().refresh()
                }
            }

            // Logs the available SKUs, every purchase matched to its SKU info, and the purchased
            // products, then pushes the change to the focused activity through
            // notifyBillingListener.
            override fun onSkusUpdated(skus: List<ProductId>) {
                Logger.log("---> ")
                Logger.log("---> -----available skus-----")
                billingClient?.availableSkus?.forEach { sku ->
                    "${sku.id}, price = ${sku.price}, period = ${sku.period}".let {
                        Logger.log("---> $it")
                    }
                }
                Logger.log("---> ")
                Logger.log("---> -----all purchases-----")
                billingClient?.allPurchases?.forEach { sku ->
                    billingClient?.getSkuInfo(sku).let {
                        if(it != null) {
                            "${it.id}, price = ${it.price}, period = ${it.period}".let {
                                Logger.log("---> $it")
                            }
                        }
                        else {
                            Logger.log("---> DONT FIND THE SKU, but PURCHASE: ${sku}")
                        }
                    }
                }
                Logger.log("---> ")


                Logger.log(("---> -----purchased-----"))
                billingClient?.purchasedProducts?.forEach { purchase ->
                    Logger.log("---> $purchase")
                }

                Logger.log("---> !!!!notifyAboutSkusChanges!!!!")
                notifyBillingListener()
            }
        })
        // Connects only after the listener is attached, so no callback is missed.
        billingClient?.connect()
    }

    /**
     * Runs for the whole app going to the background, not for each activity. A backup starts only
     * when the stored interval is EVERY_TIME, and an unset interval reads as NEVER.
     */
    override fun onPause(owner: LifecycleOwner) {
        Logger.log("Moving to background…")
        val autoBackupType = PreferenceParams.getInstance().getInt(
            PreferenceParams.Key.AUTO_BACKUP_INTERVAL,
            BackupInterval.NEVER.id
        )
        if(autoBackupType != null && autoBackupType == BackupInterval.EVERY_TIME.id) {
            backupScheduler.startBackup(PathHelper.getDefaultAutoBackupFileName())
        }

        packageInfoProvider.shutdown()
        // Disconnects without clearing billingClient, so notifyBillingListener can still use this
        // instance until the next start replaces it.
        billingClient?.disconnect()
    }


    override fun getPreferences() = preferenceParams

    /**
     * Returns the started MainActivity instance only when one is in startedActivities and
     * MainActivity is listed among the package's declared activities. Otherwise it returns null.
     */
    override fun getMainActivity(): Activity? {
        val list = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities
        val name = MainActivity::class.java.name
        return if (startedActivities.containsKey(name)
            && list.any { it.name == MainActivity::class.java.name }
        ) {
            startedActivities[name]
        } else {
            null
        }
    }

    companion object {
        /**
         * Volatile so that reads from other threads see the latest writes to instance and
         * isResumed.
         */
        @Volatile
        private var instance: MainApplication? = null
        @Volatile
        private var isResumed: Boolean = false

        fun getInstance(): MainApplication? {
            return instance
        }

        fun isAppResumed() = isResumed

        @JvmStatic
        fun getAppContext(): Context {
            return GlobalContextProvider.getInstance().context
        }

        /**
         * Registered with ResourceHelper in onCreate. Each key maps to a tinted drawable, except
         * the subcategory icon, which gets an untinted drawable and a size of 21 dp converted to
         * pixels.
         */
        private val iconMap = mapOf(
            "ic_image_swipe" to ResourceHelper.Icon(R.drawable.ic_image_swipe_tinted),
            "ic_image_find_pair" to ResourceHelper.Icon(R.drawable.ic_image_find_pair_tinted),
            "ic_image_select_translation" to ResourceHelper.Icon(R.drawable.ic_image_select_translation_tinted),
            "ic_image_recall" to ResourceHelper.Icon(R.drawable.ic_image_recall_tinted),
            "ic_image_type" to ResourceHelper.Icon(R.drawable.ic_image_type_tinted),
            "ic_image_add_subcategory" to ResourceHelper.Icon(R.drawable.ic_image_add_sub_category, null, Utils.dpToPx(21)),
        )

    }

    private fun registerProcessObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun getSpeechRate(): Float {
        // Defaults to "1.0" when unset. A stored value that is not a number makes toFloat throw
        // NumberFormatException.
        val speechRate: String? = PreferenceParams.getInstance().getString(PreferenceParams.Key.TTS_SPEECH_RATE, "1.0")
        return speechRate!!.toFloat()
    }

    override fun getTtsPackage(): String? {
        // The first call with no saved package picks the first engine found and saves it, so later
        // calls return the stored value. It returns null when no package is saved and no engine is
        // installed.
        if(PreferenceParams.getInstance().contains(PreferenceParams.Key.TTS_PACKAGE) == false) {
            // no TTS package saved yet
            val engines = TtsEngineFinder.findEngines(packageManager)

            if(Utils.isNotEmpty(engines) == false) {
                // no TTS engine found
                return null
            } else {
                // save the first TTS engine
                val pkg = engines[0]!!.packageName.toString()

                PreferenceParams.getInstance().setTtsPackage(pkg)
                return pkg
            }
        }

        return PreferenceParams.getInstance().ttsPackage
    }
    override fun setTtsPackage(pkg: String?) {
        PreferenceParams.getInstance().setTtsPackage(pkg)
    }

    override fun getPrefString(key: Int): String? {
        return TtsSettings.getValue(key, PreferenceParams.getInstance())
    }

    override fun setPrefString(key: Int, value: String?) {
        // A null value throws at value!! before TtsSettings is called.
        TtsSettings.setValue(key, value!!, PreferenceParams.getInstance())
    }
}

/*
 * Builds the notification and ForegroundInfo needed to run certain data manipulators as foreground
 * work. A map ties each supported manipulator class to a title string and a small icon.
 * createForegroundInfo looks the class up, makes sure the notification channel exists, then builds
 * a silent, ongoing notification and wraps it with a fixed notification ID. The constructor needs
 * a context whose application context is MainApplication, and the localizer is read from that
 * application's dependencies each time a title is built.
 */
package com.syladex.fc.infrastructure.managers

import android.app.Notification
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.util2.Localizer
import com.syladex.fc.R
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.services.data_manipulation.manipulators.backup.AutoBackupManipulator
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import android.app.NotificationChannel
import kotlin.reflect.KClass

class DataManipulationNotificationManager(context: Context) {
    /**
     * It must be lazy because _applicationContext is assigned only in init, which runs after this
     * declaration. An eager initializer would read the field before it is set.
     */
    private val notificationManager: NotificationManagerCompat by lazy {
        NotificationManagerCompat.from(_applicationContext)
    }

    // ---------------------------------------------------------------------------------------------
    data class ManipulatorInfo(
        @get:StringRes val notificationTitleId: Int,
        @get:DrawableRes val smallIconId: Int,
    )

    // ---------------------------------------------------------------------------------------------
    companion object {
        val CHANNEL_ID: String = "com.syladex.data.manipulation.id"
        val CHANNEL_NAME: String = "Vocabra system notifications"
        /**
         * Every ForegroundInfo built here shares this ID, so a later notification with it replaces
         * the earlier one.
         */
        val NOTIFICATION_ID: Int = 12345678
    }

    // ---------------------------------------------------------------------------------------------
    private val _supportedClasses: Map<KClass<*>, ManipulatorInfo>
    private val _applicationContext: Context

    private val _application: MainApplication
    /**
     * The getter re-reads the dependency chain on each access, so the localizer only has to exist
     * by the time a notification is built, not at construction.
     */
    private val _localizer: Localizer
        get() = _application.dependencies.infrastructure.cores.localizer

    // ---------------------------------------------------------------------------------------------
    init {
        // Lookup is by exact KClass equality, so subclasses of a listed manipulator are not
        // supported. AutoBackupManipulator is the only entry.
        _supportedClasses =
            mapOf(
                AutoBackupManipulator::class to
                    ManipulatorInfo(
                        R.string.progressdialog_auto_backing_up_data,
                        R.drawable.ic_auto_backup,
                    ),
            )

        _applicationContext = context.getApplicationContext()
        // This cast throws ClassCastException if the application is not a MainApplication.
        _application = _applicationContext as MainApplication
    }

    // ---------------------------------------------------------------------------------------------
    private fun createChannel() {
        // Notification channels exist only from API 26. Below that no channel is created, and
        // NotificationCompat ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var mChannel =
                notificationManager.getNotificationChannel(CHANNEL_ID)

            // The channel is created only when the lookup finds none, so later calls reuse it.
            if (mChannel == null) {
                mChannel =
                    NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_DEFAULT)

                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    fun <T : GeneralManipulator> createForegroundInfo(cls: KClass<T>): ForegroundInfo? {
        // An unsupported class returns null before any channel is created or notification built.
        val info =
            _supportedClasses[cls as KClass<*>]
                ?: return null

        createChannel()

        val builder = NotificationCompat.Builder(_applicationContext, CHANNEL_ID)
        builder.setContentTitle(_localizer.getString(info.notificationTitleId))
        // A silent notification plays no sound or vibration when it is posted.
        builder.setSilent(true)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setSmallIcon(info.smallIconId)
        // flag 2 keeps the notification ongoing
        builder.setOngoing(true)

        // This goes to the private overload, which picks the foreground service type by API level.
        return createForegroundInfo(builder.build())
    }

    // ---------------------------------------------------------------------------------------------
    fun <T : GeneralManipulator> isSupported(cls: KClass<T>): Boolean = _supportedClasses.keys.contains(cls as KClass<*>)

    // ---------------------------------------------------------------------------------------------
    private fun createForegroundInfo(notification: Notification): ForegroundInfo =
        if (Build.VERSION.SDK_INT >= 34) {
            // From API 34 a foreground service must state its type, so the short-service type is
            // passed here. Earlier versions get 0.
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE,
            )
        } else {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                0,
            )
        }
}

/*
 * Builds the notification that WorkManager needs to run a data manipulator as a foreground task. A
 * caller passes a manipulator class, and the class is looked up in the supported map. If it has an
 * entry, the channel is ensured and the entry's title and icon go on an ongoing notification,
 * which is wrapped in ForegroundInfo; otherwise null comes back. isSupported answers the same
 * lookup without building anything, and every ForegroundInfo made here carries the same
 * notification id.
 */
package com.syladex.fc.main.data_manipulation.notifications

import kotlin.reflect.KClass

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ForegroundInfo

import com.syladex.fc.R
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.main.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.main.data_manipulation.manipulators.backup.AutoBackupManipulator

class DataManipulationNotificationManager(context: Context){

    /**
     * Keys are exact classes: lookups use KClass equality, so a subclass of a listed manipulator
     * is not found.
     */
    private val  _supportedClasses :Map<KClass<out GeneralManipulator>, ManipulatorInfo>  = mapOf(
        AutoBackupManipulator::class to ManipulatorInfo(R.string.progressdialog_auto_backing_up_data, R.drawable.ic_auto_backup)
    )

    private val _applicationContext: Context = context.applicationContext
    /**
     * The cast throws ClassCastException if the application object is not a MainApplication.
     */
    private val _application: MainApplication = _applicationContext as MainApplication

    private val _localizer by lazy { _application.getLocalizer() }

    private val notificationManager: NotificationManagerCompat by lazy { NotificationManagerCompat.from(_applicationContext) }

    private fun createChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26+
            val importance : Int = NotificationManager.IMPORTANCE_DEFAULT

            // Creates the channel only when it is absent, so calling this before each build adds
            // nothing after the first time.
            if(notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    fun <T: GeneralManipulator> createForegroundInfo(cls: KClass<T>) : ForegroundInfo? {
        // Example: AutoBackupManipulator::class finds its entry; any other class returns null
        // without touching the channel.
        val info = _supportedClasses[cls]
        if(info != null) {
            createChannel()
            val notification =
                NotificationCompat.Builder(_applicationContext, CHANNEL_ID)
                    .setContentTitle(_localizer.getString(info.notificationTitleId))
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(info.smallIconId)
                    .setOnlyAlertOnce(true)
                    .build()

            return createForegroundInfo(notification)
        }
        return null
    }

    fun <T: GeneralManipulator> isSupported(cls: KClass<T> ) : Boolean {
        return _supportedClasses.keys.contains(cls)
    }

    private fun createForegroundInfo(notification: Notification) : ForegroundInfo {
        // On API 34 and later the three-argument constructor is used, which also takes a
        // foreground service type; older versions get the two-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundInfo(
                NOTIFICATION_ID, notification,
                2048
            )
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    data class ManipulatorInfo(val notificationTitleId: Int, val smallIconId: Int)

    companion object {
        val CHANNEL_ID = "com.syladex.data.manipulation.id"
        val CHANNEL_NAME = "Syladex system notifications"
        val NOTIFICATION_ID: Int = 12345678
    }
}

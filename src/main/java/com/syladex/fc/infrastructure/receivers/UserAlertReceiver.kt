/*
 * Handles alert and boot broadcasts for user reminders. A boot broadcast that isNewBoot confirms
 * as a new boot only asks ReminderCoordinator to check the notification service. Every other
 * broadcast, including a repeated boot broadcast within the same boot, enqueues a one-time
 * UserReminderWorker and watches its WorkInfo until it finishes. isNewBoot both tests and records
 * the boot, because it reads and writes the last seen boot count in PreferenceParams. All
 * dependencies come from the MainApplication container.
 */
package com.syladex.fc.infrastructure.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.Observer
import androidx.work.OneTimeWorkRequest
import com.syladex.fc.data.coordinators.ReminderCoordinator
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.util2.Logger
class UserAlertReceiver : BroadcastReceiver() {

    private fun getLog(context: Context): Logger {
        return (context.applicationContext as MainApplication).dependencies.log
    }

    private fun getPreferences(context: Context): PreferenceParams {
        return (context.applicationContext as MainApplication).dependencies.preferences
    }

    private fun getReminderCoordinator(context: Context): ReminderCoordinator {
        return (context.applicationContext as MainApplication).dependencies.data.coordinators.reminderCoordinator
    }

    private fun onWorkFinished(context: Context, workInfo: WorkInfo?) {
        if (workInfo != null) {
            if (workInfo.state.isFinished) {
                getLog(context).info("---> UserAlertWorker is finished!!!")
            }
        }
    }

    /**
     * Compares the system boot count with the stored one. For example, a stored 5 and a current 6
     * gives true and stores 6, so a second call in the same boot gives false. If the count cannot
     * be read it becomes -1, the result is false and nothing is stored.
     */
    fun isNewBoot(ctx: Context): Boolean {
        val pref = getPreferences(ctx)
        val keyLastBoot: Int? =
            pref.getParam(PreferenceParams.Types.KEY_LAST_BOOT, -1)
        val bootCount: Int = try {
            Settings.Global.getInt(ctx.contentResolver, Settings.Global.BOOT_COUNT)
        } catch (e: Exception) {
            getLog(ctx).error(e.message, e)
            -1
        }
        var res = false
        if (bootCount != -1 && (keyLastBoot == null || bootCount != keyLastBoot)) {
            res = true
        }

        if (res) {
            pref.setParam(PreferenceParams.Types.KEY_LAST_BOOT, bootCount)
        }

        return res
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = if (intent != null) {
            intent.action
        } else {
            null
        }

        // After a new boot only the notification service is checked again
        if (Intent.ACTION_BOOT_COMPLETED == action || Intent.ACTION_LOCKED_BOOT_COMPLETED == action) {
            if (isNewBoot(context)) {
                getLog(context).info("---> BOOT_COMPLETED $intent")
                val reminderCoordinator = getReminderCoordinator(context)
                reminderCoordinator.checkNotificationService()
                return
            }
        }

        getLog(context).info("---> UserAlertReceiver onReceive $intent")

        val workManager = WorkManager.getInstance(context.applicationContext)
        val workRequest = OneTimeWorkRequest.Builder(UserReminderWorker::class.java).build()
        workManager.enqueue(workRequest)
        // Logs once the enqueued work has reached a finished state
        val liveData = workManager.getWorkInfoByIdLiveData(workRequest.id)
        // A lambda cannot refer to itself, so the observer is held in a lateinit var. The lambda
        // reads that var when it is called, which lets it remove itself once the work is finished.
        lateinit var observer: Observer<WorkInfo?>
        observer = Observer { workInfo ->
            onWorkFinished(context, workInfo)
            if (workInfo?.state?.isFinished == true) {
                liveData.removeObserver(observer)
            }
        }
        liveData.observeForever(observer)
    }
}

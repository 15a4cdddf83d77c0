/*
 * Turns an incoming broadcast into one run of SpacedReminderWorker: onReceive enqueues a one-time
 * WorkManager request, then watches that request's WorkInfo LiveData with a forever observer that
 * logs when the work completes and then detaches itself. The logger comes from the MainApplication
 * dependency container, so the app's Application object must be MainApplication or the cast
 * throws.
 */
package com.syladex.fc.infrastructure.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import com.syladex.fc.presentation.features.app.MainApplication
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.lifecycle.Observer
import app.util2.Logger
class SpacedAlertReceiver: BroadcastReceiver() {
    private fun getLog(context: Context): Logger {
        return (context.applicationContext as MainApplication).dependencies.log
    }

    private fun onWorkFinished(context: Context, workInfo: WorkInfo?) {
        if (workInfo != null) {
            if (workInfo.state.isFinished) {
                getLog(context).info("---> SpacedAlertWorker is finished!!!")
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        getLog(context).info("---> PeriodicAlertReceiver onReceive $intent")
        val workManager = WorkManager.getInstance(context.applicationContext)
        val workRequest = OneTimeWorkRequest.Builder(SpacedReminderWorker::class.java).build()
        workManager.enqueue(workRequest)
        // Logs once the enqueued work has reached a finished state
        val liveData = workManager.getWorkInfoByIdLiveData(workRequest.id)
        // An object expression is used instead of a lambda so that onChanged can pass itself as
        // this to removeObserver; without that removal the forever observer would stay attached
        // after the work has ended.
        liveData.observeForever(object : Observer<WorkInfo?> {
            override fun onChanged(value: WorkInfo?) {
                onWorkFinished(context, value)
                if (value?.state?.isFinished == true) liveData.removeObserver(this)
            }
        })
    }
}

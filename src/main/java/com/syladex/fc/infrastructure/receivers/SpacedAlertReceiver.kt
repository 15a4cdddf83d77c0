package com.syladex.fc.infrastructure.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ab.a_2
import com.syladex.fc.presentation.features.app.MainApplication
import h3.g0_2
import i3.s_2
import app.util2.Logger2 as Logger
/**
 * Each broadcast enqueues a new SpacedReminderWorker request, so the reminder check runs in that
 * worker and not in onReceive.
 */
class SpacedAlertReceiver: BroadcastReceiver() {
    private fun getLog(context: Context): Logger {
        // Throws ClassCastException if the application context is not a MainApplication.
        return (context.applicationContext as MainApplication).dependencies.log
    }

    private fun onWorkFinished(context: Context, workInfo: g0_2?) {
        if (workInfo != null) {
            if (workInfo.b.e()) {
                getLog(context).info("---> SpacedAlertWorker is finished!!!")
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        getLog(context).info("---> PeriodicAlertReceiver onReceive $intent")
        val workManager = s_2.A(context.applicationContext)
        val workRequest = a_2(SpacedReminderWorker::class.java).p()
        workManager.k(workRequest)
        // Logs once the enqueued work has reached a finished state
        workManager.B(workRequest.a)
            .e { workInfo ->
                onWorkFinished(context, workInfo)
            }
    }
}

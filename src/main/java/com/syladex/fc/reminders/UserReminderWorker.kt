/*
 * WorkManager worker that builds a UserReminderChecker from the app context and runs one check per
 * execution on WorkManager's background thread. Any exception from construction or doWork() is
 * caught and turned into Result.failure(); otherwise Result.success() is returned.
 */
package com.syladex.fc.reminders

import app.util2.Logger as h_2
import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

class UserReminderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val reminderChecker: UserReminderChecker?
        try {
            reminderChecker = UserReminderChecker(_appContext)

            reminderChecker.doWork()
        } catch (ex: Exception) {
            h_2.getInstance().error("UserReminderWorker::doWork", ex)
            return Result.failure()
        }

        return Result.success()
    }

    private val _appContext: Context = context
}

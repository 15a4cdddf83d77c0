package com.syladex.fc.infrastructure.receivers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.syladex.fc.data.coordinators.reminders.UserReminderChecker
import androidx.work.ListenableWorker.Result.Failure
import androidx.work.ListenableWorker.Result.Success
import androidx.work.ListenableWorker.Result
import app.util2.Logger

/**
 * Each enqueued request runs UserReminderChecker once.
 */
class UserReminderWorker(
    context: Context,
    params: WorkerParameters,
) : Worker(context, params) {

    private val _context: Context


    init {
        this._context = context
    }

    /**
     * Any Exception from the checker is logged and mapped to Failure rather than leaving doWork; a
     * normal return maps to Success.
     */
    override fun doWork(): Result {
        try {
            UserReminderChecker(_context).doWork()
            return Success()
        } catch (ex: Exception) {
            Logger.getInstance().exception("UserReminderWorker::doWork", ex)
            return Failure()
        }
    }

}

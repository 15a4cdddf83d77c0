package com.syladex.fc.infrastructure.receivers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.syladex.fc.data.coordinators.reminders.SpacedReminderChecker
import androidx.work.ListenableWorker.Result.Failure as s_2
import androidx.work.ListenableWorker.Result.Success as u_2
import androidx.work.ListenableWorker.Result as v_2
import app.util2.Logger

/**
 * Each enqueued request runs SpacedReminderChecker once.
 */
class SpacedReminderWorker(
    context: Context,
    params: WorkerParameters,
) : Worker(context, params) {

    private val _context: Context


    init {
        this._context = context
    }

    /**
     * Any Exception from the checker is logged and mapped to s_2 rather than leaving doWork; a
     * normal return maps to u_2.
     */
    override fun doWork(): v_2 {
        try {
            SpacedReminderChecker(_context).doWork()
            return u_2()
        } catch (ex: Exception) {
            Logger.getInstance().exception("SpacedReminderWorker::doWork", ex)
            return s_2()
        }
    }

}

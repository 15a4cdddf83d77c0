/*
 * Base class for WorkManager coroutine workers that gives subclasses a progress reporter plus
 * shortcuts into the application-wide provider for logging and the database. Each getter walks
 * from the application context through the provider graph on every access. Only the progress
 * updater is created once and then kept.
 */
package com.syladex.fc.services.data_manipulation.manipulators

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.util2.Logger
import com.syladex.fc.app.providers.CleanArchitectureProvider
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.services.data_manipulation.intents.ProgressDataIntent
import com.syladex.fc.services.data_manipulation.utils.ProgressUpdater

abstract class GeneralManipulator(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Created on first use; it hands updateProgress to ProgressUpdater as the callback that
     * publishes progress.
     */
    val _progressUpdater by lazy {
        ProgressUpdater(::updateProgress)
    }

    private fun updateProgress(
        progress: Int
    ) {
        val data = ProgressDataIntent(progress)
        this.setProgressAsync(data.getInputData())
    }


    val _application: MainApplication
        get() {
            // The cast throws ClassCastException if the application context is not a
            // MainApplication.
            return this.applicationContext as MainApplication
        }

    val _provider: CleanArchitectureProvider
        get() {
            return this._application.provider
        }

    val _log: Logger
        get() {
            return this._provider.infrastructure.cores.log
        }

    val _entireDatabase: IEntireDataBase
        get() {
            return this._provider.data.models.databaseModel.database
        }
}

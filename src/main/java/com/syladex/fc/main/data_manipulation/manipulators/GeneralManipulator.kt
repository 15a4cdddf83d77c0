/*
 * Base for coroutine workers: subclasses reach the application's GeneralProvider through
 * applicationContext, and from it the database, the logger and a progress updater. Every getter
 * except the lazy updater is read again on each access, so nothing is cached between calls, and a
 * context that is not a MainApplication throws ClassCastException.
 */
package com.syladex.fc.main.data_manipulation.manipulators

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.main.data_manipulation.auxiliary.ProgressUpdater
import com.syladex.fc.main.intents.ProgressDataIntent
import com.syladex.fc.mvp.providers.general.GeneralProvider

import app.util2.Logger as c_2
abstract class GeneralManipulator(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Built on first use and bound to updateProgress, so any progress it reports becomes this
     * worker's progress data through setProgressAsync.
     */
    protected val _progressUpdater: ProgressUpdater by lazy {
        ProgressUpdater(this::updateProgress)
    }

    private fun updateProgress(progress: Int) {
        setProgressAsync(ProgressDataIntent(progress).getInputData())
    }

    protected val _application: MainApplication
        get() = applicationContext as MainApplication

    /**
     * The !! throws NullPointerException when databaseList holds no entire database, so subclasses
     * should read this only once one exists.
     */
    protected val _entireDatabase: IEntireDataBase
        get() = _generalProvider.modelsProvider.databaseModel.databaseList.entireDataBase!!

    protected val _generalProvider: GeneralProvider
        get() = _application.generalProvider

    protected val _log: c_2
        get() = _generalProvider.servicesProvider.log
}

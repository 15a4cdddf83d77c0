/*
 * Deletes the records resolved from the input data by DeleteRandomRecordsDataIntent, one by one,
 * as a WorkManager job. Invalid input is logged and returns Result.Failure, and so does any
 * exception. Unlike the category deletes, no extra closing progress unit is counted.
 */
package com.syladex.fc.services.data_manipulation.manipulators.delete

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteRandomRecordsDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator

class DeleteRandomRecordsManipulator(context: Context, params: WorkerParameters) : GeneralManipulator(context, params) {

    override suspend fun doWork(): Result {
        try {
            val intent = DeleteRandomRecordsDataIntent(inputData, _entireDatabase)
            if (intent.isDataValid()) {
                // One unit per record; e.g. 5 records start a total of 5.
                _progressUpdater.start(intent.records.size)
                intent.records.forEach { record ->
                    _progressUpdater.addItems(1)
                    record.delete()
                }
                return Result.Success()
            } else {
                _log.warning("DeleteRandomRecordsManipulator::doWork input data is not valid")
            }
        } catch (e: Exception) {
            _log.error("DeleteRandomRecordsManipulator::doWork exception: $e", e)
        }
        return Result.Failure()
    }
}

/*
 * Deletes the loose records and the whole categories resolved by DeleteRecordsDataIntent, then
 * refreshes the parent category when the intent has one. Records are deleted before categories.
 * Invalid input or any exception returns Result.Failure.
 */
package com.syladex.fc.services.data_manipulation.manipulators.delete

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteRecordsDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator

class DeleteRecordsManipulator(context: Context, params: WorkerParameters) : GeneralManipulator(context, params) {

    override suspend fun doWork(): Result {
        try {
            val intent = DeleteRecordsDataIntent(inputData, _entireDatabase)
            if (intent.isDataValid()) {
                var recordsTotal = intent.records.size
                recordsTotal += intent.categories.sumOf { base -> base.getRecordSize(true) }
                // Each record counts one unit and each category counts its getRecordSize(true).
                // One more unit closes the job. For example, 2 records and a category of 5 give
                // start(8).
                _progressUpdater.start(recordsTotal + 1)
                intent.records.forEach { record ->
                    _progressUpdater.addItems(1)
                    record.delete()
                }
                intent.categories.forEach { category ->
                    _progressUpdater.addItems(category.getRecordSize(true))
                    category.delete()
                }
                _progressUpdater.addItems(1)
                // This runs only after all deletes, so the parent's window and statistics reflect
                // what is left. A null parent skips both calls.
                intent.parentCategory?.resetCurrentWindow()
                intent.parentCategory?.recalculateStatistic(true)
                return Result.Success()
            } else {
                _log.warning("DeleteRecordsManipulator::doWork input data is not valid")
            }
        } catch (e: Exception) {
            _log.error("DeleteRecordsManipulator::doWork exception: $e", e)
        }
        return Result.Failure()
    }
}

/*
 * Deletes the categories resolved from the worker's input data as a WorkManager job and reports
 * progress while doing so. DeleteCategoriesDataIntent reads the input against _entireDatabase.
 * Invalid input is logged and returns Result.Failure, and so does any exception.
 */
package com.syladex.fc.services.data_manipulation.manipulators.delete

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator

class DeleteCategoriesManipulator(context: Context, params: WorkerParameters) : GeneralManipulator(context, params) {

    override suspend fun doWork(): Result {
        try {
            val intent = DeleteCategoriesDataIntent(inputData, _entireDatabase)
            if (intent.isDataValid()) {
                var recordsTotal = intent.categories.sumOf { base -> base.getRecordSize(true) }
                // The total is the sum of getRecordSize(true) over all categories, plus one final
                // unit. For example, categories holding 3 and 4 give a total of 8.
                _progressUpdater.start(recordsTotal + 1)
                intent.categories.forEach { category ->
                    _progressUpdater.addItems(category.getRecordSize(true))
                    category.delete()
                }
                // This is the extra unit counted in the total, added after every category is
                // deleted.
                _progressUpdater.addItems(1)
                return Result.Success()
            } else {
                _log.warning("DeleteCategoriesManipulator::doWork input data is not valid")
            }
        } catch (e: Exception) {
            _log.error("DeleteCategoriesManipulator::doWork exception: $e", e)
        }
        return Result.Failure()
    }
}

/*
 * Runs as a background WorkManager job that deletes the records listed in its input, resolved by
 * DeleteRandomRecordsDataIntent from entireDatabase, one record at a time. It reports progress and
 * returns Result.failure() on invalid input or any exception.
 */
package com.syladex.fc.main.data_manipulation.manipulators.delete

import android.content.Context

import androidx.work.WorkerParameters

import com.syladex.fc.main.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.main.intents.delete.DeleteRandomRecordsDataIntent

class DeleteRandomRecordsManipulator (context: Context, params: WorkerParameters
) : GeneralManipulator(context, params) {

    override suspend fun doWork(): Result {
        return try {
            val inputDataInternal = inputData
            val intent = DeleteRandomRecordsDataIntent(inputDataInternal, entireDatabase)
            if (intent.isDataValid()) {
                // The total is one unit per record plus one finishing unit, so 4 records give 5.
                // Each record's unit is counted just before its delete() call.
                progressUpdater.start(intent.records.size + 1)
                intent.records.forEach { record ->
                    progressUpdater.addItems(1)
                    record.delete()
                }
                progressUpdater.addItems(1)
                Result.success()
            }
            else {
                log.f("DeleteRandomRecordsManipulator::doWork input data is not valid")
                Result.failure()
            }
        }
        catch (ex: Exception) {
            log.e("DeleteRandomRecordsManipulator::doWork exception: $ex", ex)
            // Records deleted before the exception stay deleted, because nothing in this method
            // undoes them.
            Result.failure()
        }
    }
}

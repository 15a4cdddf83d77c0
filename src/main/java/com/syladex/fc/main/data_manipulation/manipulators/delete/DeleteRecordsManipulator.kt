/*
 * Runs as a background WorkManager job that deletes a mixed selection: single records first, then
 * whole categories, both resolved by DeleteRecordsDataIntent. Afterwards the optional parent
 * category has its window reset and its statistic recalculated.
 */
package com.syladex.fc.main.data_manipulation.manipulators.delete

import android.content.Context

import androidx.work.WorkerParameters

import com.syladex.fc.main.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.main.intents.delete.DeleteRecordsDataIntent

class DeleteRecordsManipulator (context: Context, params: WorkerParameters

) : GeneralManipulator(context, params) {

    override suspend fun doWork(): Result {
        return try {
            val inputDataInternal = inputData
            val intent = DeleteRecordsDataIntent(inputDataInternal, entireDatabase)
            if (intent.isDataValid()) {
                // Records count one unit each, categories count their getRecordSize(true), and one
                // final unit is added. For example, 2 records and a category of 6 give 9.
                progressUpdater.start(intent.records.size + intent.categories.sumOf { category -> category.getRecordSize(true) } + 1)
                intent.records.forEach { record ->
                    progressUpdater.addItems(1)
                    record.delete()
                }
                intent.categories.forEach { category ->
                    progressUpdater.addItems(category.getRecordSize(true))
                    category.delete()
                }

                progressUpdater.addItems(1)

                //Let's recalculate records count
                intent.parentCategory?.resetCurrentWindow()
                // These calls are skipped when the intent has no parent category. They run only
                // after every deletion, so the recalculation sees the final contents.
                intent.parentCategory?.recalculateStatistic(true)
                Result.success()
            }
            else {
                log.f("DeleteRecordsManipulator::doWork input data is not valid")
                Result.failure()
            }
        }
        catch (ex: Exception) {
            log.e("DeleteRecordsManipulator::doWork exception: $ex", ex)
            Result.failure()
        }
    }
}

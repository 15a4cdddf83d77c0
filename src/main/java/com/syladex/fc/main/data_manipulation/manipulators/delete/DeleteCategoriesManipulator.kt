/*
 * Runs as a background WorkManager job that deletes each category in its input, read by
 * DeleteCategoriesDataIntent against entireDatabase. Progress is started from the record totals
 * and then advanced one category at a time; invalid input or any exception returns
 * Result.failure().
 */
package com.syladex.fc.main.data_manipulation.manipulators.delete

import android.content.Context

import androidx.work.WorkerParameters

import com.syladex.fc.main.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.main.intents.delete.DeleteCategoriesDataIntent

class DeleteCategoriesManipulator (context: Context, params: WorkerParameters

) : GeneralManipulator(context, params) {

    override suspend fun doWork(): Result {
        return try {
            val inputDataInternal = inputData
            val intent = DeleteCategoriesDataIntent(inputDataInternal, entireDatabase)
            if (intent.isDataValid()) {
                // The total is the sum of every category's getRecordSize(true) plus one. For
                // example, categories of 3 and 5 records give 9, and the extra unit is added only
                // after the loop ends.
                progressUpdater.start(intent.categories.sumOf { category -> category.getRecordSize(true) } + 1)
                intent.categories.forEach { category ->
                    progressUpdater.addItems(category.getRecordSize(true))
                    category.delete()
                }
                progressUpdater.addItems(1)

                Result.success()
            }
            else {
                log.f("DeleteCategoriesManipulator::doWork input data is not valid")
                Result.failure()
            }
        }
        catch (ex: Exception) {
            log.e("DeleteCategoriesManipulator::doWork exception: $ex", ex)
            // Categories deleted before the exception stay deleted, because nothing here restores
            // them.
            Result.failure()
        }
    }
}

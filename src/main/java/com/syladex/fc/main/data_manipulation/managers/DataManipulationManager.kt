/*
 * Defines one entry point for background data operations: it holds a manager for each copy, move
 * and delete job on categories and records, one for random record deletion, and one for automatic
 * backup. It also sets them up and can cancel every job. init is expected before the managers are
 * used, though nothing here enforces that order.
 */
package com.syladex.fc.main.data_manipulation.managers

import com.syladex.fc.main.data_manipulation.managers.backup.AutoBackupManager
import com.syladex.fc.main.data_manipulation.managers.copy.CopyCategoriesManager
import com.syladex.fc.main.data_manipulation.managers.copy.CopyRecordsManager
import com.syladex.fc.main.data_manipulation.managers.delete.DeleteCategoriesManager
import com.syladex.fc.main.data_manipulation.managers.delete.DeleteRandomRecordsManager
import com.syladex.fc.main.data_manipulation.managers.delete.DeleteRecordsManager
import com.syladex.fc.main.data_manipulation.managers.move.MoveCategoriesManager
import com.syladex.fc.main.data_manipulation.managers.move.MoveRecordsManager

interface DataManipulationManager {
    fun init()
    fun cancelAllJobs()

    /**
     * The answer arrives through the callback rather than as a return value, so callers must not
     * expect it to be ready when the call returns.
     */
    fun haveJobsRunning(onResult: ((Boolean)->Unit))

    val copyCategories: CopyCategoriesManager
    val moveCategories: MoveCategoriesManager
    val deleteCategories: DeleteCategoriesManager

    val copyRecords: CopyRecordsManager
    val moveRecords: MoveRecordsManager
    val deleteRecords: DeleteRecordsManager
    val deleteRandomRecords: DeleteRandomRecordsManager

    val autoBackup: AutoBackupManager
}

/*
 * Declares a single access point that exposes a manager for each bulk operation on records and
 * categories (move, copy, delete, random delete, merge) and for automatic backup. It also declares
 * lifecycle calls to initialise that work and to cancel it.
 */
package com.syladex.fc.data.coordinators

import com.syladex.fc.services.data_manipulation.managers.backup.AutoBackupManager
import com.syladex.fc.services.data_manipulation.managers.copy.CopyCategoriesManager
import com.syladex.fc.services.data_manipulation.managers.copy.CopyRecordsManager
import com.syladex.fc.services.data_manipulation.managers.delete.DeleteCategoriesManager
import com.syladex.fc.services.data_manipulation.managers.delete.DeleteRandomRecordsManager
import com.syladex.fc.services.data_manipulation.managers.delete.DeleteRecordsManager
import com.syladex.fc.services.data_manipulation.managers.merge.MergeCategoriesManager
import com.syladex.fc.services.data_manipulation.managers.move.MoveCategoriesManager
import com.syladex.fc.services.data_manipulation.managers.move.MoveRecordsManager

interface DataManipulationCoordinator{
    fun init()
    fun cancelAllJobs()
    /**
     * The answer comes through a callback rather than a return value, so an implementation may
     * reply asynchronously; callers should act inside onResult, not after this call returns.
     */
    fun haveJobsRunning(onResult: (Boolean) -> Unit)
    val moveRecords: MoveRecordsManager
    val copyRecords: CopyRecordsManager
    val deleteRecords: DeleteRecordsManager
    val deleteRandomRecords: DeleteRandomRecordsManager
    val mergeCategories: MergeCategoriesManager
    val moveCategories: MoveCategoriesManager
    val copyCategories: CopyCategoriesManager
    val deleteCategories: DeleteCategoriesManager
    val autoBackup: AutoBackupManager
}

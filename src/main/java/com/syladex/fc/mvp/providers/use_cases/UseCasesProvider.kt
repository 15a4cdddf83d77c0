/*
 * Declares the factory contract for use cases, with one getter for each of the five use cases.
 * Each getter returns a ready instance, and whether instances are new or reused is left to the
 * implementation.
 */
package com.syladex.fc.mvp.providers.use_cases

import com.syladex.fc.mvp.use_cases.CreateCategoryUseCase
import com.syladex.fc.mvp.use_cases.FindWrongStoredCategories
import com.syladex.fc.mvp.use_cases.InternalFolderBackup
import com.syladex.fc.mvp.use_cases.PropagatePurchaseSignal
import com.syladex.fc.mvp.use_cases.RepairWrongStoredCategories

interface UseCasesProvider {
    fun getCreateCategoryUseCase() : CreateCategoryUseCase
    fun getFindWrongStoredCategories() : FindWrongStoredCategories
    fun getInternalFolderBackup() : InternalFolderBackup
    fun getPropagatePurchaseSignal() : PropagatePurchaseSignal
    fun getRepairWrongStoredCategories() : RepairWrongStoredCategories
}

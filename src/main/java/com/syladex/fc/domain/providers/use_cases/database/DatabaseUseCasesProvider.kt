/*
 * Groups five database-related use cases behind one interface, so a single provider object hands
 * out backup, category export, category tree lookup, synchronization disconnect and restore after
 * a failed synchronization.
 */
package com.syladex.fc.domain.providers.use_cases.database

import com.syladex.fc.domain.use_cases.database.BackupUseCase
import com.syladex.fc.domain.use_cases.database.DisconnectSynchronization
import com.syladex.fc.domain.use_cases.database.ExportCategoriesUseCase
import com.syladex.fc.domain.use_cases.database.GetCategoryTreeUseCase
import com.syladex.fc.domain.use_cases.database.RestoreDatabaseAfterFailureSynchronization

interface DatabaseUseCasesProvider {

    val backup: BackupUseCase

    val exportCategories: ExportCategoriesUseCase

    val disconnectSynchronization: DisconnectSynchronization

    val getCategoryTree: GetCategoryTreeUseCase

    val restoreDatabaseAfterFailureSynchronization: RestoreDatabaseAfterFailureSynchronization

}

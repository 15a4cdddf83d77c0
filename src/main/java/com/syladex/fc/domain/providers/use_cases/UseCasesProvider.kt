/*
 * Declares what callers can obtain from the use case layer: three grouped sub-providers plus the
 * top-level use cases. CommonUseCasesProvider implements it, and in that implementation the
 * sub-providers are created once while each use case read returns a new instance. Adding a member
 * here requires an override there, and the implementation has to pick which of its coroutine
 * scopes the new use case gets.
 */
package com.syladex.fc.domain.providers.use_cases

import com.syladex.fc.domain.providers.use_cases.database.DatabaseUseCasesProvider
import com.syladex.fc.domain.providers.use_cases.import_export.ImportExportUseCasesProvider
import com.syladex.fc.domain.providers.use_cases.remote.GoogleDriveUseCasesProvider
import com.syladex.fc.domain.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.domain.use_cases.CheckTranslationApiKey
import com.syladex.fc.domain.use_cases.CreateCategoryUseCase
import com.syladex.fc.domain.use_cases.FindWrongStoredCategories
import com.syladex.fc.domain.use_cases.IsSamsungTtsIssueUseCase
import com.syladex.fc.domain.use_cases.PropagatePurchaseSignal
import com.syladex.fc.domain.use_cases.RepairWrongStoredCategories
import com.syladex.fc.domain.use_cases.privacy.SelectStartupPrivacyDialogUseCase

interface UseCasesProvider {

    /**
     * In CommonUseCasesProvider these three are lazy, so each read returns the same sub-provider
     * instance.
     */
    val database: DatabaseUseCasesProvider
    val importExport: ImportExportUseCasesProvider
    val googleDrive: GoogleDriveUseCasesProvider

    val checkTranslationApiAvailability: CheckTranslationApiAvailability
    val checkTranslationApiKey: CheckTranslationApiKey
    /**
     * Declared as a function, unlike its neighbours, so implementers must override it with fun
     * rather than val.
     */
    fun isSamsungTtsIssue(): IsSamsungTtsIssueUseCase
    val findWrongStoredCategories: FindWrongStoredCategories
    val repairWrongStoredCategories: RepairWrongStoredCategories
    val createCategoryUseCase: CreateCategoryUseCase
    val propagatePurchaseSignal: PropagatePurchaseSignal
    val selectStartupPrivacyDialog: SelectStartupPrivacyDialogUseCase
}

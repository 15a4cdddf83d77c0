/*
 * Constructs the import and restore use cases, giving each only the logger and
 * generalCoroutineScope, with a new instance on every property read.
 */
package com.syladex.fc.domain.providers.use_cases

import com.syladex.fc.domain.providers.use_cases.import_export.ImportExportUseCasesProvider
import com.syladex.fc.domain.use_cases.import_export.ImportFileUseCase
import com.syladex.fc.domain.use_cases.import_export.RestoreFromFileUseCase

class ImportExportUseCasesProviderImpl (private val provider: CommonUseCasesProvider):
    ImportExportUseCasesProvider {
    override val importFile: ImportFileUseCase
        get() = ImportFileUseCase(
            _log = provider.log,
            parentCoroutineScope =  provider.generalCoroutineScope
        )

    /**
     * DatabaseUseCasesProviderImpl also reads this property to build
     * restoreDatabaseAfterFailureSynchronization.
     */
    override val restoreFromFile: RestoreFromFileUseCase
        get() = RestoreFromFileUseCase(
            _log = provider.log,
            parentCoroutineScope =  provider.generalCoroutineScope
        )
}

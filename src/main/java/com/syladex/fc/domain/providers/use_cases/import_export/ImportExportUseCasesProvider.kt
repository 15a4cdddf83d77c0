/*
 * Groups the file import and restore-from-file use cases behind one provider interface for callers
 * to obtain.
 */
package com.syladex.fc.domain.providers.use_cases.import_export

import com.syladex.fc.domain.use_cases.import_export.ImportFileUseCase
import com.syladex.fc.domain.use_cases.import_export.RestoreFromFileUseCase

interface ImportExportUseCasesProvider {

    val importFile: ImportFileUseCase

    val restoreFromFile: RestoreFromFileUseCase

}

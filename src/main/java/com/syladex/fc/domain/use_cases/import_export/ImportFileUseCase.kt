/*
 * Imports the categories read by an LXFImporter into an existing database, leaving the data
 * already there in place. For each category in turn, it adds the category to the database, saves
 * it and recalculates its statistics. The first exception stops the loop and is returned as a
 * FailureResult. Categories processed before the failure are not undone.
 */
package com.syladex.fc.domain.use_cases.import_export

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import kotlinx.coroutines.CoroutineScope

class ImportFileUseCase(
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) :
    BaseUseCaseParam<ImportFileUseCase.InputInfo, Result>(parentCoroutineScope) {

    data class InputInfo(
        val importer: LXFImporter,
        val entireDataBase: IEntireDataBase
    )

    override val TAG: String = "ImportFileUseCase"

    override suspend fun invoke(param: InputInfo): Result {
        return try {
            val entireDataBase = param.entireDataBase
            val importer = param.importer
            try {
                importer.categories.forEach { category ->
                    entireDataBase.addBase(category)
                    category.save()
                    category.recalculateStatistic(true)
                }
                return Success(Unit)
            } catch (e: Exception) {
                // The inner handler logs under TAG and uses the exception's toString as the
                // message.
                this._log.logException(TAG, e)
                return FailureResult(ErrorDetails(e.toString(), e))
            }
        } catch (e: Exception) {
            // The outer handler adds an import-specific prefix to anything that escapes the inner
            // block and does not log it.
            return FailureResult(ErrorDetails("Error during import file: ${e.message}", e))
        }
    }
}

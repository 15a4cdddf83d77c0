/*
 * Backs up the entire database into an internal folder before sync. The String argument is the
 * source given to InternalFolderBackupBeforeSync. If getEntireDataBase returns null, the result is
 * a Failure with a fixed message and no backup is attempted. Otherwise the backup's own LexiResult
 * is returned.
 */
package com.syladex.fc.mvp.use_cases

import kotlinx.coroutines.CoroutineScope

import app.util2.Logger
import com.syladex.fc.backup.InternalFolderBackupBeforeSync
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.mvp.auxiliary.LexiResult
import com.syladex.fc.mvp.base.BaseUseCaseParam

class InternalFolderBackup(
    private val _databaseRepository: DatabaseRepository,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<String, Unit>(parentCoroutineScope) {
    override val TAG: String
        get() = "InternalFolderBackup"

    override suspend fun invoke(source: String): LexiResult<Unit> {
        return _databaseRepository.getEntireDataBase()?.let {
            val databaseProvider = _databaseRepository.getEntireDataBase()!!
            InternalFolderBackupBeforeSync(databaseProvider, source).backup()
        } ?: LexiResult.Failure("Database object [IEntireDataBase] is null")
    }
}

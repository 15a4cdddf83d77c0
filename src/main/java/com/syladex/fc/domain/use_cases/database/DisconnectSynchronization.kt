/*
 * Undoes the local state tied to synchronization, with each step run in order on the main
 * dispatcher. It clears the last backup date in the game options and marks the privacy policy
 * agreement as not accepted. It also marks the post-synchronization hint as not displayed, then
 * clears the object action logger's counters and stops it.
 */
package com.syladex.fc.domain.use_cases.database

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.app.base.BaseUseCase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.managers.hints.HintManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DisconnectSynchronization(
    entireDataBase: IEntireDataBase,
    agreementManager: AgreementManager,
    hintManager: HintManager,
    objectActionLogger: IObjectActionLogger,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCase<Result>(parentCoroutineScope) {

    private val _entireDataBase: IEntireDataBase = entireDataBase
    private val _agreementManager: AgreementManager = agreementManager
    private val _hintManager: HintManager = hintManager
    private val _objectActionLogger: IObjectActionLogger = objectActionLogger
    private val _log: Logger = log

    override val TAG: String = "DisconnectSynchronization"

    override suspend operator fun invoke() : Result {
        try {
            withContext(Dispatchers.Main){
                _entireDataBase.gameOption.lastBackupDate = null;
                _agreementManager.setAccepted(AgreementType.PRIVACY_POLICY, false);
                _hintManager.setDisplayed(HintManager.Types.HINT_AFTER_SUCCESSFUL_SYNCHRONIZATION, false);
                _objectActionLogger.clearCounters()
                _objectActionLogger.stop()
            }
        } catch (e: Exception) {
            // The first exception stops the remaining steps, and those already done are not
            // reverted; the caller gets a FailureResult carrying the exception.
            val msg: String = "Error happens: ${e.message}"
            return FailureResult(error = ErrorDetails(msg, e))
        }
        // Reached only when every step completed without throwing.
        return Success(Unit)
    }
}

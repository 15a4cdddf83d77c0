/*
 * Sends a purchase signal to the purchase dialog model for any duration type other than FREE. It
 * first finishes all activities except the first, then waits 500 ms, then sets the signal. FREE
 * does nothing, and every call returns Success(Unit).
 */
package com.syladex.fc.domain.use_cases

import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.managers.AndroidActivityManager
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PropagatePurchaseSignal(
    private val _androidActivityManager: AndroidActivityManager,
    private val _purchaseDialogModel: PurchaseDialogModel,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<PurchaseDurationType, Result>(parentCoroutineScope) {

    override val TAG: String
        get() = "PropagatePurchaseSignal"

    override suspend fun invoke(param: PurchaseDurationType): Result {
        if (param != PurchaseDurationType.FREE) {
            _androidActivityManager.finishAllExceptFirst()
            // delay can be cancelled. If the calling scope is cancelled during these 500 ms, the
            // activities are already finished but the signal is never set.
            delay(500L)
            _purchaseDialogModel.purchaseSignalType.value = param
        }
        return Success(Unit)
    }
}

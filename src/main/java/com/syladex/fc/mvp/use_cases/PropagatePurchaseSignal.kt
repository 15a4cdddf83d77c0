/*
 * For any duration other than FREE, calls finishAllExceptFirst on AndroidActivityManager and then
 * publishes the duration to PurchaseDialogModel.purchaseSignalType. FREE changes nothing, and
 * every call returns Success(Unit).
 */
package com.syladex.fc.mvp.use_cases

import app.util2.Logger
import U2.UseCaseResult
import kotlinx.coroutines.CoroutineScope
import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.services.AndroidActivityManager
import com.syladex.fc.mvp.base.BaseUseCaseParam
import kotlinx.coroutines.delay

public class PropagatePurchaseSignal(
    private val _androidActivityManager: AndroidActivityManager,
    private val _purchaseDialogModel: PurchaseDialogModel,
    private val _log : Logger,
    parentCoroutineScope: CoroutineScope

) : BaseUseCaseParam<PurchaseDurationType, UseCaseResult>(
    parentCoroutineScope = parentCoroutineScope
) {
    override val TAG: String
        get() = "PropagatePurchaseSignal"

    override suspend fun invoke(param: PurchaseDurationType): UseCaseResult {
        if (param != PurchaseDurationType.FREE) {
            _androidActivityManager.finishAllExceptFirst()
            // The signal is set only after this 500 ms pause. If the coroutine is cancelled during
            // the delay, the signal stays unset.
            delay(500)
            _purchaseDialogModel.purchaseSignalType.value = param
        }
        return UseCaseResult.Success(Unit)
    }
}

package billingmodel

import billingtypes.ResponseCode
import com.android.billingclient.api.BillingResult

/**
 * The outcome of a store call, with the store's debug message.
 */
class PurchaseResult(@JvmField val responseCode: ResponseCode, @JvmField val debugMessage: String) {
    constructor(billingResult: BillingResult) : this(ResponseCode.of(billingResult.responseCode), billingResult.debugMessage)

    override fun toString(): String = "PurchaseResult(responseCode=$responseCode, debugMessage=$debugMessage)"
}

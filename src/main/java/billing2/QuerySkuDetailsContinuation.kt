package billing2

import app.billing.SkuDetailsRequest
import app.billing.SkuDetailsRequestBuilder
import billing2.model.SkuType

internal class QuerySkuDetailsContinuation(
    private val manager: GooglePlayBillingManager,
    private val includeSubs: Boolean
) {
    suspend fun query() {
        /** INAPP */
        val builder = SkuDetailsRequestBuilder(7, false)
        builder.setSkusList(manager._inAppProductList)
        // The check runs before the request is built, so a missing list fails here with
        // IllegalArgumentException.
        if (builder.productList == null) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
        }
        val param = SkuDetailsRequest(builder)
        manager._skuDetailsReceived[SkuType.INAPP] = manager.queryProductDetailsAsync(SkuType.INAPP, param)

        /** SUBSCRIPTIONS */
        manager._skuDetailsReceived[SkuType.SUB] =
            if (includeSubs) {
                val builder = SkuDetailsRequestBuilder(7, false)
                builder.setSkusList(manager._subscriptionProductList)
                if (builder.productList == null) {
                    throw IllegalArgumentException("Product list must be set to a non empty list.")
                }
                val param = SkuDetailsRequest(builder)
                val skuDetails = manager.queryProductDetailsAsync(SkuType.SUB, param)
                skuDetails
            } else {
                false
            }
        // Purchases are queried only after both detail results have been stored.
        manager.queryPurchases()
    }



}

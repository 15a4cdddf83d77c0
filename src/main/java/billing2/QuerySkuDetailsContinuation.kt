/*
 * Fetches product details for the manager's in-app products and, when includeSubs is set, its
 * subscription products, storing each query's boolean outcome per SKU type. It then starts a
 * purchase query. The steps run one after another in that order.
 */
package billing2

import com.android.billingclient.api.QueryProductDetailsParams
import com.syladex.billing.enums.SkuType

internal class QuerySkuDetailsContinuation(
    private val manager: GooglePlayBillingManager,
    private val includeSubs: Boolean
) {
    suspend fun query() {
        /** INAPP */
        val param = QueryProductDetailsParams.newBuilder().setProductList(manager._inAppProductList).build()
        manager._skuDetailsReceived[SkuType.INAPP] = manager.queryProductDetailsAsync(SkuType.INAPP, param)

        /** SUBSCRIPTIONS */
        manager._skuDetailsReceived[SkuType.SUB] =
            if (includeSubs) {
                val param = QueryProductDetailsParams.newBuilder().setProductList(manager._subscriptionProductList).build()
                val skuDetails = manager.queryProductDetailsAsync(SkuType.SUB, param)
                skuDetails
            } else {
                // Without subscriptions the SUB entry is still written, as false.
                false
            }
        manager.queryPurchases()
    }



}

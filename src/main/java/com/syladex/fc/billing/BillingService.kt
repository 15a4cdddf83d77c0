/*
 * Contract for billing queries: price maps by purchase type, current premium, readiness, premium
 * flag and skus, subscription support, and a restart operation.
 */
package com.syladex.fc.billing

import com.syladex.fc.billing.auxiliary.ExtendedPurchaseInformation
import com.syladex.fc.billing.auxiliary.ExtendedPurchaseType
import com.syladex.fc.billing.auxiliary.PurchaseInformation
import com.syladex.fc.billing.auxiliary.PurchaseType

interface BillingService {
    val prices: Map<PurchaseType, PurchaseInformation>
    val extendedPrices: Map<ExtendedPurchaseType, ExtendedPurchaseInformation>
    val currentPremium: PurchaseInformation
    val isInited: Boolean
    val isPremium: Boolean
    fun restart()
    val premiumSkus: List<GooglePlayBilling.SkuProductId>
    val isSubscriptionSupported: Boolean
}

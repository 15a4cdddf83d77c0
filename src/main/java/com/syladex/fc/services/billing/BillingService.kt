/*
 * Contract for billing state: initialization, premium status, subscription support, premium SKUs,
 * and plain and extended prices. AndroidBillingService implements it, and AndroidSalesOfferService
 * reads extendedPrices through it.
 */
package com.syladex.fc.services.billing

import com.syladex.fc.services.billing.auxiliary.ExtendedPurchaseInformation
import com.syladex.fc.services.billing.auxiliary.ExtendedPurchaseType
import com.syladex.fc.services.billing.auxiliary.PurchaseInformation
import com.syladex.fc.services.billing.auxiliary.PurchaseType

interface BillingService {

    fun isInited(): Boolean

    fun isPremium(): Boolean

    fun isSubscriptionSupported(): Boolean

    val premiumSkus: List<GooglePlayBilling.SkuProductId>

    val currentPremium: PurchaseInformation

    val prices: Map<PurchaseType, PurchaseInformation>

    val extendedPrices: Map<ExtendedPurchaseType, ExtendedPurchaseInformation>

    fun restart()
}

/*
 * Holds the price ranges of the lifetime, monthly and annual offers and looks them up by
 * PurchaseType.
 */
package com.syladex.fc.services.billing.auxiliary

class SalesOfferInformation(
    val lifetime: PriceRangeInformation,
    val monthlySubscription: PriceRangeInformation,
    val annualSubscription: PriceRangeInformation,
) {
    private val durations: MutableMap<PurchaseType, PriceRangeInformation?> = mutableMapOf()

    init {
        durations[PurchaseType.LIFE_TIME] = lifetime
        durations[PurchaseType.SUBSCRIPTION_ONE_YEAR] = annualSubscription
        durations[PurchaseType.SUBSCRIPTION_ONE_MONTH] = monthlySubscription
    }

    /**
     * Returns null for FREE, the only PurchaseType never put into the map.
     */
    operator fun get(purchaseType: PurchaseType): PriceRangeInformation? {
        return durations[purchaseType]
    }

    /**
     * Takes the duration from the discounted price when present, else from the full price; returns
     * null if neither exists.
     */
    fun getFinalPurchaseDuration(purchaseType: PurchaseType): PurchaseDurationType? {
        return durations[purchaseType]?.getFinalPrice()?.purchaseDuration
    }
}

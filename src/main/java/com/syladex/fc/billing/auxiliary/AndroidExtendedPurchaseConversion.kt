/*
 * Maps extended purchase types to purchase durations and back through one shared list of pairs,
 * searched in order. Each lookup returns the first matching pair or null.
 */
package com.syladex.fc.billing.auxiliary

object AndroidExtendedPurchaseConversion {
    val purchaseConversions = listOf(
        Pair(ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_FULL_PRICE, PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE),
        Pair(ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_DISCOUNT, PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH),
        Pair(ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_FULL_PRICE, PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE),
        Pair(ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_DISCOUNT, PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR),
        Pair(ExtendedPurchaseType.LIFE_TIME_FULL_PRICE, PurchaseDurationType.LIFETIME_2021),
        Pair(ExtendedPurchaseType.LIFE_TIME_DISCOUNT, PurchaseDurationType.LIFETIME_2021),
    )

    /**
     * FREE has no pair, so it yields null.
     */
    fun get(purchaseType: ExtendedPurchaseType): PurchaseDurationType? =
        purchaseConversions.firstOrNull { it.first == purchaseType }?.second

    /**
     * Both lifetime types share LIFETIME_2021, so the reverse lookup always returns the first one
     * listed, LIFE_TIME_FULL_PRICE, and never LIFE_TIME_DISCOUNT.
     */
    fun get(purchaseDurationType: PurchaseDurationType): ExtendedPurchaseType? =
        purchaseConversions.firstOrNull { it.second == purchaseDurationType }?.first
}

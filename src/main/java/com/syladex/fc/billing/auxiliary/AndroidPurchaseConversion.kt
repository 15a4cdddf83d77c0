/*
 * Translates between basic purchase types and purchase durations through a fixed list of pairs,
 * returning the first match or null.
 */
package com.syladex.fc.billing.auxiliary

object AndroidPurchaseConversion {
    val purchaseConversions = listOf(
        Pair(PurchaseType.SUBSCRIPTION_ONE_MONTH, PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE),
        Pair(PurchaseType.SUBSCRIPTION_ONE_YEAR, PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR),
        Pair(PurchaseType.LIFE_TIME, PurchaseDurationType.LIFETIME_2021),
    )

    fun get(purchaseType: PurchaseType): PurchaseDurationType? {
        return purchaseConversions.firstOrNull { it.first == purchaseType }?.second
    }

    /**
     * Only three durations are listed, so SUBSCRIPTION_2020_ONE_MONTH and
     * SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE yield null.
     */
    fun get(purchaseDurationType: PurchaseDurationType): PurchaseType? {
        return purchaseConversions.firstOrNull { it.second == purchaseDurationType }?.first
    }

}

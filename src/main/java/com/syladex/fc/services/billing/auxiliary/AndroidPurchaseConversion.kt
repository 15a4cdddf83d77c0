/*
 * Converts between purchase types and duration types using three pairs: one-month maps to the
 * FULL_PRICE duration, and one-year maps to SUBSCRIPTION_2021_ONE_YEAR.
 */
package com.syladex.fc.services.billing.auxiliary

object AndroidPurchaseConversion {
    val purchaseConversions = listOf(
        Pair(PurchaseType.SUBSCRIPTION_ONE_MONTH, PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE),
        Pair(PurchaseType.SUBSCRIPTION_ONE_YEAR, PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR),
        Pair(PurchaseType.LIFE_TIME, PurchaseDurationType.LIFETIME_2021)
    )

    fun get(purchaseType: PurchaseType): PurchaseDurationType? =
        purchaseConversions.find { it.first == purchaseType }?.second

    /**
     * Durations that are not listed, such as SUBSCRIPTION_2020_ONE_MONTH or the FULL_PRICE year,
     * give null.
     */
    fun get(purchaseDurationType: PurchaseDurationType): PurchaseType? =
        purchaseConversions.find { it.second == purchaseDurationType }?.first
}

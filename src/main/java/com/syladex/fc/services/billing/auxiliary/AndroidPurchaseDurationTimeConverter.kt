/*
 * Converts between duration types and SKU product ids through two hand-kept maps that mirror each
 * other, so a new pair must be added to both. Null is a real key in each map. Lookups that miss
 * fall back to the lifetime product or duration, so neither method returns null.
 */
package com.syladex.fc.services.billing.auxiliary

import com.syladex.fc.services.billing.GooglePlayBilling.SkuProductId

object AndroidPurchaseDurationTimeConverter {
    /**
     * A null duration maps to PREMIUM_VERSION_2021, the same product that LIFETIME_2021 maps to.
     */
    private val purchaseDurationTime = mapOf(
        null to SkuProductId.PREMIUM_VERSION_2021,
        PurchaseDurationType.LIFETIME_2021 to SkuProductId.PREMIUM_VERSION_2021,
        PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH to SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH,
        PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE to SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE,
        PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR to SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR,
        PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE to SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE
    )

    private val skuProductId = mapOf(
        SkuProductId.PREMIUM_VERSION_2021 to PurchaseDurationType.LIFETIME_2021,
        SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH to PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH,
        SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE to PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE,
        SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR to PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR,
        SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE to PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE,
        null to PurchaseDurationType.LIFETIME_2021
    )
    /**
     * Null and PREMIUM_VERSION_2021 both reach LIFETIME_2021 through the map, and the elvis
     * default covers any key the map lacks.
     */
    public fun getPurchaseDurationTime(skuPeriodId: SkuProductId?): PurchaseDurationType =
        skuProductId[skuPeriodId] ?: PurchaseDurationType.LIFETIME_2021

    public fun getSkuProductId(durationTime: PurchaseDurationType?): SkuProductId =
        purchaseDurationTime[durationTime] ?: SkuProductId.PREMIUM_VERSION_2021
}

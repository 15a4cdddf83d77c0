/*
 * Converts between purchase durations and store product identifiers using two maps that mirror
 * each other. Both directions fall back to the lifetime pairing, LIFETIME_2021 and
 * PREMIUM_VERSION_2021, so callers never receive null. PREMIUM_VERSION_2017 has no entry, so it
 * converts to LIFETIME_2021. The same fallback pair also appears as the null-keyed entry in each
 * map.
 */
package com.syladex.fc.billing.auxiliary

import com.syladex.fc.billing.GooglePlayBilling

object AndroidPurchaseDurationTimeConverter {
    /**
     * Each subscription duration maps to its matching product identifier, and lifetime maps to
     * PREMIUM_VERSION_2021.
     */
    private val purchaseDurationTime = mapOf<PurchaseDurationType?, GooglePlayBilling.SkuProductId>(
        Pair(null, GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021),
        Pair(PurchaseDurationType.LIFETIME_2021, GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021),
        Pair(
            PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH,
            GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH
        ),
        Pair(
            PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE,
            GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE
        ),
        Pair(
            PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR,
            GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR
        ),
        Pair(
            PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE,
            GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE
        )
    )

    /**
     * The reverse of the map above, keyed by product identifier, with the same five non-null
     * pairings.
     */
    private val skuProductId = mapOf<GooglePlayBilling.SkuProductId?, PurchaseDurationType>(
        Pair(GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021, PurchaseDurationType.LIFETIME_2021),
        Pair(
            GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH,
            PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH
        ),
        Pair(
            GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE,
            PurchaseDurationType.SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE
        ),
        Pair(
            GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR,
            PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR
        ),
        Pair(
            GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE,
            PurchaseDurationType.SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE
        ),
        Pair(
            null,
            PurchaseDurationType.LIFETIME_2021
        )
    )

    fun getPurchaseDurationTime(skuPeriodId: GooglePlayBilling.SkuProductId): PurchaseDurationType {
        // A product with no entry, such as PREMIUM_VERSION_2017, falls back to LIFETIME_2021.
        return skuProductId[skuPeriodId] ?: PurchaseDurationType.LIFETIME_2021
    }

    fun getSkuProductId(durationTime: PurchaseDurationType): GooglePlayBilling.SkuProductId {
        // Any duration that is not listed in the map gets PREMIUM_VERSION_2021.
        return purchaseDurationTime[durationTime] ?: GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021
    }

}

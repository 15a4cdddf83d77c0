/*
 * Converts between SKU periods and purchase types with two mirrored maps. Null is grouped with
 * FREE or NONE, and any lookup that misses defaults to FREE or NONE.
 */
package com.syladex.fc.services.billing.auxiliary

import com.syladex.billing.enums.SkuPeriod

object AndroidPurchaseTypeConverter {
    private val purchaseType = mapOf(
        null to SkuPeriod.NONE,
        PurchaseType.FREE to SkuPeriod.NONE,
        PurchaseType.LIFE_TIME to SkuPeriod.LIFE_TIME,
        PurchaseType.SUBSCRIPTION_ONE_MONTH to SkuPeriod.ONE_MONTH,
        PurchaseType.SUBSCRIPTION_ONE_YEAR to SkuPeriod.ONE_YEAR
    )

    private val skuPeriod = mapOf(
        SkuPeriod.LIFE_TIME to PurchaseType.LIFE_TIME,
        SkuPeriod.ONE_MONTH to PurchaseType.SUBSCRIPTION_ONE_MONTH,
        SkuPeriod.ONE_YEAR to PurchaseType.SUBSCRIPTION_ONE_YEAR,
        SkuPeriod.NONE to PurchaseType.FREE,
        null to PurchaseType.FREE
    )

    fun getPurchaseType(skuPeriod: SkuPeriod?): PurchaseType =
        AndroidPurchaseTypeConverter.skuPeriod[skuPeriod] ?: PurchaseType.FREE

    fun getSkuPeriod(type: PurchaseType?): SkuPeriod =
        purchaseType[type] ?: SkuPeriod.NONE
}

/*
 * Converts between purchase types and SkuPeriod values using two mirrored maps, defaulting to FREE
 * and NONE when no entry matches.
 */
package com.syladex.fc.billing.auxiliary

import M1.SkuPeriod

object AndroidPurchaseTypeConverter {
    private val purchaseType = mapOf(
        Pair<PurchaseType?, SkuPeriod>(null, SkuPeriod.NONE),
        Pair(PurchaseType.FREE, SkuPeriod.NONE),
        Pair(PurchaseType.LIFE_TIME, SkuPeriod.LIFE_TIME),
        Pair(PurchaseType.SUBSCRIPTION_ONE_MONTH, SkuPeriod.ONE_MONTH),
        Pair(PurchaseType.SUBSCRIPTION_ONE_YEAR, SkuPeriod.ONE_YEAR),
    )

    private val skuPeriod = mapOf(
        Pair(SkuPeriod.LIFE_TIME, PurchaseType.LIFE_TIME),
        Pair(SkuPeriod.ONE_MONTH, PurchaseType.SUBSCRIPTION_ONE_MONTH),
        Pair(SkuPeriod.ONE_YEAR, PurchaseType.SUBSCRIPTION_ONE_YEAR),
        Pair(SkuPeriod.NONE, PurchaseType.FREE),
        Pair(null, PurchaseType.FREE)
    )

    fun getPurchaseType(skuPeriod: SkuPeriod): PurchaseType {
        // The this. qualifier is needed because the parameter shadows the map of the same name.
        return this.skuPeriod[skuPeriod] ?: PurchaseType.FREE
    }

    fun getSkuPeriod(type: PurchaseType): SkuPeriod {
        // FREE maps to NONE and NONE maps back to FREE, so converting any listed type there and
        // back returns that same type.
        return purchaseType[type] ?: SkuPeriod.NONE
    }

}

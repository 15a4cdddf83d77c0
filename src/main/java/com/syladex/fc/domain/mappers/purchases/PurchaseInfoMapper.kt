/*
 * Flattens a billing PurchaseInfo, including its nested sku fields, into a CachedPurchaseEntity by
 * copying each value across without conversion.
 */
package com.syladex.fc.domain.mappers.purchases

import com.syladex.fc.domain.entities.purchases.CachedPurchaseEntity

import billingmodel.PurchaseInfo

/**
 * The sku's name becomes skuName, purchaseToken becomes token and purchaseTime becomes time.
 */
fun PurchaseInfo.toCachedPurchaseEntity(): CachedPurchaseEntity {
    return CachedPurchaseEntity(
        skuId = this.sku.skuId,
        skuType = this.sku.skuType,
        skuPeriod = this.sku.skuPeriod,
        skuName = this.sku.name,
        skuOrdinal = this.sku.ordinal,
        orderId = this.orderId,
        token = this.purchaseToken,
        time = this.purchaseTime,
        state = this.purchaseState,
    )
}

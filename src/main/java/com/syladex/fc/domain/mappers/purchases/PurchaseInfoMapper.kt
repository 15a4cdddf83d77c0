package com.syladex.fc.domain.mappers.purchases

import com.syladex.fc.domain.entities.purchases.CachedPurchaseEntity

import billingmodel.PurchaseInfo

/**
 * Copies the sku fields and the purchase fields one to one into the cached entity.
 */
fun PurchaseInfo.toCachedPurchaseEntity(): CachedPurchaseEntity {
    // An empty developer payload is stored as null, so a cached entity never holds an empty
    // payload string.
    return CachedPurchaseEntity(
        skuId = this.sku.skuId,
        skuType = this.sku.skuType,
        skuPeriod = this.sku.skuPeriod,
        skuName = this.sku.name,
        skuOrdinal = this.sku.ordinal,
        orderId = this.orderId,
        purchaseTime = this.purchaseTime,
        purchaseState = this.purchaseState,
        developerPayload = this.developerPayload.ifEmpty { null }
    )
}

/*
 * Holds one purchase's SKU details, token, time, state and optional order id as a serializable
 * value.
 */
package com.syladex.fc.domain.entities.purchases

import com.syladex.billing.enums.PurchaseState
import com.syladex.billing.enums.SkuPeriod
import com.syladex.billing.enums.SkuType
import kotlinx.serialization.Serializable

/**
 * The kotlinx plugin generates the serializer, so SkuType, SkuPeriod and PurchaseState must be
 * serializable too; orderId may be null.
 */
@Serializable
data class CachedPurchaseEntity(
    val skuId: String,
    val skuType: SkuType,
    val skuPeriod: SkuPeriod,
    val skuName: String,
    val skuOrdinal: Int,
    val token: String,
    val time: Long,
    val state: PurchaseState,
    val orderId: String?,
)

/*
 * Pairs one cached purchase with the time of its last update, as a serializable value.
 */
package com.syladex.fc.domain.entities.purchases

import kotlinx.serialization.Serializable

@Serializable
data class CachedPurchaseSnapshot(
    val lastUpdateTime: Long,
    val purchase: CachedPurchaseEntity
)

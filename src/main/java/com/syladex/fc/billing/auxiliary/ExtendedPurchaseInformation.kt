/*
 * Holds one purchase's extended type and duration together with its optional display price and
 * amountMicro value.
 */
package com.syladex.fc.billing.auxiliary

data class ExtendedPurchaseInformation(
    val purchasedVersion: ExtendedPurchaseType,
    val purchaseDuration: PurchaseDurationType,
    val price: String?,
    val amountMicro: Long?
)

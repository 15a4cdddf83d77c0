/*
 * Holds a purchase's extended type and duration, plus an optional price text and micro amount.
 */
package com.syladex.fc.services.billing.auxiliary

data class ExtendedPurchaseInformation(
    val purchasedVersion: ExtendedPurchaseType,
    val purchaseDuration: PurchaseDurationType,
    val price: String?,
    val amountMicro: Long?
)

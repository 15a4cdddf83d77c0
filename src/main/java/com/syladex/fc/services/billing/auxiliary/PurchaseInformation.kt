/*
 * Exposes a purchase's type and its price text, which may be null.
 */
package com.syladex.fc.services.billing.auxiliary

interface PurchaseInformation {
    val purchasedVersion: PurchaseType
    val price: String?
}

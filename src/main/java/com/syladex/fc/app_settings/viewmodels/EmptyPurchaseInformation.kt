/*
 * Implements PurchaseInformation with a null price and the FREE purchase type, so it reports no
 * paid purchase.
 */
package com.syladex.fc.app_settings.viewmodels

import com.syladex.fc.services.billing.auxiliary.PurchaseInformation
import com.syladex.fc.services.billing.auxiliary.PurchaseType

class EmptyPurchaseInformation : PurchaseInformation {
    override val price: String? = null
    override val purchasedVersion: PurchaseType = PurchaseType.FREE
}

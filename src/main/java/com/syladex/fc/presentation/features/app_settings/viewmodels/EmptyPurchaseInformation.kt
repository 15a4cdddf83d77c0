/*
 * Purchase information that always reports the free version and starts with a null price.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.services.billing.auxiliary.PurchaseInformation
import com.syladex.fc.services.billing.auxiliary.PurchaseType

class EmptyPurchaseInformation : PurchaseInformation {
    override val purchasedVersion: PurchaseType = PurchaseType.FREE
    override var price: String? = null
}

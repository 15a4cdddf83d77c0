/*
 * Copies a store Purchase's fields once, at construction; the product is looked up through the
 * given InformationProvider.
 */
package billingmodel

import billingapi.InformationProvider
import billingapi.SkuItem
import com.android.billingclient.api.Purchase
import com.syladex.billing.enums.PurchaseState

/**
 * An owned purchase of one of the app's products (its first product id).
 */
class PurchaseInfo(purchase: Purchase, infoProvider: InformationProvider) {
    /**
     * Only the first product id is used; an empty product list makes construction throw.
     */
    val sku: SkuItem = infoProvider.getId(purchase.products[0])
    val purchaseToken: String = purchase.purchaseToken
    val orderId: String? = purchase.orderId
    val purchaseTime: Long = purchase.purchaseTime
    /**
     * Codes outside 0 to 2 become UNSPECIFIED_STATE.
     */
    val purchaseState: PurchaseState = PurchaseState.of(purchase.purchaseState)
    val developerPayload: String = purchase.developerPayload

    override fun toString(): String = "PurchaseInfo(sku=${sku.skuId}, orderId=$orderId, state=$purchaseState)"
}

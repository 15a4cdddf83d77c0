package billingmodel

import billingapi.AvailableSku
import com.android.billingclient.api.ProductDetails

/**
 * A product as the store describes it. For a subscription, offer is its first offer; its first
 * pricing phase gives the price.
 */
class GoogleAvailableSku(val product: ProductDetails) : AvailableSku {
    override val skuId: String get() = product.productId

    val offer: ProductDetails.SubscriptionOfferDetails? get() = product.subscriptionOfferDetails?.firstOrNull()

    private val pricingPhase: ProductDetails.PricingPhase? get() = offer?.pricingPhases?.pricingPhaseList?.firstOrNull()

    val formattedPrice: String?
        get() = product.oneTimePurchaseOfferDetails?.formattedPrice ?: pricingPhase?.formattedPrice

    val priceAmountMicros: Long?
        get() = product.oneTimePurchaseOfferDetails?.priceAmountMicros ?: pricingPhase?.priceAmountMicros

    override fun toString(): String = "GoogleAvailableSku(skuId=$skuId, price=$formattedPrice)"
}

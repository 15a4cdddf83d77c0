/*
 * Caches SKU details for two in-app and four subscription products from the billing client on
 * first use, then answers availability and price questions from that snapshot. A null client gives
 * an empty snapshot, so both availability checks return false and every lookup returns null. Each
 * lookup reads the stored details as GoogleAvailableSku.
 */
package com.syladex.fc.services.billing

import billingmodel.GoogleAvailableSku as ProductSkuDetails
import billingapi.AvailableSku as SkuDetails

class PremiumPrices constructor(private val _billing: GooglePlayBilling?) {
    private val _inAppSkus: List<GooglePlayBilling.SkuProductId> = listOf(
        GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2017,
        GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021
    )

    private val _subsSkus: List<GooglePlayBilling.SkuProductId> = listOf(
        GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH,
        GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE,
        GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR,
        GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE
    )

    /**
     * The lazy snapshot is collected once; SKUs the client had no info for at that moment are
     * simply absent from it.
     */
    private val _skuProduct: Map<GooglePlayBilling.SkuProductId, SkuDetails> by lazy {
        fun collectSkuInfo(): Map<GooglePlayBilling.SkuProductId, SkuDetails> {
            val result: MutableMap<GooglePlayBilling.SkuProductId, SkuDetails> = mutableMapOf()
            _subsSkus.forEach {
                _billing?.getSkuInfo(it)?.let { info -> result[it] = info }
            }
            _inAppSkus.forEach {
                _billing?.getSkuInfo(it)?.let { info -> result[it] = info }
            }
            return result
        }

        collectSkuInfo()
    }

    /**
     * Strips digits, dots, colons, commas and whitespace from a formatted price to leave the
     * currency part; for example "12.99 USD" becomes "USD".
     */
    private val _currencySignRegex = "[0-9.:,\\s]".toRegex()

    fun canWeShowInAppPlans(): Boolean {
        // True only when details for both in-app SKUs were loaded.
        return _skuProduct.keys.containsAll(_inAppSkus)
    }

    fun canWeShowSubscriptionPlans(): Boolean {
        val isSubscriptionPricesExist = _skuProduct.keys.containsAll(_subsSkus)
        // Subscription plans need client support and all four subscription SKUs loaded; a null
        // client gives false.
        return (_billing?.isSubscriptionSupported() ?: false) && isSubscriptionPricesExist
    }

    fun getSubscriptionPrice(sku: GooglePlayBilling.SkuProductId): String? {
        // An absent SKU yields null, and the stored details are expected to be GoogleAvailableSku.
        return (_skuProduct[sku] as ProductSkuDetails?)?.formattedPrice
    }

    fun getInAppPrice(sku: GooglePlayBilling.SkuProductId): String? {
        return (_skuProduct[sku] as ProductSkuDetails?)?.formattedPrice
    }

    fun getCurrencySign(sku: GooglePlayBilling.SkuProductId): CharSequence? {
        return (_skuProduct[sku] as ProductSkuDetails?)?.formattedPrice?.let {
            _currencySignRegex.replace(
                it,
                ""
            )
        }
    }


    /**
     * Used through indexing syntax by AndroidBillingService; returns the price in micros, so 4.99
     * is 4990000.
     */
    operator fun get(sku: GooglePlayBilling.SkuProductId): Long? {
        return (_skuProduct[sku] as ProductSkuDetails?)?.priceAmountMicros
    }
}

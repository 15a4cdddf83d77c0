/*
 * Caches the store details for the premium in-app products and subscriptions, then answers price,
 * currency-sign and plan-visibility queries from that cache. The map is filled once, on first
 * access, by asking the billing object about each listed product. A product it returns nothing for
 * is left out, and later changes in billing are not seen. The visibility checks need every listed
 * product of a kind to be present. The getters return null for any product missing from the cache.
 */
package com.syladex.fc.billing

import N1.SkuInfo

class PremiumPrices(private val _billing: GooglePlayBilling?) {
    fun canWeShowInAppPlans(): Boolean {
        // True only when both in-app products have details; with a null billing object the map is
        // empty, so this is false.
        return _skuProduct.keys.containsAll(_inAppSkus)
    }

    fun canWeShowSubscriptionPlans(): Boolean {
        val canWeShowIt = _skuProduct.keys.containsAll(_subsSkus)
        // Subscription plans also need the billing object to report subscription support, and a
        // null billing object gives false.
        return if (_billing != null) {
            _billing.isSubscriptionSupported() && canWeShowIt
        } else
            false
    }

    private val _inAppSkus = listOf(
        GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2017,
        GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021
    )
    private val _subsSkus = listOf(
        GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH,
        GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE,
        GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR,
        GooglePlayBilling.SkuProductId.PREMIUM_SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE
    )

    /**
     * Built on first use; with a null billing object every lookup is skipped and the map stays
     * empty.
     */
    private val _skuProduct by lazy {
        mutableMapOf<GooglePlayBilling.SkuProductId, SkuInfo>().also { skuProduct ->
            _subsSkus.forEach { sku ->
                _billing?.getSkuInfo(sku)?.let {
                    skuProduct[sku] = it
                }
            }
            _inAppSkus.forEach { sku ->
                _billing?.getSkuInfo(sku)?.let {
                    skuProduct[sku] = it
                }
            }
        }
    }

    fun get(sku: GooglePlayBilling.SkuProductId): Long? {
        return _skuProduct[sku]?.amountMicro
    }

    /**
     * Matches digits, dots, colons, commas and whitespace, so whatever else is in a price string
     * is kept as the sign.
     */
    private val _currencySignRegex = Regex("[0-9.:,\\s]")

    fun getCurrencySign(sku: GooglePlayBilling.SkuProductId): CharSequence? {
        return _skuProduct[sku]?.let { skuInfo ->
            skuInfo.price?.let { price ->
                val costRegExRemoved = _currencySignRegex.replace(price, "")
                costRegExRemoved
            }
        }
    }

    fun getInAppPrice(sku: GooglePlayBilling.SkuProductId): String? {
        return _skuProduct[sku]?.price
    }

    /**
     * Reads the same cached price string as getInAppPrice; the two differ only in name.
     */
    fun getSubscriptionPrice(sku: GooglePlayBilling.SkuProductId): String? {
        return _skuProduct[sku]?.price
    }
}

/*
 * Wraps GooglePlayBilling to answer questions about premium status and prices. On construction it
 * registers a listener whose onSku saves the product ids of the checked purchases in the
 * repository. premiumSkus falls back to that saved list until both purchase and sku information
 * have arrived. prices, extendedPrices and currentPremium build new objects on every read.
 * isPremium is true in debug mode, and otherwise it is true when premiumSkus is non-empty.
 */
package com.syladex.fc.billing

import L1.OperationResult
import L1.Sku
import N1.SkuInfo

import app.util2.Logger
import com.syladex.fc.billing.auxiliary.AndroidExtendedPurchaseConversion
import com.syladex.fc.billing.auxiliary.AndroidPurchaseConversion
import com.syladex.fc.billing.auxiliary.AndroidPurchaseDurationTimeConverter
import com.syladex.fc.billing.auxiliary.AndroidPurchaseTypeConverter
import com.syladex.fc.billing.auxiliary.ExtendedPurchaseInformation
import com.syladex.fc.billing.auxiliary.ExtendedPurchaseType
import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.billing.auxiliary.PurchaseInformation
import com.syladex.fc.billing.auxiliary.PurchaseType
import com.syladex.fc.data_layer.repositories.PremiumInformationRepository
import com.syladex.fc.preferences.PreferenceParams

class AndroidBillingService(
        billing: GooglePlayBilling,
        premiumInformationRepository: PremiumInformationRepository,
        log: Logger,
        preferences: PreferenceParams
) : BillingService {

    /**
     * Only the first premium sku is used. With none, price is null and purchasedVersion comes from
     * converting a null period.
     */
    override val currentPremium: PurchaseInformation
        get() {
            val skuProductIds = premiumSkus
            val skuProductId = if (skuProductIds.isNotEmpty()) skuProductIds[0] else null
             return object : PurchaseInformation {
                override val price: String?
                    get() = if (skuProductId != null) _billing.getPrice(skuProductId) else null
                override val purchasedVersion: PurchaseType
                    get() = AndroidPurchaseTypeConverter.getPurchaseType(skuProductId?.skuPeriod)
            }
        }

    private val _billing = billing
    private val _premiumInformationRepository = premiumInformationRepository
    private val _log = log
    private val _preferences = preferences
    private val _premiumPrices = PremiumPrices(billing)
    /**
     * onConsumed and onAcknowledgePurchaseResponse do nothing; only onSku affects state.
     */
    private val _billingListener: GooglePlayBilling.Listener = object: GooglePlayBilling.Listener {
        override fun onSku(skus: List<Sku>) {
            // Remember the valid purchases for when billing information is not available
            val purchases = _billing.getCheckedPurchases()
            // Each productId is cast to SkuProductId, and a value of another type throws
            // ClassCastException.
            val skuProductIds = purchases.map {purchase -> purchase.productId as GooglePlayBilling.SkuProductId }
            _premiumInformationRepository.setLastPremiumValidPurchases(skuProductIds)
        }

        override fun onConsumed(operationResult: OperationResult) {
        }

        override fun onAcknowledgePurchaseResponse(operationResult: OperationResult, sku: SkuInfo) {
        }

    }


    /**
     * Must stay below the _billingListener declaration, because property initializers and init
     * blocks run in declaration order.
     */
    init {
        _billing.registerListener(_billingListener)
    }

    /**
     * The price is looked up each time it is read: purchase type to duration type, to sku id, to
     * billing price. It is null when the purchase type has no duration mapping.
     */
    private fun getPurchasedInformation(purchaseType: PurchaseType): PurchaseInformation {
        return object : PurchaseInformation {
            override val price: String?
                get() {
                    val purchaseDurationType = AndroidPurchaseConversion.get(purchaseType)
                    if (purchaseDurationType != null) {
                        val skuProductId = AndroidPurchaseDurationTimeConverter.getSkuProductId(purchaseDurationType)
                        return _billing.getPrice(skuProductId)
                    }
                    return null
                }
            override val purchasedVersion: PurchaseType
                get() = purchaseType
        }
    }

    /**
     * Unlike getPurchasedInformation, price and micros are read at once. With no duration mapping,
     * both stay null and the duration defaults to LIFETIME_2021.
     */
    private fun getExtendedPurchasedInformation(extendedPurchaseType: ExtendedPurchaseType): ExtendedPurchaseInformation {
        val purchaseDurationType = AndroidExtendedPurchaseConversion.get(extendedPurchaseType)
        var price: String? = null
        var priceAmountMicros: Long? = null
        if (purchaseDurationType != null) {
            val skuProductId = AndroidPurchaseDurationTimeConverter.getSkuProductId(purchaseDurationType)
            price = _billing.getPrice(skuProductId)
            priceAmountMicros = _premiumPrices.get(skuProductId)
        }
        return ExtendedPurchaseInformation (
            extendedPurchaseType,
            purchaseDurationType ?: PurchaseDurationType.LIFETIME_2021,
            price,
            priceAmountMicros
        )
    }

    override val prices: Map<PurchaseType, PurchaseInformation>
        get() = mapOf(
                PurchaseType.SUBSCRIPTION_ONE_MONTH to getPurchasedInformation(PurchaseType.SUBSCRIPTION_ONE_MONTH),
                PurchaseType.SUBSCRIPTION_ONE_YEAR to getPurchasedInformation(PurchaseType.SUBSCRIPTION_ONE_YEAR),
                PurchaseType.LIFE_TIME to getPurchasedInformation(PurchaseType.LIFE_TIME)
        )

    override val extendedPrices: Map<ExtendedPurchaseType, ExtendedPurchaseInformation>
        get() = mapOf(
            ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_FULL_PRICE to getExtendedPurchasedInformation(ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_FULL_PRICE),
            ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_DISCOUNT to getExtendedPurchasedInformation(ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_DISCOUNT),
            ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_FULL_PRICE to getExtendedPurchasedInformation(ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_FULL_PRICE),
            ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_DISCOUNT to getExtendedPurchasedInformation(ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_DISCOUNT),
            ExtendedPurchaseType.LIFE_TIME_FULL_PRICE to getExtendedPurchasedInformation(ExtendedPurchaseType.LIFE_TIME_FULL_PRICE)
        )

    /**
     * True only after both purchase and sku information have arrived from billing.
     */
    override val isInited: Boolean
        get() = _billing.isPurchaseInformationReceived && _billing.isSkuInformationReceived

    /**
     * end must come before start so that a fresh billing session begins.
     */
    override fun restart() {
        _billing.end()
        _billing.start()
    }

    override val isPremium: Boolean
        get() {
            if (_preferences.debugMode) {
                return true
            }
            val skuProductIds = premiumSkus
            return skuProductIds.isNotEmpty()
        }

    /**
     * Live premium skus are used only once isInited holds. Before that, this returns the list the
     * repository last stored from onSku.
     */
    override val premiumSkus: List<GooglePlayBilling.SkuProductId>
        get() {
            return if (isInited && _billing.isPurchaseInformationReceived)
                        _billing.getCurrentPremiumSkus()
                    else {
                        _log.debug("---> premiumSkus = ${_premiumInformationRepository.getLastPremiumValidPurchases()}")
                        _premiumInformationRepository.getLastPremiumValidPurchases()
                    }
        }

    override val isSubscriptionSupported: Boolean
        get() = _billing.isSubscriptionSupported
}

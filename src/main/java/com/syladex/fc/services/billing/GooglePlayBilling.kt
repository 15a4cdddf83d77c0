package com.syladex.fc.services.billing

import androidx.lifecycle.Lifecycle
import billing2.GooglePlayBillingManager
import billingapi.AvailableSku
import billingapi.InformationProvider
import billingapi.SkuItem
import billingmodel.GoogleAvailableSku
import billingmodel.PurchaseInfo
import billingmodel.PurchaseResult
import com.syladex.billing.enums.SkuPeriod
import com.syladex.billing.enums.SkuType
import com.syladex.fc.presentation.features.app.MainApplication

/**
 * The app's products on the Play Billing client. Premium comes only from purchases whose
 * signature verified; with no store (or no connection) nothing is owned and the user is free.
 */
class GooglePlayBilling(
    context: MainApplication,
    lifecycle: Lifecycle,
    listener: Listener,
) : GooglePlayBillingManager(
    context,
    lifecycle,
    SkuProductId.entries.filter { it.skuType == SkuType.INAPP },
    SkuProductId.entries.filter { it.skuType == SkuType.SUB },
    InformationProviderImpl()
) {
    /**
     * Store ids are the constant names in lower case.
     */
    enum class SkuProductId(override val skuType: SkuType, override val skuPeriod: SkuPeriod) : SkuItem {
        PREMIUM_VERSION_2017(SkuType.INAPP, SkuPeriod.LIFE_TIME),
        PREMIUM_VERSION_2021(SkuType.INAPP, SkuPeriod.LIFE_TIME),
        PREMIUM_SUBSCRIPTION_2020_ONE_MONTH(SkuType.SUB, SkuPeriod.ONE_MONTH),
        PREMIUM_SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE(SkuType.SUB, SkuPeriod.ONE_MONTH),
        PREMIUM_SUBSCRIPTION_2021_ONE_YEAR(SkuType.SUB, SkuPeriod.ONE_YEAR),
        PREMIUM_SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE(SkuType.SUB, SkuPeriod.ONE_YEAR);

        override val skuId: String get() = name.lowercase()

        companion object {
            fun getSkuByName(skuId: String?): SkuProductId? = entries.firstOrNull { it.skuId == skuId }

            @JvmStatic
            fun provideEntries(): List<SkuProductId> = entries
        }
    }

    interface Listener {
        fun onAcknowledgePurchaseResponse(operationResult: PurchaseResult, skuInfo: AvailableSku?)
        fun onConsumed(operationResult: PurchaseResult)
        fun onSku(skus: List<PurchaseInfo>)
    }

    /**
     * The store's public key is not part of the sources, so keyFunctors is empty and no purchase
     * signature verifies.
     */
    class InformationProviderImpl : InformationProvider {
        override val keyFunctors: List<() -> String> = emptyList()

        override fun contains(skuId: String): Boolean = SkuProductId.getSkuByName(skuId) != null

        override fun getId(skuId: String): SkuItem =
            SkuProductId.getSkuByName(skuId) ?: throw IllegalArgumentException("Unknown product: $skuId")
    }

    private val _listeners: MutableList<Listener> = mutableListOf(listener)

    /**
     * The products of verified purchases, each once.
     */
    val currentPremiumSkus: List<SkuProductId>
        get() = getCheckedPurchases().mapNotNull { it.sku as? SkuProductId }.distinct()

    fun registerListener(listener: Listener) {
        if (_listeners.none { isSameBillingListener(it, listener) }) {
            _listeners.add(listener)
        }
    }

    fun getSkuInfo(sku: SkuProductId): AvailableSku? = getAvailableSkus().find { it.skuId == sku.skuId }

    fun getPrice(sku: SkuProductId): String? = (getSkuInfo(sku) as? GoogleAvailableSku)?.formattedPrice

    override fun onAcknowledgePurchaseResponse(result: PurchaseResult, what: AvailableSku?) {
        _listeners.toList().forEach { it.onAcknowledgePurchaseResponse(result, what) }
    }

    override fun onConsumed(result: PurchaseResult) {
        _listeners.toList().forEach { it.onConsumed(result) }
    }

    /**
     * Called after products or purchases were (re)loaded; listeners get the verified purchases.
     */
    override fun onSku(iterator: MutableList<*>) {
        val checked = getCheckedPurchases().toList()
        _listeners.toList().forEach { it.onSku(checked) }
    }

    companion object {
        fun isSameBillingListener(first: Listener, second: Listener): Boolean = first === second
    }
}

/*
 * Reports premium status and product prices by combining live data from GooglePlayBilling with
 * purchases cached in PremiumInformationRepository. On construction it registers a listener whose
 * onSku callback rewrites both caches whenever a purchase query returns. For each SKU type that
 * was received, the fresh purchases replace the cached ones, while cached entries of any type that
 * was not received are kept. premiumSkus prefers live purchases once both purchase and SKU
 * information have arrived; before that it falls back to the last cache and then the deep cache,
 * and currentPremium and isPremium are built on it. The price maps are rebuilt on every read from
 * the billing client and PremiumPrices.
 */
package com.syladex.fc.services.billing

import app.util2.Logger
import app.util2.currentTimeMillis
import com.syladex.fc.data.repositories.PremiumInformationRepository
import com.syladex.fc.domain.entities.purchases.CachedPurchaseSnapshot
import com.syladex.fc.domain.interfaces.BuildProvider
import com.syladex.fc.domain.mappers.purchases.toCachedPurchaseEntity
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.services.billing.auxiliary.AndroidExtendedPurchaseConversion
import com.syladex.fc.services.billing.auxiliary.AndroidPurchaseConversion
import com.syladex.fc.services.billing.auxiliary.AndroidPurchaseDurationTimeConverter
import com.syladex.fc.services.billing.auxiliary.AndroidPurchaseTypeConverter
import com.syladex.fc.services.billing.auxiliary.ExtendedPurchaseInformation
import com.syladex.fc.services.billing.auxiliary.ExtendedPurchaseType
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.services.billing.auxiliary.PurchaseInformation
import com.syladex.fc.services.billing.auxiliary.PurchaseType
import billingmodel.PurchaseInfo
import billingmodel.PurchaseResult
import com.syladex.billing.enums.SkuType
import billingapi.AvailableSku as SkuDetails

class AndroidBillingService constructor(
    billing: GooglePlayBilling,
    private val _preferences: PreferenceParams,
    private val _premiumInformationRepository: PremiumInformationRepository,
    private val _log: Logger,
    private val _buildProvider: BuildProvider,
) : BillingService {
    internal val _billing: GooglePlayBilling = billing
    /**
     * PremiumPrices loads its SKU details lazily on first use, so the amountMicros values seen
     * through extendedPrices come from that first snapshot and are not refreshed afterwards.
     */
    private val _premiumPrices = PremiumPrices(_billing)

    private val _billingListener: GooglePlayBilling.Listener = object :
        GooglePlayBilling.Listener {
        // Maps a SKU type to its matching received flag; any type other than INAPP or SUB counts
        // as not received, so its live purchases are dropped and its cached ones are kept.
        private fun isSkuReceived(
            isInAppPurchaseInformationReceived: Boolean,
            isSubscriptionPurchaseInformationReceived: Boolean,
            skuType: SkuType
        ): Boolean {
            return when (skuType) {
                SkuType.INAPP -> isInAppPurchaseInformationReceived
                SkuType.SUB -> isSubscriptionPurchaseInformationReceived
                else -> false
            }
        }

        override fun onAcknowledgePurchaseResponse(
            operationResult: PurchaseResult,
            skuInfo: SkuDetails?
        ) = Unit

        override fun onSku(skus: List<PurchaseInfo>) {
            val isInAppPurchaseInformationReceived: Boolean =
                _billing.isInAppPurchaseInformationReceived()
            val isSubscriptionPurchaseInformationReceived: Boolean =
                _billing.isSubscriptionPurchaseInformationReceived()
            // Returning early leaves both caches untouched, so a failed query cannot wipe premium
            // status that was cached earlier.
            if (!isInAppPurchaseInformationReceived && !isSubscriptionPurchaseInformationReceived) {
                _log.error("===> purchase query failed, keep previous premium cache")
                return
            }
            val fullSet: List<PurchaseInfo> = _billing.getCheckedPurchases()
            // Keeps only purchases whose type was actually received; for example, if subscriptions
            // arrived but in-app data did not, INAPP entries from getCheckedPurchases are ignored.
            val checkedPurchases =
                fullSet.filter {
                    isSkuReceived(
                        isInAppPurchaseInformationReceived,
                        isSubscriptionPurchaseInformationReceived,
                        it.sku.skuType
                    )
                }
            // Every fresh purchase is stamped with the time of this callback, so all entries from
            // one query share nearly the same timestamp.
            val cachedPurchases =
                checkedPurchases.map { it.toCachedPurchaseEntity() }
                    .map { purchase ->
                        CachedPurchaseSnapshot(
                            currentTimeMillis(),
                            purchase
                        )
                    }

            // Cached purchases of a type that was not refreshed by this query are kept
            val previousPurchases = _premiumInformationRepository.getLastCachedPremiumPurchases()
                .filter {
                    // With only SUB received, a cached INAPP purchase survives here, while every
                    // cached SUB entry is replaced by the fresh list, even when that list is
                    // empty.
                    !isSkuReceived(
                        isInAppPurchaseInformationReceived,
                        isSubscriptionPurchaseInformationReceived,
                        it.purchase.skuType
                    )
                }
            _premiumInformationRepository.setLastCachedPremiumPurchases(
                cachedPurchases + previousPurchases)
            // Unlike the last cache, the deep cache receives only this query's purchases, so after
            // a partial query it holds nothing of the type that was not refreshed.
            _premiumInformationRepository.setDeepCachedPremiumPurchases(cachedPurchases)
        }

        override fun onConsumed(operationResult: PurchaseResult) = Unit
    }

    init {
        // Registering in init means cache updates start as soon as the service is constructed.
        _billing.registerListener(_billingListener)
    }

    /**
     * premiumSkus uses this to choose between live and cached data, and both kinds of information
     * must have arrived for it to be true.
     */
    override fun isInited(): Boolean
        = _billing.isPurchaseInformationReceived() && _billing.isSkuInformationReceived()

    /**
     * Because && binds tighter than ||, debug mode without showReleaseInDebug counts as premium
     * whatever was purchased; otherwise premium means premiumSkus is non-empty.
     */
    override fun isPremium(): Boolean
        = _preferences.debugMode && !_buildProvider.showReleaseInDebug || premiumSkus.isNotEmpty()

    override fun isSubscriptionSupported(): Boolean
        = _billing.isSubscriptionSupported()

    override val premiumSkus: List<GooglePlayBilling.SkuProductId>
        get() {
            // Before initialization the last cache is tried first and the revised deep cache
            // second; cached SKU ids that getSkuByName cannot match are dropped by mapNotNull.
            if (!isInited()) {
                val lastCachedSkus =
                    _premiumInformationRepository.getLastCachedPremiumPurchases()
                        .mapNotNull { GooglePlayBilling.SkuProductId.getSkuByName(it.purchase.skuId) }
                if (lastCachedSkus.isNotEmpty()) {
                    return lastCachedSkus
                }
                return _premiumInformationRepository.getRevisedDeepCachedPremiumPurchases()
                    .mapNotNull { GooglePlayBilling.SkuProductId.getSkuByName(it.purchase.skuId) }
            }

            if (isInited()) {
                val realLifePurchases = _billing.currentPremiumSkus
                _log.debug("===> realLifePurchases = $realLifePurchases")
                // An empty live list falls through to the revised deep cache, so a cached premium
                // SKU is still reported when the live query returns no purchases.
                if (realLifePurchases.isNotEmpty()) {
                    return realLifePurchases
                }
            }

            val revisedCachedPurchases =
                _premiumInformationRepository.getRevisedDeepCachedPremiumPurchases()
            _log.debug("===> revisedCachedPurchases = $revisedCachedPurchases")
            return revisedCachedPurchases
                .mapNotNull { GooglePlayBilling.SkuProductId.getSkuByName(it.purchase.skuId) }
        }

    override val currentPremium: PurchaseInformation
        get() {
            // Only the first premium SKU is used; with none, sku is null, purchasedVersion comes
            // from getPurchaseType(null) and price is null.
            val sku = premiumSkus.getOrNull(0)
            // sku is captured once when currentPremium is read, but the price is fetched from the
            // billing client each time the property is read.
            return object : PurchaseInformation {
                override val purchasedVersion: PurchaseType get() {
                    return AndroidPurchaseTypeConverter.getPurchaseType(sku?.skuPeriod)
                }

                override val price: String? get() {
                    return sku?.let { _billing.getPrice(it) }
                }
            }
        }


    /**
     * Each read builds a new map with exactly three entries, and each entry looks up its price
     * only when that price is read.
     */
    override val prices: Map<PurchaseType, PurchaseInformation>
        get() {
            fun getPurchasedInformation(purchaseType: PurchaseType): PurchaseInformation {
                return object : PurchaseInformation {
                    override val purchasedVersion: PurchaseType get() {
                        return purchaseType
                    }

                    override val price: String? get() {
                        val purchaseDurationType =
                            AndroidPurchaseConversion.get(purchaseType) ?: return null
                        val productId = AndroidPurchaseDurationTimeConverter.getSkuProductId(
                            purchaseDurationType
                        )
                        return _billing.getPrice(productId)
                    }
                }
            }

            return mapOf(
                (PurchaseType.SUBSCRIPTION_ONE_MONTH to getPurchasedInformation(PurchaseType.SUBSCRIPTION_ONE_MONTH)),
                PurchaseType.SUBSCRIPTION_ONE_YEAR to getPurchasedInformation(PurchaseType.SUBSCRIPTION_ONE_YEAR),
                PurchaseType.LIFE_TIME to getPurchasedInformation(PurchaseType.LIFE_TIME)
            )
        }

    override val extendedPrices: Map<ExtendedPurchaseType, ExtendedPurchaseInformation>
        get() {
            fun getExtendedPurchasedInformation(extendedPurchaseType: ExtendedPurchaseType): ExtendedPurchaseInformation {
                // If the extended type has no duration mapping, price and amountMicros stay null
                // and the duration is reported as LIFETIME_2021.
                var purchaseDurationType =
                    AndroidExtendedPurchaseConversion.get(extendedPurchaseType)
                var price: String? = null
                var amountMicros: Long? = null
                if (purchaseDurationType != null) {
                    val productId = AndroidPurchaseDurationTimeConverter.getSkuProductId(
                        purchaseDurationType
                    )
                    price = _billing.getPrice(productId)
                    // Comes from the PremiumPrices snapshot and is null when that product had no
                    // SKU details at first load.
                    amountMicros = _premiumPrices[productId]
                } else {
                    purchaseDurationType = PurchaseDurationType.LIFETIME_2021
                }
                return ExtendedPurchaseInformation(
                    extendedPurchaseType,
                    purchaseDurationType,
                    price,
                    amountMicros
                )
            }

            // Five entries are built eagerly on every read, each calling getPrice on the billing
            // client.
            return mapOf(
                (ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_FULL_PRICE to getExtendedPurchasedInformation(
                    ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_FULL_PRICE
                )),
                ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_DISCOUNT to getExtendedPurchasedInformation(
                    ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_DISCOUNT
                ),
                ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_FULL_PRICE to getExtendedPurchasedInformation(
                    ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_FULL_PRICE
                ),
                ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_DISCOUNT to getExtendedPurchasedInformation(
                    ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_DISCOUNT
                ),
                ExtendedPurchaseType.LIFE_TIME_FULL_PRICE to getExtendedPurchasedInformation(
                    ExtendedPurchaseType.LIFE_TIME_FULL_PRICE
                )
            )
        }

    /**
     * The client is ended before it is started again; nothing in this class is reset, so the
     * PremiumPrices snapshot keeps its first-loaded values.
     */
    override fun restart() {
        _billing.end()
        _billing.start()
    }
}

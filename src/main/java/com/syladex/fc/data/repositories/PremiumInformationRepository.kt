/*
 * Keeps two purchase lists in preferences: a last cache that is overwritten as given, and a deep
 * cache that is merged. A merge combines incoming snapshots with the current deep cache. It keeps
 * one snapshot per in-app SKU, plus at most one monthly and one annual subscription, ranked by
 * freshness. Reading the revised deep cache keeps only snapshots whose SKU ID maps to a known
 * in-app product.
 */
package com.syladex.fc.data.repositories

import com.syladex.fc.app.base.BaseRepository
import com.syladex.fc.domain.entities.purchases.CachedPurchaseSnapshot
import com.syladex.fc.infrastructure.preferences.PremiumInformationPreferences
import com.syladex.fc.services.billing.GooglePlayBilling
import kotlinx.coroutines.CoroutineScope
import com.syladex.billing.enums.SkuPeriod
import com.syladex.billing.enums.SkuType
import kotlin.math.max

class PremiumInformationRepository(
    private val _premiumInformationPreferences: PremiumInformationPreferences,
    parentCoroutineScope: CoroutineScope
): BaseRepository(parentCoroutineScope) {

    /**
     * Takes the freshest annual subscription from each list, then the fresher of those two, so the
     * result has zero or one element. On a tie the incoming one wins because it is listed first.
     * Example: incoming freshness 100 and cached freshness 150 keep the cached snapshot.
     */
    private fun findLastAnnualSubscriptions(
        purchases: List<CachedPurchaseSnapshot>,
        cachedPurchases: List<CachedPurchaseSnapshot>
    ): List<CachedPurchaseSnapshot> =
        listOfNotNull(
            purchases.filter {
                it.purchase.skuType == SkuType.SUB && it.purchase.skuPeriod == SkuPeriod.ONE_YEAR
            }.maxByOrNull { freshness(it) },

            cachedPurchases.filter {
                it.purchase.skuType == SkuType.SUB && it.purchase.skuPeriod == SkuPeriod.ONE_YEAR
            }.maxByOrNull { freshness(it) }
        ).maxByOrNull { freshness(it) }?.let { listOf(it) } ?: emptyList()

    private fun findLastInAppPurchases(
        purchases: List<CachedPurchaseSnapshot>,
        cachedPurchases: List<CachedPurchaseSnapshot>
    ): List<CachedPurchaseSnapshot> {
        val inAppPurchases = purchases.filter {
            it.purchase.skuType == SkuType.INAPP
        }
        val savedInAppPurchases = cachedPurchases.filter {
            it.purchase.skuType == SkuType.INAPP
        }

        val allPurchases = buildList<Pair<Boolean, CachedPurchaseSnapshot>> {
            for (purchase in inAppPurchases) add(Pair(true, purchase))
            for (purchase in savedInAppPurchases) add(Pair(false, purchase))
        }

        // The flag marks incoming (true) versus cached (false). Example for one SKU: an incoming
        // snapshot with freshness 100 is kept over a cached one with 150, the opposite of what the
        // subscription helpers do.
        val grouped = allPurchases.groupBy { it.second.purchase.skuId }

        // Per SKU the freshest new purchase wins; cached ones are used only when there is none
        val list = grouped.mapNotNull { entry ->
            entry.value.asSequence().filter { it.first }.map { it.second }.maxByOrNull { freshness(it) }
                ?: entry.value.asSequence().map { it.second }.maxByOrNull { freshness(it) }
        }
        return list
    }

    /**
     * Same selection as the annual helper, applied to ONE_MONTH subscriptions.
     */
    private fun findLastMonthlySubscriptions(
        purchases: List<CachedPurchaseSnapshot>,
        cachedPurchases: List<CachedPurchaseSnapshot>
    ): List<CachedPurchaseSnapshot> =
        listOfNotNull(
            purchases.filter {
                it.purchase.skuType == SkuType.SUB && it.purchase.skuPeriod == SkuPeriod.ONE_MONTH
            }.maxByOrNull { freshness(it) },

            cachedPurchases.filter {
                it.purchase.skuType == SkuType.SUB && it.purchase.skuPeriod == SkuPeriod.ONE_MONTH
            }.maxByOrNull { freshness(it) }
        ).maxByOrNull { freshness(it) }?.let { listOf(it) } ?: emptyList()

    private fun reviseDeepCachedPremiumPurchased(cachedPurchases: List<CachedPurchaseSnapshot>): List<CachedPurchaseSnapshot> {
        return cachedPurchases.filter {
            // The type comes from the product lookup, not from the snapshot's recorded skuType.
            // IDs that map to no product give null and are dropped.
            val product = GooglePlayBilling.SkuProductId.getSkuByName(it.purchase.skuId)
            product?.skuType == SkuType.INAPP
        }
    }

    /**
     * Later of purchase time and last update. Example: time 1000 and lastUpdateTime 1500 give
     * 1500.
     */
    private fun freshness(it: CachedPurchaseSnapshot): Long = max(it.purchase.time, it.lastUpdateTime)

    fun getDeepCachedPremiumPurchases(): List<CachedPurchaseSnapshot> = _premiumInformationPreferences.getDeepCachedPremiumPurchases()

    fun getLastCachedPremiumPurchases(): List<CachedPurchaseSnapshot> = _premiumInformationPreferences.getLastCachedPremiumPurchases()

    fun getRevisedDeepCachedPremiumPurchases(): List<CachedPurchaseSnapshot> = reviseDeepCachedPremiumPurchased(getDeepCachedPremiumPurchases())

    fun setDeepCachedPremiumPurchases(
        purchases: List<CachedPurchaseSnapshot>
    ) {
        val currentPurchases = _premiumInformationPreferences.getDeepCachedPremiumPurchases()

        // Snapshots that match none of these three selections, such as subscriptions of another
        // period, drop out of the deep cache on this write.
        val lastInAppPurchases = findLastInAppPurchases(purchases, currentPurchases)
        val lastMonthlySubscriptions = findLastMonthlySubscriptions(purchases, currentPurchases)
        val lastAnnualSubscriptions = findLastAnnualSubscriptions(purchases, currentPurchases)

        // The result lists in-app entries first, then monthly, then annual, and it replaces the
        // stored deep cache entirely.
        val newPurchases = listOfNotNull(lastInAppPurchases, lastMonthlySubscriptions, lastAnnualSubscriptions).flatten()
        _premiumInformationPreferences.setDeepCachedPremiumPurchases(newPurchases)
    }

    fun setLastCachedPremiumPurchases(
        purchases: List<CachedPurchaseSnapshot>
    ) {
        // Replaces the stored list as given, with no merging or filtering.
        _premiumInformationPreferences.setLastCachedPremiumPurchases(purchases)
    }
}

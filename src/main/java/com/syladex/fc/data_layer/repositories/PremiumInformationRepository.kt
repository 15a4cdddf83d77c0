/*
 * Stores and returns the last list of valid premium purchase ids held in
 * PremiumInformationPreferences. Writes of an empty list go through removePremiumValidPurchases,
 * so clearing and setting an empty list store the same value.
 */
package com.syladex.fc.data_layer.repositories

import com.syladex.fc.billing.GooglePlayBilling.SkuProductId
import com.syladex.fc.mvp.base.BaseRepository
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.preferences.PremiumInformationPreferences
import kotlinx.coroutines.CoroutineScope

class PremiumInformationRepository(
    private val _premiumInformationPreferences: PremiumInformationPreferences,
    parentCoroutineScope: CoroutineScope,
    disposableFactory: ClosableDisposablesFactory = ClosableDisposables.Companion.factory
) : BaseRepository (parentCoroutineScope, disposableFactory) {
    /**
     * Returns the stored list when it has entries and a new empty list otherwise; on the non-empty
     * path the preference property is read twice.
     */
    fun getLastPremiumValidPurchases(): List<SkuProductId> {
        if (_premiumInformationPreferences.lastPremiumValidPurchases.isNotEmpty()) {
            return _premiumInformationPreferences.lastPremiumValidPurchases
        }

        return emptyList()
    }

    fun removePremiumValidPurchases() {
        _premiumInformationPreferences.lastPremiumValidPurchases = emptyList()
    }

    fun setLastPremiumValidPurchases(purchases: List<SkuProductId>) {
        if (purchases.isNotEmpty()) {
            _premiumInformationPreferences.lastPremiumValidPurchases = purchases
        } else {
            removePremiumValidPurchases()
        }
    }
}

/*
 * Keeps the last known valid premium purchases in a SharedPreferences file of their own. Each
 * SkuProductId is stored as a JSON string inside a single string set and decoded back on read.
 */
package com.syladex.fc.preferences

import android.app.Application

import com.syladex.fc.billing.GooglePlayBilling
import com.syladex.fc.data.SharedPreferencesWrapper

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class PremiumInformationPreferences(application: Application) {
    enum class Types(val key: String) {
        LAST_PREMIUM_VALID_PURCHASES("last_premium_valid_purchases")
    }

    private val PREFERENCES_NAME = "syladex_premium_info_preferences"
    private val preference = SharedPreferencesWrapper()

    init {
        preference.init(application, PREFERENCES_NAME)
    }

    fun getLastPremiumValidPurchases(): List<GooglePlayBilling.SkuProductId> {
        val productSkuIdString =
            preference.getStringSet(Types.LAST_PREMIUM_VALID_PURCHASES.key, setOf())
        // A missing or null set yields an empty list; list order follows the stored set, not the
        // order the purchases were saved in.
        return productSkuIdString?.map {
            Json.decodeFromString<GooglePlayBilling.SkuProductId>(it)
        } ?: listOf()
    }

    fun setLastPremiumValidPurchases(purchases: List<GooglePlayBilling.SkuProductId>) {
        // An empty list deletes the key instead of writing an empty set, and duplicate products
        // collapse through toSet.
        if(purchases.isNotEmpty()) {
            val set = purchases.map { Json.encodeToString(it) }.toSet()
            var editor = preference.edit()
            editor.putStringSet(Types.LAST_PREMIUM_VALID_PURCHASES.key, set)
            editor.commit()
        }
        else{
            var editor = preference.edit()
            editor.remove(Types.LAST_PREMIUM_VALID_PURCHASES.key)
            editor.commit()
        }
    }

}

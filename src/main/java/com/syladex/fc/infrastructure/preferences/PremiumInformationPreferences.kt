/*
 * Keeps two independent caches of purchase snapshots, "last" and "deep", in a named
 * SharedPreferences file opened in the constructor. Each list is stored as a string set of JSON
 * strings under its own key. Setters encode and replace the whole set, getters decode it back, and
 * removers delete the key, all with synchronous commits.
 */
package com.syladex.fc.infrastructure.preferences

import android.app.Application
import com.syladex.fc.domain.entities.purchases.CachedPurchaseSnapshot
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper
import kotlinx.serialization.json.Json

class PremiumInformationPreferences(application: Application) {
    enum class Types(val key: String) {
        LAST_CACHED_PREMIUM_PURCHASES(key = "last_cached_premium_purchases"),
        DEEP_CACHED_PREMIUM_PURCHASES(key = "deep_cached_premium_purchases"),
    }

    private val PREFERENCES_NAME = "syladex_premium_info_preferences"
    private val preference = SharedPreferencesWrapper()

    init {
        preference.init(context = application, PREFERENCES_NAME)
    }

    fun getDeepCachedPremiumPurchases(): List<CachedPurchaseSnapshot> {
        val key = Types.DEEP_CACHED_PREMIUM_PURCHASES.key
        val defaultValue = emptySet<String>()
        val value = preference.getStringSet(key, defaultValue)
        // An absent key yields an empty list, while a stored string that is not valid snapshot
        // JSON makes decoding throw.
        return value.orEmpty().map { json -> Json.decodeFromString(deserializer = CachedPurchaseSnapshot.serializer(), string = json) }.toList()
    }

    fun getLastCachedPremiumPurchases(): List<CachedPurchaseSnapshot> {
        val key = Types.LAST_CACHED_PREMIUM_PURCHASES.key
        val defaultValue = emptySet<String>()
        val value = preference.getStringSet(key, defaultValue)
        return value.orEmpty().map { json -> Json.decodeFromString(deserializer = CachedPurchaseSnapshot.serializer(), string = json) }.toList()
    }

    fun removeDeepCachedPremiumPurchases() {
        val editor = preference.edit()
        editor.remove(Types.DEEP_CACHED_PREMIUM_PURCHASES.key)
        editor.commit()
    }

    fun removeLastCachedPremiumPurchases() {
        val editor = preference.edit()
        editor.remove(Types.LAST_CACHED_PREMIUM_PURCHASES.key)
        editor.commit()
    }


    fun setDeepCachedPremiumPurchases(purchases: List<CachedPurchaseSnapshot>) {
        // Converting to a set drops snapshots that encode to identical JSON, so three entries with
        // two equal ones read back as two, and the read order need not match the written order.
        val jsons = purchases.map { json -> Json.encodeToString(serializer = CachedPurchaseSnapshot.serializer(), value = json) }.toSet()
        val editor = preference.edit()
        editor.putStringSet(Types.DEEP_CACHED_PREMIUM_PURCHASES.key, jsons)
        editor.commit()
    }

    fun setLastCachedPremiumPurchases(purchases: List<CachedPurchaseSnapshot>) {
        val jsons = purchases.map { json -> Json.encodeToString(serializer = CachedPurchaseSnapshot.serializer(), value = json) }.toSet()
        val editor = preference.edit()
        editor.putStringSet(Types.LAST_CACHED_PREMIUM_PURCHASES.key, jsons)
        editor.commit()
    }
}

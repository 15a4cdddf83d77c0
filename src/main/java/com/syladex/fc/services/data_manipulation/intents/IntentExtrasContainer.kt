/*
 * Remembers which of three intent extras have already been handled, so the same extra is not
 * processed twice. The map is keyed by IntentExtras and survives Bundle save and restore as packed
 * strings. readFromBundle rebuilds the map from a Bundle, and the *Applied methods record a value
 * that has been handled. The allow* methods compare an incoming value with the recorded one.
 * saveToBundle writes back whatever is still held.
 */
package com.syladex.fc.services.data_manipulation.intents

import android.os.Bundle

class IntentExtrasContainer {
    /**
     * Holds at most one value per key, and the key fixes the value's type. The typed getters below
     * return null when nothing is stored.
     */
    private val _map = mutableMapOf<IntentExtras, Any>()

    private val incomePlayer: IntentExtrasIncomePlayer? get() {
        return _map[IntentExtras.INCOME_PLAYER] as? IntentExtrasIncomePlayer
    }

    private val notification: IntentExtrasNotification? get() {
        return _map[IntentExtras.NOTIFICATION] as? IntentExtrasNotification
    }

    private val processText: IntentExtrasProcessText? get() {
        return _map[IntentExtras.PROCESS_TEXT] as? IntentExtrasProcessText
    }

    private fun removeAll() {
        IntentExtras.values().forEach {
            remove(it)
        }
    }

    /**
     * Returns false only when the stored entry has the same categoryId. With a stored 5, a call
     * with 7 returns true and drops the entry; a call with 5 returns false and keeps it. With
     * nothing stored, the result is true.
     */
    fun allowIncomePlayer(categoryId: Int): Boolean {
        var result = true
        incomePlayer?.let {
            result = (it.categoryId != categoryId)
            if (result) {
                remove(IntentExtras.INCOME_PLAYER)
            }
        }
        return result
    }

    /**
     * Returns false only when both ids match the stored entry; a mismatch in either one returns
     * true and removes the entry.
     */
    fun allowNotification(parentCategoryId: Int, recordId: Int): Boolean {
        var result = true
        notification?.let {
            result = (it.parentCategoryId != parentCategoryId) || (it.recordId != recordId)
            if (result) {
                remove(IntentExtras.NOTIFICATION)
            }
        }
        return result
    }

    /**
     * Matches on exact string equality; a different text returns true and clears the stored one.
     */
    fun allowProcessText(textToProcess: String): Boolean {
        var result = true
        processText?.let {
            result = (it.textToProcess != textToProcess)
            if (result) {
                remove(IntentExtras.PROCESS_TEXT)
            }
        }
        return result
    }

    fun contains(extras: IntentExtras): Boolean {
        return _map.keys.contains(extras)
    }

    fun incomePlayerApplied(categoryId: Int) {
        _map[IntentExtras.INCOME_PLAYER] = IntentExtrasIncomePlayer(categoryId)
    }

    fun notificationApplied(parentCategoryId: Int, recordId: Int) {
        _map[IntentExtras.NOTIFICATION] = IntentExtrasNotification(recordId, parentCategoryId)
    }

    fun processTextApplied(textToProcess: String) {
        _map[IntentExtras.PROCESS_TEXT] = IntentExtrasProcessText(textToProcess)
    }

    fun readFromBundle(bundle: Bundle?) {
        // Clearing first keeps entries from an earlier read out of the new state; a null bundle
        // leaves the container empty.
        removeAll()
        bundle?.let { extras ->
            extras.getString(IntentExtras.PROCESS_TEXT.fullName)?.let {
                _map[IntentExtras.PROCESS_TEXT] = IntentExtrasProcessText.unpack(it)
            }
            extras.getString(IntentExtras.INCOME_PLAYER.fullName)?.let {
                // unpack parses with toInt, so a malformed stored string throws here.
                _map[IntentExtras.INCOME_PLAYER] = IntentExtrasIncomePlayer.unpack(it)
            }
            extras.getString(IntentExtras.NOTIFICATION.fullName)?.let {
                _map[IntentExtras.NOTIFICATION] = IntentExtrasNotification.unpack(it)
            }
        }
    }

    fun remove(extras: IntentExtras) {
        _map.remove(extras)
    }

    /**
     * Writes only the entries that are present; keys already in the bundle for absent entries are
     * left as they are.
     */
    fun saveToBundle(bundle: Bundle) {
        processText?.let {
            bundle.putString(IntentExtras.PROCESS_TEXT.fullName, it.pack())
        }
        incomePlayer?.let {
            bundle.putString(IntentExtras.INCOME_PLAYER.fullName, it.pack())
        }
        notification?.let {
            bundle.putString(IntentExtras.NOTIFICATION.fullName, it.pack())
        }
    }
}

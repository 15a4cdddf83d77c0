/*
 * Remembers the last applied value for each kind of intent extra, so callers can skip an extra
 * whose value has not changed. Each allow method compares the incoming value with the stored one.
 * If they are equal it returns false and the entry stays. If they differ it drops the stored entry
 * and returns true, and the caller then records the new value with the matching Applied method.
 * saveToBundle and readFromBundle carry this state through a Bundle as packed strings keyed by
 * each kind's fullName.
 */
package com.syladex.fc.main.intents

import android.os.Bundle

class IntentExtrasContainer {
    /**
     * Holds at most one value per kind; the getters cast with as?, so a value of the wrong class
     * reads as null.
     */
    private val _map: MutableMap<IntentExtras, Any> = mutableMapOf()

    fun contains(extras: IntentExtras) : Boolean { return _map.keys.contains(extras) }

    private val incomePlayer: IntentExtrasIncomePlayer? get() {
        return _map[IntentExtras.INCOME_PLAYER] as? IntentExtrasIncomePlayer
    }

    private val notification: IntentExtrasNotification? get() {
        return _map[IntentExtras.NOTIFICATION] as? IntentExtrasNotification
    }

    private val processText: IntentExtrasProcessText? get() {
        return _map[IntentExtras.PROCESS_TEXT] as? IntentExtrasProcessText
    }

    fun remove(extras: IntentExtras) {
        _map.remove(extras)
    }

    private fun removeAll() {
        enumValues<IntentExtras>().forEach {
            remove(it)
        }
    }

    fun allowIncomePlayer(categoryId: Int): Boolean {
        // Example: with 5 stored, asking with 5 gives false; asking with 7 removes the entry and
        // gives true. The return inside let exits the whole function.
        incomePlayer?.let { old ->
            val allow = old.categoryId != categoryId
            if(allow) {
                remove(IntentExtras.INCOME_PLAYER)
            }
            return allow
        }
        return true
    }

    fun allowNotification(parentCategoryId: Int, recordId: Int): Boolean {
        notification?.let { old ->
            val allow = old.parentCategoryId != parentCategoryId || old.recordId!=recordId
            if(allow) {
                remove(IntentExtras.NOTIFICATION)
            }
            return allow
        }
        return true
    }

    fun allowProcessText(textToProcess:String): Boolean {
        processText?.let { old ->
            val allow = old.textToProcess != textToProcess
            if(allow) {
                remove(IntentExtras.PROCESS_TEXT)
            }
            return allow
        }
        return true

    }

    fun incomePlayerApplied(categoryId: Int) {
        _map[IntentExtras.INCOME_PLAYER] = IntentExtrasIncomePlayer(categoryId)
    }

    fun notificationApplied(parentCategoryId: Int, recordId: Int) {
        // The constructor takes recordId first, the reverse of this method's parameter order.
        _map[IntentExtras.NOTIFICATION] = IntentExtrasNotification(recordId, parentCategoryId)
    }

    fun processTextApplied(textToProcess:String) {
        _map[IntentExtras.PROCESS_TEXT] = IntentExtrasProcessText(textToProcess)
    }

    fun saveToBundle(bundle: Bundle) {
        processText?.let { bundle.putString(IntentExtras.PROCESS_TEXT.fullName, it.pack()) }
        incomePlayer?.let { bundle.putString(IntentExtras.INCOME_PLAYER.fullName, it.pack()) }
        notification?.let { bundle.putString(IntentExtras.NOTIFICATION.fullName, it.pack()) }
    }

    fun readFromBundle(bundle: Bundle?) {
        // Clearing first makes the contents match the bundle exactly; a null bundle leaves the
        // container empty, and a malformed packed string throws from unpack.
        removeAll()
        bundle?.let{
            it.getString(IntentExtras.PROCESS_TEXT.fullName)?.let {
                val element = IntentExtrasProcessText.unpack(it)
                _map[IntentExtras.PROCESS_TEXT] = element
            }
            it.getString(IntentExtras.INCOME_PLAYER.fullName)?.let {
                val element = IntentExtrasIncomePlayer.unpack(it)
                _map[IntentExtras.INCOME_PLAYER] = element
            }
            it.getString(IntentExtras.NOTIFICATION.fullName)?.let {
                val element = IntentExtrasNotification.unpack(it)
                _map[IntentExtras.NOTIFICATION] = element
            }
        }
    }
}

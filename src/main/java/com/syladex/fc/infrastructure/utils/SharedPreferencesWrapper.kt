/*
 * Every member forwards to the SharedPreferences opened by the most recent init call, fetched
 * through the preferences getter on each call. A second init therefore moves later reads, writes
 * and edits to the other file. Nothing is cached here; each value comes straight from the opened
 * file.
 */
package com.syladex.fc.infrastructure.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * SharedPreferences that opens its file in init: the app's default file, or the named one (private
 * mode). Every call before init fails, so callers check isInited first where that can happen.
 */
class SharedPreferencesWrapper : SharedPreferences {
    private var _preferences: SharedPreferences? = null

    val isInited: Boolean
        get() = _preferences != null

    /**
     * This is checked on each access, so any member called before init throws
     * IllegalStateException instead of returning the caller's default.
     */
    private val preferences: SharedPreferences
        get() = _preferences ?: throw IllegalStateException("SharedPreferencesWrapper is not initialised")

    fun init(context: Context) {
        _preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun init(context: Context, preferenceName: String) {
        _preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    override fun getAll(): MutableMap<String, *> = preferences.all

    override fun getString(key: String?, default: String?): String? = preferences.getString(key, default)

    override fun getStringSet(key: String?, default: Set<String>?): MutableSet<String>? =
        preferences.getStringSet(key, default)

    override fun getInt(key: String?, default: Int): Int = preferences.getInt(key, default)

    override fun getLong(key: String?, default: Long): Long = preferences.getLong(key, default)

    override fun getFloat(key: String?, default: Float): Float = preferences.getFloat(key, default)

    override fun getBoolean(key: String?, default: Boolean): Boolean = preferences.getBoolean(key, default)

    /**
     * ReviewPreferences.getLong calls this to store a default only when the key is absent.
     */
    override fun contains(key: String?): Boolean = preferences.contains(key)

    override fun edit(): SharedPreferences.Editor = preferences.edit()

    /**
     * The listener stays on the file open at this call; a later init does not move it, and
     * unregistering after a re-init goes to the new file.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        preferences.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
}

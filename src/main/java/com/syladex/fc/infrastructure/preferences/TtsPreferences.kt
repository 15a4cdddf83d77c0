/*
 * Persists text-to-speech choices in a dedicated SharedPreferences file: a package code,
 * pronunciation bracket rules, and per-language maps of essential and extra settings keyed by
 * mode. Each per-language map is stored as one JSON string under a key built from a prefix and the
 * language code. The public mode-level setters therefore read the whole map, replace one mode's
 * entry and write the map back. Reads of missing or empty maps yield fresh empty containers, and
 * mode lookups fall back to the GENERAL entry or to any stored one. Every write uses commit, so it
 * finishes before the call returns.
 */
package com.syladex.fc.infrastructure.preferences

import android.app.Application
import android.content.SharedPreferences
import com.syladex.core.languages.LanguageType
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsEssentialSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsEssentialSettingsForLanguage
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsExtraSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsExtraSettingsForLanguage
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tts.data.TtsPronunciationRules
import pronunciation.BracketRule
import tts.TtsSettingsMode

class TtsPreferences(application: Application) {
    private val PREFERENCES_NAME = "syladex_fc_tts_settings_preferences"
    private val preference = SharedPreferencesWrapper()

    /**
     * Stored key names. The two LANGUAGE_ ids are prefixes that get completed with a language
     * code, not full keys.
     */
    enum class Types(val key: String) {
        PACKAGE_CODE("package_code"),
        LANGUAGE_ESSENTIAL_ID("language_essential_id"),
        LANGUAGE_EXTRA_ID("language_extra_id"),
        PRONUNCIATION_SKIP_RULES("pronunciation_skip_rules")
    }
    /**
     * The wrapper must be bound to the named file here before any getter or setter uses it.
     */
    init {
        preference.init(application, PREFERENCES_NAME)
    }

    /**
     * Removes the stored essential settings for every language. Extra settings, the package code
     * and the pronunciation rules stay.
     */
    fun clearTtsEssentialSettings() {
        clearAllEssentialKeys()
    }

    fun getTtsEssentialSettings(language: LanguageType, mode: TtsSettingsMode): TtsEssentialSettings? {
        val result = getTtsEssentialSettings(language)
        // Falls back to the GENERAL entry, then to any stored entry; null when none is stored.
        return result.items[mode] ?: result.items[TtsSettingsMode.GENERAL] ?: result.items.values.firstOrNull()
    }

    /**
     * Read-modify-write: entries for the language's other modes are kept, and any existing entry
     * for this mode is replaced.
     */
    fun setTtsEssentialSettings(language: LanguageType, mode: TtsSettingsMode, data: TtsEssentialSettings) {
        val settings = getTtsEssentialSettings(language)
        settings.items[mode] = data
        setTtsEssentialSettings(language, settings)
    }

    /**
     * Uses the same fallback order as the essential lookup: the requested mode, then GENERAL, then
     * any entry, else null.
     */
    fun getTtsExtraSettings(language: LanguageType, mode: TtsSettingsMode): TtsExtraSettings? {
        val result = getTtsExtraSettings(language)
        return result.items[mode] ?: result.items[TtsSettingsMode.GENERAL] ?: result.items.values.firstOrNull()
    }

    fun setTtsExtraSettings(language: LanguageType, mode: TtsSettingsMode, data: TtsExtraSettings) {
        val settings = getTtsExtraSettings(language)
        settings.items[mode] = data
        setTtsExtraSettings(language, settings)
    }

    /**
     * The stored value is JSON text despite the variable name. When nothing is stored, the default
     * skips all four bracket kinds. A malformed stored string makes decodeFromString throw instead
     * of falling back.
     */
    fun getPronunciationRules(): TtsPronunciationRules {
        val base64String = preference.getString(Types.PRONUNCIATION_SKIP_RULES.key, "")
        return (if (base64String.isNullOrEmpty()) null else Json.decodeFromString<TtsPronunciationRules>(base64String))
            ?: TtsPronunciationRules(
                listOf(
                    BracketRule.SKIP_ROUND_BRACKETS,
                    BracketRule.SKIP_BOX_BRACKETS,
                    BracketRule.SKIP_CURLY_BRACKETS,
                    BracketRule.SKIP_ANGLE_BRACKETS,
                )
            )
    }

    fun setPronunciationRules(rules: TtsPronunciationRules) {
        val base64String = Json.encodeToString(rules)
        val editor: SharedPreferences.Editor = preference.edit()
        editor.putString(Types.PRONUNCIATION_SKIP_RULES.key, base64String)
        editor.commit()
    }


    /**
     * A null code deletes the key, so getTtsPackageCode then returns null rather than an empty
     * string.
     */
    fun setTtsPackageCode(packageCode: String?) {
        if (packageCode != null) {
            val editor: SharedPreferences.Editor = preference.edit()
            editor.putString(Types.PACKAGE_CODE.key, packageCode)
            editor.commit()
        } else {
            val editor: SharedPreferences.Editor = preference.edit()
            editor.remove(Types.PACKAGE_CODE.key)
            editor.commit()
        }
    }

    fun getTtsPackageCode(): String? {
        return preference.getString(Types.PACKAGE_CODE.key, null)
    }

    /**
     * For a language whose code is en this gives language_essential_id_en, which matches the
     * prefix that clearAllEssentialKeys filters on.
     */
    private fun getEssentialLanguageKey(language: LanguageType): String {
        return "${Types.LANGUAGE_ESSENTIAL_ID.key}_${language.code}"
    }

    private fun getExtraLanguageKey(language: LanguageType): String {
        return "${Types.LANGUAGE_EXTRA_ID.key}_${language.code}"
    }

    private fun clearAllEssentialKeys() {
        // The matching keys are collected first from a snapshot, then each one is removed and
        // committed in its own edit.
        val keysToRemove = preference.getAll().keys.filter { it.startsWith("${Types.LANGUAGE_ESSENTIAL_ID.key}_") }
        keysToRemove.toList().forEach {
            val editor: SharedPreferences.Editor = preference.edit()
            editor.remove(it)
            editor.commit()
        }
    }

    /**
     * Overwrites the language's whole map, so callers must pass the full map read beforehand or
     * the other modes are lost.
     */
    private fun setTtsEssentialSettings(language: LanguageType, settings: TtsEssentialSettingsForLanguage) {
        val key = getEssentialLanguageKey(language)
        val base64String = Json.encodeToString(settings)
        val editor: SharedPreferences.Editor = preference.edit()
        editor.putString(key, base64String)
        editor.commit()
    }

    private fun setTtsExtraSettings(language: LanguageType, settings: TtsExtraSettingsForLanguage) {
        val key = getExtraLanguageKey(language)
        val base64String = Json.encodeToString(settings)
        val editor: SharedPreferences.Editor = preference.edit()
        editor.putString(key, base64String)
        editor.commit()
    }

    /**
     * A stored map with no entries is treated like a missing one and a new empty container is
     * returned, so callers can always add to items.
     */
    private fun getTtsEssentialSettings(language: LanguageType): TtsEssentialSettingsForLanguage {
        val key = getEssentialLanguageKey(language)
        val base64String = preference.getString(key, "")
        return (if (base64String.isNullOrEmpty()) null else Json.decodeFromString<TtsEssentialSettingsForLanguage>(base64String))
            ?.takeIf { it.items.isNotEmpty() } ?: TtsEssentialSettingsForLanguage()
    }

    private fun getTtsExtraSettings(language: LanguageType): TtsExtraSettingsForLanguage {
        val key = getExtraLanguageKey(language)
        val base64String = preference.getString(key, "")
        return (if (base64String.isNullOrEmpty()) null else Json.decodeFromString<TtsExtraSettingsForLanguage>(base64String))
            ?.takeIf { it.items.isNotEmpty() } ?: TtsExtraSettingsForLanguage()
    }
}

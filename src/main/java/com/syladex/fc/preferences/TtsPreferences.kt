/*
 * Persists text-to-speech choices in a SharedPreferences file of their own: the engine package
 * code, pronunciation skip rules, and per-language essential and extra settings. Each language's
 * settings are one JSON object holding a map from mode to settings, stored under a key built from
 * the language id. Public setters load that object, replace one mode's entry and write the whole
 * object back, so the other modes survive. Clearing removes only the essential per-language keys.
 */
package com.syladex.fc.preferences

import R2.d_2

import S2.b_2

import android.app.Application

import com.syladex.fc.data.SharedPreferencesWrapper
import com.syladex.fc.tts.settings.TtsEssentialSettings
import com.syladex.fc.tts.settings.TtsEssentialSettingsForLanguage
import com.syladex.fc.tts.settings.TtsExtraSettings
import com.syladex.fc.tts.settings.TtsExtraSettingsForLanguage

import kotlinx.serialization.json.Json

import z2.p_2

class TtsPreferences(application: Application) {
    enum class Types(val key: String) {
        PACKAGE_CODE("package_code"),
        LANGUAGE_ESSENTIAL_ID("language_essential_id"),
        LANGUAGE_EXTRA_ID("language_extra_id"),
        PRONUNCIATION_SKIP_RULES("pronunciation_skip_rules")
    }

    private val PREFERENCES_NAME = "syladex_fc_tts_settings_preferences"
    private val preference = SharedPreferencesWrapper()

    init {
        preference.init(application, PREFERENCES_NAME)
    }

    /**
     * Assigning null deletes the key, so the getter then returns null again.
     */
    var ttsPackageCode: String?
        get() = preference.getString(Types.PACKAGE_CODE.key, null)
        set(packageCode) {
            if (packageCode != null) {
                var editor = preference.edit()
                editor.putString(Types.PACKAGE_CODE.key, packageCode)
                editor.commit()
            } else {
                var editor = preference.edit()
                editor.remove(Types.PACKAGE_CODE.key)
                editor.commit()
            }
        }

    /**
     * Extra per-language settings, the package code and the pronunciation rules are left in place.
     */
    fun clearTtsEssentialSettings() {
        clearAllEssentialKeys()
    }

    /**
     * Overwrites the language's entire stored object, so callers must pass the full mode map, not
     * a single entry.
     */
    private fun setTtsEssentialSettings(language: p_2, data: TtsEssentialSettingsForLanguage) {
        val essentialLanguageKey = getEssentialLanguageKey(language)
        val settingsForLanguage =
            Json.encodeToString(TtsEssentialSettingsForLanguage.serializer(), data)

        var editor = preference.edit()
        editor.putString(essentialLanguageKey, settingsForLanguage)
        editor.commit()
    }

    private fun setTtsExtraSettings(language: p_2, data: TtsExtraSettingsForLanguage) {
        val extraKey = getExtraLanguageKey(language)
        val settingsForLanguage =
            Json.encodeToString(TtsExtraSettingsForLanguage.serializer(), data)

        var editor = preference.edit()
        editor.putString(extraKey, settingsForLanguage)
        editor.commit()
    }

    private fun getExtraLanguageKey(language: p_2): String {
        // A language whose id is X is stored under language_extra_id_X; the essential variant
        // below uses the language_essential_id_ prefix instead.
        return "${Types.LANGUAGE_EXTRA_ID.key}_${language.id}"
    }

    private fun getEssentialLanguageKey(language: p_2): String {
        return "${Types.LANGUAGE_ESSENTIAL_ID.key}_${language.id}"
    }

    private fun getTtsEssentialSettings(language: p_2): TtsEssentialSettingsForLanguage {
        val essentialKey = getEssentialLanguageKey(language)

        // A missing key or an empty string yields a fresh default object rather than being
        // decoded.
        val ttsSettingsForLanguageItems = preference.getString(essentialKey, "")
        if (ttsSettingsForLanguageItems.isNullOrEmpty())
            return TtsEssentialSettingsForLanguage()

        val ttsSettings = Json.decodeFromString(
            TtsEssentialSettingsForLanguage.serializer(),
            ttsSettingsForLanguageItems
        )
        // A stored object whose mode map decodes as empty is also swapped for a fresh default.
        return if (ttsSettings.items.isNotEmpty()) ttsSettings
        else TtsEssentialSettingsForLanguage()
    }

    private fun getTtsExtraSettings(language: p_2): TtsExtraSettingsForLanguage {
        val extraKey = getExtraLanguageKey(language)

        val ttsSettingsForLanguageItems = preference.getString(extraKey, "")
        if (ttsSettingsForLanguageItems.isNullOrEmpty())
            return TtsExtraSettingsForLanguage()

        val ttsSettings = Json.decodeFromString(
            TtsExtraSettingsForLanguage.serializer(),
            ttsSettingsForLanguageItems
        )
        return if (ttsSettings.items.isNotEmpty()) ttsSettings
        else TtsExtraSettingsForLanguage()
    }

    private fun clearAllEssentialKeys() {
        // The trailing underscore limits the match to keys built by getEssentialLanguageKey.
        val essentialPrefix: String = "${Types.LANGUAGE_ESSENTIAL_ID.key}_"
        val keys = preference.getAll().keys.filter {
            it.startsWith(essentialPrefix)
        }

        // Each key is removed with its own editor and commit rather than in one batched edit.
        for (key in keys) {
            var editor = preference.edit()
            editor.remove(key)
            editor.commit()
        }
    }

    // Falls back to the general mode, then to the first stored mode
    fun getTtsEssentialSettings(language: p_2, mode: b_2): TtsEssentialSettings {
        // The private overload has already turned a missing or empty entry into a default object
        // before the mode lookup runs.
        val settingsForLanguage = getTtsEssentialSettings(language)
        return settingsForLanguage.items[mode]
            ?: settingsForLanguage.items[b_2.GENERAL]
            ?: settingsForLanguage.items.values.first()
    }

    fun getTtsExtraSettings(language: p_2, mode: b_2): TtsExtraSettings {
        val settingsForLanguage = getTtsExtraSettings(language)
        return settingsForLanguage.items[mode]
            ?: settingsForLanguage.items[b_2.GENERAL]
            ?: settingsForLanguage.items.values.first()
    }

    fun setTtsEssentialSettings(language: p_2, mode: b_2, data: TtsEssentialSettings){
        // Loading first is required: writing only the single mode would erase the language's other
        // modes.
        val settingsForLanguage = getTtsEssentialSettings(language)
        // items must be a mutable map; this replaces any existing entry for the mode.
        settingsForLanguage.items[mode] = data
        setTtsEssentialSettings(language, settingsForLanguage)
    }

    fun setTtsExtraSettings(language: p_2, mode: b_2, data: TtsExtraSettings){
        // Same pattern for extra settings, which use the separate language_extra_id_ key.
        val settingsForLanguage = getTtsExtraSettings(language)
        settingsForLanguage.items[mode] = data
        setTtsExtraSettings(language, settingsForLanguage)
    }

    var pronunciationRules: d_2
    get() {
        val rules = preference.getString(
            Types.PRONUNCIATION_SKIP_RULES.key,
            ""
        )
        // Each read builds a new d_2, either a default one when nothing is stored or one decoded
        // from JSON, so edits to it persist only when assigned back.
        return if (rules.isNullOrEmpty()) d_2()
        else Json.decodeFromString(d_2.serializer(), rules)
    }
    set(rules) {
        val text = Json.encodeToString(d_2.serializer(), rules)
        var editor = preference.edit()
        editor.putString(Types.PRONUNCIATION_SKIP_RULES.key, text)
        editor.commit()
    }

}

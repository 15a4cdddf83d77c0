/*
 * Keeps an on/off flag for each language in memory, backed by one string-set preference whose
 * entries hold a language id and a status number. The first get or set reads the preference once
 * into _map. Every set then rewrites the whole preference from _map, so the two stay in step. A
 * language with no entry falls back to a fixed default.
 */
package com.syladex.fc.settings.gamevisualization

import app.util2.Logger as c_2
import U4.l_2

import com.syladex.fc.preferences.PreferenceParams

import z2.p_2

class GameCaseRecognition(private val _preferenceParam: PreferenceParams, private val _log: c_2) {
    private var _loaded: Boolean
    private val _map: MutableMap<Int, Boolean>
    private val _defaultEmptyStringSet: MutableSet<String>
    /**
     * Runs only once per instance, so preference changes made outside this class later are not
     * picked up.
     */
    private fun load() {
        if (!_loaded) {
            _loaded = true
            _map.clear()
            val typeSet = _preferenceParam.getParam(
                PreferenceParams.Types.TYPE_IT_CASE_RECOGNITION,
                _defaultEmptyStringSet
            )
            for (typeStr in typeSet) {
                // languageId|caseRecognition
                val arr = l_2("\\|").e(
                    typeStr, 0
                )
                // An entry whose arr does not hold exactly two parts is skipped silently. A
                // non-numeric part throws, is only logged, and leaves that language unset; for
                // example "7|x" stores nothing for 7.
                if (arr.size == 2) {
                    try {
                        val language = arr[0].toInt()
                        val status = arr[1].toInt()
                        // Any nonzero status counts as on, so "3|2" stores true for language 3.
                        _map[language] = status != 0
                    } catch (ex: Exception) {
                        _log.error("GameCaseRecognition::load", ex)
                    }
                }
            }
        }
    }

    private fun save() {
        load()
        val typeSet: MutableSet<String> = LinkedHashSet()
        for (language2 in _map.keys) {
            val s = String.format("%d|%d", language2, if (_map[language2] == true) 1 else 0)
            typeSet.add(s)
        }
        _preferenceParam.setParam(
            PreferenceParams.Types.TYPE_IT_CASE_RECOGNITION,
            typeSet
        )
    }

    operator fun get(languageId: Int): Boolean {
        load()
        val caseRecognition = _map[languageId]
        if (caseRecognition != null) {
            return caseRecognition
        }
        // case recognition is on by default only for German
        return languageId == p_2.GER.id
    }

    operator fun set(languageId: Int, caseRecognitionValue: Boolean?) {
        load()
        // Passing null removes the stored flag, so get goes back to the default for that language.
        if (caseRecognitionValue == null) _map.remove(languageId) else _map[languageId] = caseRecognitionValue
        save()
    }

    init {
        _loaded = false
        _map = LinkedHashMap()
        _defaultEmptyStringSet = LinkedHashSet()
    }
}

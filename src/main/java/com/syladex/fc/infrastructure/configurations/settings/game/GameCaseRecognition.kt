/*
 * Keeps one on/off flag per language id, cached from a single string-set preference whose entries
 * look like "languageId|flag", and writes the whole cache back after every change. Each public
 * call runs load first. load reads the preference only once per instance, so later writes to that
 * key made elsewhere are not seen.
 */
package com.syladex.fc.infrastructure.configurations.settings.game

import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.PreferenceParams.Types.TYPE_IT_CASE_RECOGNITION
import com.syladex.core.languages.LanguageType
import app.util2.Logger

class GameCaseRecognition(
    private val _preferenceParam: PreferenceParams,
    private val _log: Logger,
) {
    private var _loaded = false
    private var _map: MutableMap<Int, Boolean> = mutableMapOf<Int, Boolean>()
    private val _defaultEmptyStringSet = mutableSetOf<String>()


    private fun load() {
        if (_loaded) return
        _loaded = true
        _map.clear()

        // Entries that do not split into exactly two parts are skipped silently, and entries with
        // non-numeric parts are logged and skipped. Any non-zero flag counts as true, so "3|2"
        // stores 3 → true.
        val languageCaseRecognitionSet = _preferenceParam.getParam(TYPE_IT_CASE_RECOGNITION, _defaultEmptyStringSet)
        languageCaseRecognitionSet.forEach {
            val data = it.split("|")
            if (data.size == 2) {
                try {
                    val langId = data[0].toInt()
                    val caseRecognition = data[1].toInt()
                    _map[langId] = caseRecognition != 0
                } catch (e: java.lang.Exception) {
                    _log.error("GameCaseRecognition::load", e)
                }
            }
        }
    }

    private fun save() {
        load()
        val set = mutableSetOf<String>()
        _map.keys.forEach {
            set.add("%d|%d".format(it, if(_map.get(it)!!) 1 else 0))
        }
        _preferenceParam.setParam(TYPE_IT_CASE_RECOGNITION, set)
    }

    fun get(languageId: Int): Boolean {
        load()
        // Languages with no stored entry default to true only for LanguageType.GER.
        return _map.get(languageId)
            ?: (languageId == LanguageType.GER.id)
    }

    /**
     * Passing null deletes the stored entry, so get falls back to its default. load runs before
     * the edit because save calls load, and a first load there would clear the map and drop the
     * change.
     */
    fun set(languageId: Int, caseRecognitionValue: Boolean?) {
        load()
        if (caseRecognitionValue == null) {
            _map.remove(languageId)
        } else {
            _map[languageId] = caseRecognitionValue
        }
        save()
    }
}

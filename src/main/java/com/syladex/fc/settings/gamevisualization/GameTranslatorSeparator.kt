/*
 * Holds the set of separator strings used for translations. It is loaded once from a string-set
 * preference whose default is built by U_2.f from the comma and semicolon strings. set replaces
 * the whole set and saves it immediately.
 */
package com.syladex.fc.settings.gamevisualization

import app.util2.Logger as c_2
import com.syladex.fc.preferences.PreferenceParams

import q3.U_2

class GameTranslatorSeparator(private val _preferenceParam: PreferenceParams, private val _log: c_2) {
    private var _loaded: Boolean
    private val _map: MutableSet<String>
    private val _defaultSeparatorsSet: Set<String>
    private fun load() {
        if (!_loaded) {
            _loaded = true
            _map.clear()
            val separators = _preferenceParam.getParam(
                PreferenceParams.Types.TRANSLATION_SEPARATORS,
                _defaultSeparatorsSet
            )
            _map.addAll(separators)
        }
    }

    private fun save() {
        load()
        _preferenceParam.setParam(PreferenceParams.Types.TRANSLATION_SEPARATORS, _map)
    }

    fun get(): Set<String> {
        load()
        // Returns the internal set itself, so a reference kept by a caller reflects later set
        // calls.
        return _map
    }

    fun set(separators: Set<String>) {
        load()
        // The set is cleared before adding, so an empty argument saves an empty set.
        _map.clear()
        _map.addAll(separators)
        save()
    }

    init {
        _loaded = false
        _map = LinkedHashSet()
        _defaultSeparatorsSet = U_2.f(
            *arrayOf(
                ",",
                ";"
            )
        )
    }
}

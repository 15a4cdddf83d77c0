/*
 * Keeps the translation separators in a cache that is filled from preferences on first use, with
 * "," and ";" as the fallback set. Each set call replaces the whole cache and writes it back at
 * once. get hands out the cache object itself, so a later set also changes a set that a caller
 * already holds.
 */
package com.syladex.fc.infrastructure.configurations.settings.game

import com.syladex.fc.infrastructure.preferences.PreferenceParams
import app.util2.Logger

class GameTranslatorSeparator(private val _preferenceParam: PreferenceParams,
                              private val _log: Logger
){
    private var _loaded = false
    private var _map: MutableSet<String> = mutableSetOf()
    private val _defaultSeparatorsSet = setOf(",", ";")

    private fun load(){
        if (!_loaded){
            _loaded = true
            _map.clear()

            _preferenceParam.getParam(PreferenceParams.Types.TRANSLATION_SEPARATORS, _defaultSeparatorsSet).let {
                _map.addAll(it!!)
            }
        }
    }

    private fun save(){
        load()
        _preferenceParam.setParam(PreferenceParams.Types.TRANSLATION_SEPARATORS, _map)
    }

    fun get(): Set<String>{
        load()
        return _map
    }

    fun set(separators:Set<String>){
        load()
        _map.clear()
        _map.addAll(separators)
        save()
    }
}

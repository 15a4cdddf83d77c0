/*
 * Stores one boolean per GameTypeMode, cached from a string-set preference of "modeId|value"
 * entries and written back in full on each set. Modes with no entry read as true. The first set on
 * an empty cache gives every mode the same value.
 */
package com.syladex.fc.infrastructure.configurations.settings.game

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import app.util2.Logger
import app.util2.isNotEmptyCollection

class GamePairItImageNativeSide(
    private val _preferenceParam: PreferenceParams,
    private val _log: Logger,
) {

    private var _loaded = false
    /**
     * Fallback returned by get for any mode with no stored entry.
     */
    private val DEFAULT_PAIR_IT_IMAGE_NATIVE_SIDE: Boolean = true
    private var _map: MutableMap<GameTypeMode, Boolean> = mutableMapOf<GameTypeMode, Boolean>()

    private val _defaultEmptyStringSet = mutableSetOf<String>()

    private fun load() {
        if (_loaded) return
        _loaded = true
        // The preference is parsed only when it exists and is non-empty. Otherwise the cache stays
        // empty and every mode reads the default.
        if (this._preferenceParam.isParam(PreferenceParams.Types.PAIR_IT_IMAGE_NATIVE_SIDES)) {
            val imageNativeSet = _preferenceParam.getParam(
                PreferenceParams.Types.PAIR_IT_IMAGE_NATIVE_SIDES,
                _defaultEmptyStringSet
            )
            if (imageNativeSet.isNotEmptyCollection()) {
                imageNativeSet.forEach {
                    val data = it.split("|")
                    if (data.size == 2) {
                        try {
                            val gameTypeMode = GameTypeMode.getTypeById(data[0].toInt())!!
                            // Only the value 1 means true, so "2|0" and "2|5" both store false. An
                            // unknown mode id fails the !!, and that entry is logged and skipped.
                            val imageNativeSide = data[1].toInt() == 1
                            _map[gameTypeMode] = imageNativeSide
                        } catch (e: java.lang.Exception) {
                            _log.error("GamePairItImageNativeSide::load", e)
                        }
                    }
                }
            }
        }
    }

    private fun save() {
        this.load()
        val set = mutableSetOf<String>()
        GameTypeMode.values().forEach { gameTypeMode ->
            if (this._map.contains(gameTypeMode)) {
                set.add("%d|%d".format(gameTypeMode.id, if (this._map.get(gameTypeMode)!!) 1 else 0 ))
            }
        }
        _preferenceParam.setParam(PreferenceParams.Types.PAIR_IT_IMAGE_NATIVE_SIDES, set)
    }

    fun get(gameTypeMode: GameTypeMode): Boolean {
        load()
        return _map.get(gameTypeMode) ?: DEFAULT_PAIR_IT_IMAGE_NATIVE_SIDE
    }

    fun set(gameTypeMode: GameTypeMode, nativeSide: Boolean) {
        load()
        _map[gameTypeMode] = nativeSide
        // Modes not yet stored take the same value, so the first set on an empty cache fixes every
        // mode at once. After that, only the named mode changes.
        GameTypeMode.values().forEach {
            if (!_map.contains(it)) {
                _map[it] = nativeSide
            }
        }
        save()
    }
}

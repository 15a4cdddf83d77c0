/*
 * Records, for each game type mode, whether the pair-it image goes on the native side, persisted
 * as a string-set preference of "modeId|flag" entries. The first get or set loads the preference
 * once. get returns true for any mode with no entry. Setting one mode also gives the same choice
 * to every mode that has no value yet, and then the whole map is written back.
 */
package com.syladex.fc.settings.gamevisualization

import U2.b_2
import app.util2.Logger as c_2
import U4.l_2

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.preferences.PreferenceParams

class GamePairItImageNativeSide(private val _preferenceParam: PreferenceParams, private val _log: c_2) {
    private var _loaded: Boolean
    private val DEFAULT_PAIR_IT_IMAGE_NATIVE_SIDE: Boolean
    private val _map: MutableMap<GameTypeMode, Boolean>
    private val _defaultEmptyStringSet: MutableSet<String>
    private fun load() {
        if (!_loaded) {
            _loaded = true
            // When the preference key does not exist yet, nothing is read and every mode reads as
            // the default.
            if (_preferenceParam.isParam(PreferenceParams.Types.PAIR_IT_IMAGE_NATIVE_SIDES)) {
                val param = _preferenceParam.getParam(
                    PreferenceParams.Types.PAIR_IT_IMAGE_NATIVE_SIDES,
                    _defaultEmptyStringSet
                )
                // If the b_2.a.n0 check on the loaded set fails, loading stops with the map empty.
                // _loaded is already true, so the load is not retried.
                if (!b_2.a.n0(param)) return
                for (s in param) {
                    // gameTypeMode|nativeSide
                    val arr = l_2("\\|").e(s, 0)
                    if (arr.size == 2) {
                        try {
                            val gameType = GameTypeMode.getTypeById(arr[0].toInt())!!
                            // Only the value 1 means native side; 0 or any other number stores
                            // false.
                            val isNativeSide = if (arr[1].toInt() == 1) true else false
                            _map[gameType] = isNativeSide
                        } catch (ex: Exception) {
                            _log.error("GamePairItImageNativeSide::load", ex)
                        }
                    }
                }
            }
        }
    }

    private fun save() {
        load()
        val pairItImageNativeSideStringList: MutableSet<String> = LinkedHashSet()
        // Entries are written in GameTypeMode.values() order, and only for modes that have a
        // value.
        for (gameTypeMode in GameTypeMode.values()) {
            if (_map.containsKey(gameTypeMode)) {
                val s = String.format(
                    "%d|%d", gameTypeMode.id,
                    if (_map[gameTypeMode] == true) 1 else 0
                )
                pairItImageNativeSideStringList.add(s)
            }
        }
        _preferenceParam.setParam(
            PreferenceParams.Types.PAIR_IT_IMAGE_NATIVE_SIDES,
            pairItImageNativeSideStringList
        )
    }

    operator fun get(gameTypeMode: GameTypeMode): Boolean {
        load()
        val isNativeSide = _map[gameTypeMode]
        if (isNativeSide != null) {
            return isNativeSide
        }
        return DEFAULT_PAIR_IT_IMAGE_NATIVE_SIDE
    }

    operator fun set(gameTypeMode: GameTypeMode, nativeSide: Boolean) {
        load()
        _map[gameTypeMode] = nativeSide
        // Example: with nothing stored, set(GAME, false) gives every mode false, because all were
        // unset. A later set of another mode changes only that mode.
        for (typeTmp in GameTypeMode.values()) {
            if (!_map.containsKey(typeTmp)) {
                _map[typeTmp] = nativeSide
            }
        }
        save()
    }

    init {
        _loaded = false
        DEFAULT_PAIR_IT_IMAGE_NATIVE_SIDE = true
        _map = LinkedHashMap()
        _defaultEmptyStringSet = LinkedHashSet()
    }
}

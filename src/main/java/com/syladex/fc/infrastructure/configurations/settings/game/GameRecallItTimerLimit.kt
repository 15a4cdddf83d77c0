/*
 * Keeps a timer limit per GameTypeMode, cached from a string-set preference of "modeId|limit"
 * entries and saved in full after each accepted set. When only the single-integer
 * GAME_RECALL_IT_TIMER_LIMIT key exists, load seeds every mode from that value instead. Modes
 * without a value read as DEFAULT_TIMER_LIMIT_IN_SECONDS.
 */
package com.syladex.fc.infrastructure.configurations.settings.game

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import app.util2.Logger

class GameRecallItTimerLimit(
    private val _preferenceParam: PreferenceParams,
    private val _log: Logger,
) {
    private var _loaded: Boolean = false
    private val DEFAULT_TIMER_LIMIT_IN_SECONDS: Int = 10

    private var _map: MutableMap<GameTypeMode, Int> = mutableMapOf()

    private val _defaultEmptyStringSet = mutableSetOf<String>()


    private fun load() {
        if (_loaded) return
        _loaded = true
        _map.clear()
        // The set key takes priority, and the single integer is read only when the set key is
        // absent. Seeded values are not written back until the next accepted set call.
        if (!this._preferenceParam.isParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT_SET)
            && this._preferenceParam.isParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT)
        ) {
            setOnly(
                GameTypeMode.GAME,
                _preferenceParam.getParam(
                    PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT,
                    DEFAULT_TIMER_LIMIT_IN_SECONDS
                )!!
            )
        } else if (this._preferenceParam.isParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT_SET)) {
            val set = _preferenceParam.getParam(
                PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT_SET,
                _defaultEmptyStringSet
            )
            set.forEach {
                val data = it.split("|")
                if (data.size == 2) {
                    try {
                        val gameTypeMode = GameTypeMode.getTypeById(data[0].toInt())!!
                        val limit = data[1].toInt()
                        _map[gameTypeMode] = limit
                    } catch (e: java.lang.Exception) {
                        _log.error("GameRecallItTimerLimit::loadGameRecallItTimerLimit", e)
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
                // Entries are written in GameTypeMode.values() order, and modes without a stored
                // limit are left out.
                set.add("%d|%d".format(gameTypeMode.id, this._map.get(gameTypeMode)))
            }
        }
        _preferenceParam.setParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT_SET, set)
    }

    /**
     * Negative limits are ignored. A valid limit is stored for the given mode and copied to every
     * mode with no value, so on an empty cache setOnly(GAME, 15) gives every mode 15. It does not
     * call load itself.
     */
    private fun setOnly(gameTypeMode: GameTypeMode, limit: Int) {
        if (limit >= 0) {
            _map[gameTypeMode] = limit
            GameTypeMode.values().forEach { mode ->
                if (!_map.contains(mode)) {
                    _map[mode] = limit
                }
            }
        }
    }

    fun get(gameTypeMode: GameTypeMode): Int {
        load()
        return _map.get(gameTypeMode) ?: DEFAULT_TIMER_LIMIT_IN_SECONDS
    }

    /**
     * load must run before setOnly because save calls load, and a first load there would clear the
     * map and lose the new limit.
     */
    fun set(gameTypeMode: GameTypeMode, limit: Int) {
        if (limit >= 0) {
            load()
            setOnly(gameTypeMode, limit)
            save()
        }
    }
}

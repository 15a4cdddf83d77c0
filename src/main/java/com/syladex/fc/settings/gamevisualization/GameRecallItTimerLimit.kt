/*
 * Holds a recall-it timer limit in seconds for each mode, saved as a string-set preference of
 * "modeId|seconds" entries. The first access loads that set. When the set was never written, it
 * instead moves a single older integer preference into the map through setOnly. Modes without a
 * value read as 10 seconds. Each set stores the new limit, gives it to modes that have none yet,
 * and rewrites the whole set preference.
 */
package com.syladex.fc.settings.gamevisualization

import app.util2.Logger as c_2
import U4.l_2

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.preferences.PreferenceParams

class GameRecallItTimerLimit(private val _preferenceParam: PreferenceParams, private val _log: c_2) {
    private var _loaded: Boolean
    private val DEFAULT_TIMER_LIMIT_IN_SECONDS: Int
    private val _map: MutableMap<GameTypeMode, Int>
    private val _defaultEmptyStringSet: MutableSet<String>
    private fun load() {
        if (!_loaded) {
            _loaded = true
            _map.clear()
            // The fallback path fills the map only in memory. The set preference is first written
            // on the next set call.
            if (!_preferenceParam.isParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT_SET)) {
                // fall back to the single stored limit, applied to all modes
                if (_preferenceParam.isParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT)) {
                    val timerLimit =
                        _preferenceParam.getParam(
                            PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT,
                            DEFAULT_TIMER_LIMIT_IN_SECONDS
                        )
                    // The map was just cleared, so setOnly puts this one limit on GAME and on
                    // every other mode. A negative stored limit is ignored, and then all modes
                    // read the default.
                    setOnly(GameTypeMode.GAME, timerLimit)
                }
                return
            }
            val timerLimitSet = _preferenceParam.getParam(
                PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT_SET,
                _defaultEmptyStringSet
            )
            for (s in timerLimitSet) {
                // gameTypeMode|seconds
                val arr = l_2("\\|").e(s, 0)
                if (arr.size == 2) {
                    try {
                        // An unknown mode id makes the !! throw. The exception is caught and
                        // logged, so that entry is skipped.
                        val gameTypeMode = GameTypeMode.getTypeById(arr[0].toInt())!!
                        val timer = arr[1].toInt()
                        _map[gameTypeMode] = timer
                    } catch (ex: Exception) {
                        _log.error("GameRecallItTimerLimit::loadGameRecallItTimerLimit", ex)
                    }
                }
            }
        }
    }

    private fun save() {
        load()
        val timerLimitSet: MutableSet<String> = LinkedHashSet()
        for (gameTypeMode in GameTypeMode.values()) {
            if (_map.containsKey(gameTypeMode)) {
                val s = String.format("%d|%d", gameTypeMode.id, _map[gameTypeMode])
                timerLimitSet.add(s)
            }
        }
        _preferenceParam.setParam(
            PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT_SET,
            timerLimitSet
        )
    }

    private fun setOnly(gameTypeMode: GameTypeMode, timerLimit: Int) {
        // Negative limits are rejected here as well as in set, because load calls this method
        // directly.
        if (timerLimit < 0) return
        _map[gameTypeMode] = timerLimit
        // Example: with map {GAME: 20}, setOnly on another mode with 5 stores 5 for that mode and
        // for each unset mode, while GAME keeps 20.
        for (gameTypeModeTmp in GameTypeMode.values()) {
            if (!_map.containsKey(gameTypeModeTmp)) {
                _map[gameTypeModeTmp] = timerLimit
            }
        }
    }

    operator fun get(gameTypeMode: GameTypeMode): Int {
        load()
        val timerLimit = _map[gameTypeMode]
        return timerLimit ?: DEFAULT_TIMER_LIMIT_IN_SECONDS
    }

    operator fun set(gameTypeMode: GameTypeMode, limit: Int) {
        // The check comes before load, so a negative value neither loads nor saves anything.
        if (limit < 0) return
        load()
        setOnly(gameTypeMode, limit)
        save()
    }

    init {
        _loaded = false
        DEFAULT_TIMER_LIMIT_IN_SECONDS = 10
        _map = LinkedHashMap()
        _defaultEmptyStringSet = LinkedHashSet()
    }
}

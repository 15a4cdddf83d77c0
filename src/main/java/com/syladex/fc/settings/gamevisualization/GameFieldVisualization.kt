/*
 * Stores, for each game type mode, a map from game type to field visualization type, persisted as
 * one string-set preference. Every mode gets its own empty map at construction, so _map always has
 * a key for each GameTypeMode value and get can unwrap it. The first access loads entries in two
 * layouts: two-part entries belong to GAME, and three-part entries name their own mode. set
 * replaces one mode's map, copies its values into other modes that lack them, then writes every
 * mode back in the three-part layout.
 */
package com.syladex.fc.settings.gamevisualization

import app.util2.Logger as c_2
import U4.l_2

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.statistic.sqlite.GameType

class GameFieldVisualization(private val _preferenceParam: PreferenceParams, private val _log: c_2) {
    private var _loaded: Boolean
    private val _map: MutableMap<GameTypeMode, MutableMap<GameType, FieldVisualizationType>>
    private val _defaultEmptyStringSet: MutableSet<String>
    /**
     * Loads once. The inner maps are cleared rather than replaced, so the per-mode keys created in
     * init survive.
     */
    private fun load() {
        if (!_loaded) {
            _loaded = true
            for (fieldVisualizationMap in _map.values) {
                fieldVisualizationMap.clear()
            }
            val fieldVisualization = _preferenceParam.getParam(
                PreferenceParams.Types.FIELD_VISUALIZATION,
                _defaultEmptyStringSet
            )
            for (s in fieldVisualization) {
                val arr = l_2("\\|").e(s, 0)
                // Two-part entries carry no mode and are filed under GAME. After the next save
                // they are written back with GAME's id in front.
                if (arr.size == 2) { // gameType|visualization
                    try {
                        val gameTypeInt = arr[0].toInt()
                        val fieldVisualizationInt = arr[1].toInt()
                        val gameType = GameType.getTypeById(gameTypeInt)
                        val fieldVisualizationType = FieldVisualizationType.getById(fieldVisualizationInt)
                        _map[GameTypeMode.GAME]?.put(gameType, fieldVisualizationType)
                    } catch (ex: Exception) {
                        _log.error("GameFieldVisualization::loadFieldVisualization 1", ex)
                    }
                }
                // A three-part entry "m|t|v" goes into the map for mode m. If _map has no map for
                // the mode that was looked up, the safe call skips the entry.
                if (arr.size == 3) { // gameTypeMode|gameType|visualization
                    try {
                        val gameTypeModeInt = arr[0].toInt()
                        val gameTypeInt = arr[1].toInt()
                        val fieldVisualizationInt = arr[2].toInt()
                        val gameTypeMode = GameTypeMode.getTypeById(gameTypeModeInt)
                        val gameType = GameType.getTypeById(gameTypeInt)
                        val fieldVisualizationType = FieldVisualizationType.getById(fieldVisualizationInt)
                        _map[gameTypeMode]?.put(gameType, fieldVisualizationType)
                    } catch (ex: Exception) {
                        _log.error("GameFieldVisualization::loadFieldVisualization 2", ex)
                    }
                }
            }
        }
    }

    private fun save() {
        load()
        val fieldVisualization: MutableSet<String> = LinkedHashSet()
        for (gameTypeMode in _map.keys) {
            val fieldVisualizationMap = _map[gameTypeMode]
            // These unwraps rely on init having created a map for every mode, and on load and set
            // storing only non-null visualization values.
            for (gameType in fieldVisualizationMap!!.keys) {
                val fieldVisualizationType = fieldVisualizationMap[gameType]
                val str = String.format(
                    "%d|%d|%d",
                    gameTypeMode.id, gameType.id, fieldVisualizationType!!.id
                )
                fieldVisualization.add(str)
            }
        }
        _preferenceParam.setParam(
            PreferenceParams.Types.FIELD_VISUALIZATION,
            fieldVisualization
        )
    }

    operator fun get(gameTypeMode: GameTypeMode): Map<GameType, FieldVisualizationType> {
        load()
        // Returns the live inner map, not a copy, so a later set for the same mode changes what an
        // earlier caller holds.
        return _map[gameTypeMode]!!
    }

    operator fun set(
        gameTypeMode: GameTypeMode,
        visualization: Map<GameType, FieldVisualizationType>
    ) {
        load()
        val gameTypeMap = _map[gameTypeMode]
        if (gameTypeMap != null) {
            // The mode's old entries are dropped first, so any game type missing from
            // visualization becomes unset for this mode.
            gameTypeMap.clear()
            gameTypeMap.putAll(visualization)
            for (gameType in gameTypeMap.keys) {
                val fieldVisualizationType = gameTypeMap[gameType]
                if (fieldVisualizationType != null) {
                    // Example: setting mode A to {t1: v} also gives every other mode t1: v if it
                    // had no t1. A mode that already had its own t1 keeps it.
                    for (gameTypeModeTmp in _map.keys) {
                        if (gameTypeModeTmp !== gameTypeMode) {
                            val gameTypeMapTmp = _map[gameTypeModeTmp]
                            if (!gameTypeMapTmp!!.containsKey(gameType)) { // add from another map only if it isn't set
                                gameTypeMapTmp[gameType] = fieldVisualizationType
                            }
                        }
                    }
                }
            }
        }
        save()
    }

    init {
        _loaded = false
        _map = LinkedHashMap()
        _defaultEmptyStringSet = LinkedHashSet()
        for (mode in GameTypeMode.values()) {
            _map[mode] = LinkedHashMap()
        }
    }
}

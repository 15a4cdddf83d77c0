/*
 * Holds, for each GameTypeMode, a map from GameType to FieldVisualizationType, cached from one
 * string-set preference and rewritten in full by save after every set. load runs once per instance
 * and accepts two entry shapes, while save always writes the three-part shape
 * "modeId|gameTypeId|visualizationId". Setting one mode also copies its values into other modes
 * that have nothing stored for that game type.
 */
package com.syladex.fc.infrastructure.configurations.settings.game

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.PreferenceParams.Types.FIELD_VISUALIZATION
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.statistic.sqlite.GameType
import app.util2.Logger

class GameFieldVisualization(
    private val _preferenceParam: PreferenceParams,
    private val _log: Logger,
) {
    private var _loaded: Boolean = false
    private var _map: MutableMap<GameTypeMode, MutableMap<GameType, FieldVisualizationType>> =
        mutableMapOf<GameTypeMode, MutableMap<GameType, FieldVisualizationType>>()

    private val _defaultEmptyStringSet = mutableSetOf<String>()

    /**
     * Every mode gets its inner map here, and load only clears those maps instead of replacing
     * them, which keeps the non-null assertions in get and save valid.
     */
    init {
        GameTypeMode.values().forEach {
            _map[it] = mutableMapOf()
        }
    }

    private fun load() {
        if (_loaded) return
        _loaded = true

        _map.values.forEach { it.clear() }
        val fieldVisualizationSet = _preferenceParam.getParam(FIELD_VISUALIZATION, _defaultEmptyStringSet)
        fieldVisualizationSet.forEach {
            val data = it.split("|")
            if (data.size == 2) {
                try {
                    // Two-part entries carry no mode and are filed under GameTypeMode.GAME; the
                    // next save rewrites them in three-part form.
                    val gameTypeMode = GameTypeMode.GAME
                    val gameType = GameType.getTypeById(data[0].toInt())
                    val fieldVisualizationType = FieldVisualizationType.getById(data[1].toInt())
                    _map[gameTypeMode]?.set(gameType, fieldVisualizationType)
                } catch (e: java.lang.Exception) {
                    _log.error("GameFieldVisualization::loadFieldVisualization 1", e)
                }
            }
            // Parse or lookup failures are logged for that entry only, and the rest of the set
            // still loads.
            if (data.size == 3) {
                try {
                    val gameTypeMode = GameTypeMode.getTypeById(data[0].toInt())
                    val gameType = GameType.getTypeById(data[1].toInt())
                    val fieldVisualizationType = FieldVisualizationType.getById(data[2].toInt())
                    _map[gameTypeMode]?.set(gameType, fieldVisualizationType)
                } catch (e: java.lang.Exception) {
                    _log.error("GameFieldVisualization::loadFieldVisualization 2", e)
                }
            }
        }
    }

    private fun save() {
        this.load()
        val set = mutableSetOf<String>()
        this._map.keys.forEach { gameTypeMode ->
            this._map.get(gameTypeMode)!!.let { gameTypeMap ->
                gameTypeMap.keys.forEach { gameType ->
                    gameTypeMap.get(gameType).let { fieldVisualizationType ->
                        set.add("%d|%d|%d".format(gameTypeMode.id, gameType.id, fieldVisualizationType!!.id))
                    }
                }
            }
        }
        _preferenceParam.setParam(FIELD_VISUALIZATION, set)
    }

    /**
     * Returns the cached inner map itself, not a copy, so a caller's reference reflects later
     * calls to set, which clears and refills that same map.
     */
    operator fun get(gameTypeMode: GameTypeMode): Map<GameType, FieldVisualizationType> {
        load()
        return _map.get(gameTypeMode)!!
    }

    operator fun set(gameTypeMode: GameTypeMode, visualization: Map<GameType, FieldVisualizationType>) {
        load()
        _map.get(gameTypeMode)?.let { gameModeMap ->
            gameModeMap.clear()
            gameModeMap.putAll(visualization)
            // Example: after set(GAME, {A→X}), another mode with no entry for A gets A→X, while a
            // mode already holding A→Y keeps Y. Only missing game types are filled, and choices
            // already stored in other modes are never overwritten.
            gameModeMap.keys.forEach { gameType ->
                gameModeMap[gameType]?.let { fieldVisualization ->
                    _map.keys.forEach { otherMode ->
                        if (otherMode != gameTypeMode) {
                            val otherModeVisualization = _map.get(otherMode)!!
                            if (!otherModeVisualization.containsKey(gameType)) {
                                otherModeVisualization[gameType] = fieldVisualization
                            }
                        }
                    }
                }
            }
        }
        save()
    }
}

/*
 * Tracks the current game session: the selected category, the game type, the
 * intermediate-repetition switch and the current record. The category id, game type and repetition
 * flag are persisted through WorkingPreferences, and each getter rereads them. The category object
 * is loaded lazily from the database by that id and then cached. currentLanguagePair derives from
 * the cached category and applies the direction from LanguagePreferencesSource on each read. init
 * subscribes to currentRecord, and close clears the disposables.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.data.sources.LanguagePreferencesSource
import com.syladex.fc.infrastructure.preferences.WorkingPreferences
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGameOption
import app.grammar.LanguagePair2 as LanguagePair
import kotlinx.coroutines.CoroutineScope

class GameModel(
    database: IEntireDataBase,
    languagePreferencesSource: LanguagePreferencesSource,
    workingPreferences: WorkingPreferences,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
) : BaseModel {

    private val _database = database

    private val _languagePreferencesSource = languagePreferencesSource
    private val _workingPreferences = workingPreferences
    private val _disposables = disposableFactory.create()
    private val _parentCoroutineScope = parentCoroutineScope

    val currentRecord: LiveProperty<IRecord?> = LiveProperty<IRecord?>(parentCoroutineScope, null)

    private var _initialized: Boolean = false

    /**
     * Defaults to true when the preference has never been written.
     */
    var intermediateRepetition: Boolean
        get() {
            return _workingPreferences.getParam(WorkingPreferences.Types.GAME_MODEL_INTERMEDIATE_REPETITION, true)
        }
        set(value) {
            _workingPreferences.setParam(WorkingPreferences.Types.GAME_MODEL_INTERMEDIATE_REPETITION, value)
        }

    /**
     * The value -1 means no category is selected. The getter overwrites the backing field from
     * preferences on every read, so the field itself never acts as a cache.
     */
    private var currentCategoryId: Int = -1
        get() {
            field = _workingPreferences.getParam(WorkingPreferences.Types.GAME_MODEL_CURRENT_CATEGORY_ID, -1)
            return field
        }
        set(value) {
            field = value
            _workingPreferences.setParam(WorkingPreferences.Types.GAME_MODEL_CURRENT_CATEGORY_ID, value)
        }

    /**
     * The cached object loads only when the cache is empty and the stored id is not -1. Once
     * cached, it is kept even if the stored id later changes through another path.
     */
    var currentCategory: IBase? = null
        get() {
            if (field == null && currentCategoryId != -1) {
                field = _database.getBaseById(currentCategoryId)
            }
            return field
        }
        set(value) {
            // Setting null stores -1, so a later read does not reload any category.
            currentCategoryId = value?.id ?: -1
            field = value
        }

    val currentLanguagePair: LanguagePair?
        get() {
            val category = currentCategory
            if (category === null) {
                return null
            }
            val languagePair = category.languagePair
            if (languagePair === null) {
                return null
            }
            // This sets reversed on the object the category returned, so every holder of that
            // object sees the direction from the latest read.
            val languageDirection = _languagePreferencesSource.getLanguageDirection()
            languagePair.reversed = languageDirection
            return languagePair
        }

    var currentGameType: GameType = GameType.NONE
        get() {
            // Falls back to GameType.NONE's id when nothing is stored, then maps the stored id
            // back through GameType.getTypeById.
            val gameType = GameType.getTypeById(_workingPreferences.getParam(WorkingPreferences.Types.GAME_MODEL_CURRENT_GAME_TYPE_ID, GameType.NONE.id))
            field = gameType
            return field
        }
        set(value) {
            field = value
            _workingPreferences.setParam(WorkingPreferences.Types.GAME_MODEL_CURRENT_GAME_TYPE_ID, value.id)
        }

    val gameOption: IGameOption
        get() = _database.getGameOption()

    override fun init() {
        if (!_initialized) {
            _initialized = true
            // Adds a no-op subscription on the parent scope once per init; a close followed by
            // init subscribes again.
            currentRecord.subscribe({ }, _parentCoroutineScope)
        }
    }

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }
}

/*
 * Holds the current category, game type and intermediate-repetition flag, persisting each through
 * WorkingPreferences, plus a currentRecord LiveProperty. Persisted getters re-read the preference
 * on every access, so the stored value wins over the backing field. The category object is looked
 * up lazily by its stored id in the entire database and then cached. init subscribes to
 * currentRecord only when not already initialized, and close clears the disposables.
 */
package com.syladex.fc.editing_dialog.models

import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.data_layer.sources.LanguagePreferencesSource
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.preferences.WorkingPreferences
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGameOption

import z2.LanguagePair

class GameModel(private val _databaseList: DataBaseList,
    private val _languagePreferencesSource: LanguagePreferencesSource,
    private val _workingPreferences: WorkingPreferences,
    disposableFactory: ClosableDisposablesFactory,
    private val _parentCoroutineScope: CoroutineScope
) : BaseModel {
    private val _disposables: ClosableDisposables = disposableFactory.create()

    private var _initialized = false

    val currentRecord = LiveProperty<IRecord>(_parentCoroutineScope, null)

    var intermediateRepetition:Boolean = true
        get() {
            // The backing field is overwritten from preferences on each read, so it only mirrors
            // the last read or write; the default is true when nothing is stored.
            field = _workingPreferences.getParam(WorkingPreferences.Types.GAME_MODEL_INTERMEDIATE_REPETITION, true)
            return  field
        }
        set(value) {
            field = value
            _workingPreferences.setParam(WorkingPreferences.Types.GAME_MODEL_INTERMEDIATE_REPETITION, value)
        }

    private var _currentCategoryId = -1
    /**
     * Accessor over the stored category id, where -1 means no category, both as the preference
     * default and as the value written for a null category.
     */
    private var _currentCategoryId_: Int
        get() {
            _currentCategoryId = _workingPreferences.getParam(WorkingPreferences.Types.GAME_MODEL_CURRENT_CATEGORY_ID, -1)
            return _currentCategoryId
        }
        set(value) {
            _currentCategoryId = value
            _workingPreferences.setParam(WorkingPreferences.Types.GAME_MODEL_CURRENT_CATEGORY_ID, value)
        }

    var currentCategory: IBase?  = null
        get() {
            // The lookup runs only when nothing is cached and a stored id exists; if
            // entireDataBase is null or getBaseById returns null, the field stays null and the
            // next read tries again.
            if ((field == null) && (_currentCategoryId_ != -1)) {
                field = _databaseList.entireDataBase?.getBaseById(_currentCategoryId_)
            }
            return field
        }
        set(value) {
            _currentCategoryId_ = value?.id ?: -1
            field = value
        }

    var currentGameType: GameType = GameType.NONE
        get() {
            field = GameType.getTypeById(_workingPreferences.getParam(WorkingPreferences.Types.GAME_MODEL_CURRENT_GAME_TYPE_ID, GameType.NONE.id))
            return field
        }
        set(value) {
            field = value
            _workingPreferences.setParam(WorkingPreferences.Types.GAME_MODEL_CURRENT_GAME_TYPE_ID, value.id)
        }

    fun getCurrentLanguagePair() : LanguagePair {
        // Both !! throw when no category is set or it has no languagePair, and apply sets the
        // direction on that pair object itself.
        return currentCategory!!.languagePair!!.apply {
            direction = _languagePreferencesSource.languageDirection
        }
    }

    fun getGameOption() : IGameOption {
        return _databaseList.entireDataBase!!.gameOption
    }

    override fun init() {
        if (!_initialized) {
            _initialized = true
            currentRecord.subscribe({
            },_parentCoroutineScope)
        }
    }

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }
}

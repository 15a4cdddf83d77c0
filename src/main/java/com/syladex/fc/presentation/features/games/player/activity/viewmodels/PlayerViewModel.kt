/*
 * Presents the player model to the UI. onInit subscribes to the model's record list and current
 * record index and relays each update through records and currentItem. setCategory stores the
 * category, direction and language pair on the model. start then reads the player-mode field
 * visualization settings and the font size modifiers for that pair, and emits them together
 * through startPlayer, so setCategory should run before start. onCreate and onDestroy map to the
 * base init and reset.
 */
package com.syladex.fc.presentation.features.games.player.activity.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.models.PlayerModel
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGameOption

import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2

import app.util2.Logger

import kotlinx.coroutines.CoroutineScope

class PlayerViewModel(playerModel: PlayerModel,
                      gameSettings: GameSettings,
                      log: Logger,
                      preferences: PreferenceParams,
                      parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    private var _options: IGameOption? = null
    private val _log = log
    private val _preferences  = preferences
    private val _gameSettings = gameSettings
    private val _model: PlayerModel = playerModel
    /**
     * Receives the model's current record index on each update, through the subscription set up in
     * onInit.
     */
    val currentItem = ExtendedActionState<Int>(scope)
    val records = ExtendedActionState<PlayerModel.RecordsInfo>(scope)

    /**
     * Starts as an empty modifier list; start emits this empty value if no language pair is set
     * when updateFontSizes runs.
     */
    private var _initialFontSize = FontSizeInformation()
    private var _fieldVisualization = mapOf<GameType, FieldVisualizationType>()
    data class FontSizeModifier(
        val language: LanguageType,
        val modifier: Int
    )
    data class FontSizeInformation(val modifier: List<FontSizeModifier> = listOf())
    data class StartInformation(
        val fontSize: FontSizeInformation,
        val fieldVisualization: Map<GameType, FieldVisualizationType>
    )

    val fontSizeUpdate = SignalProperty<FontSizeModifier>(scope)
    val updateFieldsVisualization = LiveProperty<Boolean>(scope, false)
    val startPlayer = SignalProperty<StartInformation>(scope)
    val stopPlayer = SimpleSignalProperty(scope)

    private fun onCurrentRecordUpdate(id: Int) {
        currentItem.act(id)
    }
    
    private fun onRecordsUpdated(recordsInfo: PlayerModel.RecordsInfo) {
        records.act(recordsInfo)
    }

    override fun onInit() {
        // Both subscriptions use the view model scope and are passed to add, registering them with
        // the base class.
        add(_model.records.subscribe({ recordsInfo -> onRecordsUpdated(recordsInfo) }, scope))
        add(_model.currentRecordIndex.subscribe({ onCurrentRecordUpdate(it) }, scope))
    }

    override fun onReset() = Unit
    
    private fun updateFontSizes() {
        // Does nothing when the model has no current language pair, which leaves the previous
        // _initialFontSize in place.
        _model.currentLanguagePair.value?.let { pair ->
            val language1 = LanguageType.fromId(pair.first.id)
            val language2 = LanguageType.fromId(pair.second.id)
            // Both pair ids must map through LanguageType.fromId; an unmapped id throws here.
            var fontSize = _preferences.getFontSizeModifier(language1!!)
            // The list order follows the pair: the first language, then the second.
            val fontSizeModifier1 = FontSizeModifier(language1, fontSize)
            fontSize = _preferences.getFontSizeModifier(language2!!)
            val fontSizeModifier2 = FontSizeModifier(language2, fontSize)
            _initialFontSize = FontSizeInformation(listOf(fontSizeModifier1, fontSizeModifier2))
        }
    }

    /**
     * Reads the model's value on each access instead of caching it.
     */
    val languageDirection get() = _model.currentLanguageDirection.value
    
    fun onCreate() = init()

    fun onDestroy() = reset()
    
    fun onUpdateFieldVisualization() {
        // Only ever sets true here; observers react to the value being assigned.
        updateFieldsVisualization.value = true
    }

    /**
     * Emits a single modifier for one language and leaves _initialFontSize unchanged, so the next
     * start reloads both values from preferences.
     */
    fun onUpdateFontSize(language: LanguageType, modifier: Int) {
        fontSizeUpdate.signal(FontSizeModifier(language, modifier))
    }

    fun setCategory(category: IBase, languageDirection: Boolean, options: IGameOption) {
        _model.currentCategory.value = category
        _model.currentLanguageDirection.value = languageDirection
        // The pair wrapped here is what updateFontSizes later resolves to LanguageType values.
        _model.currentLanguagePair.value = LanguagePair2(category.languagePair)
        _options = options
    }
    
    fun start() {
        // Settings are read again on every start, so changes made between starts take effect.
        _fieldVisualization = _gameSettings.fieldVisualization.get(GameTypeMode.PLAYER)
        updateFontSizes()
        startPlayer.signal(StartInformation(_initialFontSize, _fieldVisualization))
    }
    
    fun stop() {
        stopPlayer.signal()
    }
}

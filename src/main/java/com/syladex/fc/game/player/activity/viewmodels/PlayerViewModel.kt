/*
 * Holds the player screen's state between PlayerModel and the view. It copies the model's records
 * and current record index into action states, and emits signals to start or stop the player and
 * to change a font size. setCategory has to run before start, because start reads the language
 * pair that setCategory stores to build the font modifiers for each language from preferences.
 * start pairs those modifiers with the PLAYER field visualization from GameSettings. onCreate and
 * onDestroy map the screen lifecycle onto the base init and reset.
 */
package com.syladex.fc.game.player.activity.viewmodels

import app.util2.Logger
import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType
import com.syladex.fc.game.player.activity.models.PlayerModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGameOption

import z2.Language
import z2.LanguagePair

class PlayerViewModel(
    playerModel: PlayerModel,
    gameSettings: GameSettings,
    log: Logger,
    preferences: PreferenceParams,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    private val _log = log
    private val _preferences = preferences
    private val _gameSettings = gameSettings
    private val _model: PlayerModel = playerModel
    private var _options: IGameOption? = null

    /**
     * currentItem and records are fed only by the model subscriptions set up in onInit.
     */
    val currentItem = ExtendedActionState<Int>(_scope)
    val records = ExtendedActionState<PlayerModel.RecordsInfo>(_scope)
    private var _initialFontSize = FontSizeInformation()
    private var _fieldVisualization = mapOf<GameType, FieldVisualizationType>()


    val fontSizeUpdate = SignalProperty<FontSizeModifier>(_scope)
    val updateFieldsVisualization = LiveProperty<Boolean>(_scope, false)

    val startPlayer = SignalProperty<StartInformation>(_scope)
    val stopPlayer = SimpleSignalProperty(_scope)

    data class FontSizeModifier(val language: Language, val modifier: Int)
    data class FontSizeInformation(val modifier: List<FontSizeModifier> = listOf()){
    }
    data class StartInformation(val fontSize:FontSizeInformation, val fieldVisualization: Map<GameType, FieldVisualizationType>)

    private fun onCurrentRecordUpdate(value: Int) {
        currentItem.act(value)
    }

    private fun onRecordsUpdated(value: PlayerModel.RecordsInfo) {
        records.act(value)
    }

    /**
     * Builds one modifier for each language of the current pair, first and then second, each
     * looked up by id. If no pair is set, the previous value is kept. The !! throws if
     * Language.fromId finds no language for an id.
     */
    private fun updateFontSizes(){
        _model.currentLanguagePair.value?.also {
            val first = Language.fromId(it.firstLanguage.id)
            val second = Language.fromId(it.secondLanguage.id)
            _initialFontSize = FontSizeInformation(
                listOf(
                    FontSizeModifier(
                        first!!,
                        _preferences.getFontSizeModifier(first)
                    ),
                    FontSizeModifier(
                        second!!,
                        _preferences.getFontSizeModifier(second)
                    )
                )
            )
        }
    }

    override fun onInit() {
        // Each new records value and record index from the model is passed straight on to records
        // and currentItem.
        add(_model.records.subscribe({ onRecordsUpdated(it) }, _scope))
        add(_model.currentRecordIndex.subscribe({ onCurrentRecordUpdate(it) }, _scope))
    }

    override fun onReset() {
    }

    fun onCreate(){
        init()
    }

    fun onDestroy(){
        reset()
    }
    fun onUpdateFieldVisualization(){
        // This only ever sets the property to true; nothing in this class sets it back to false.
        updateFieldsVisualization.value = true
    }
    fun onUpdateFontSize(language: Language, modifier: Int){
        fontSizeUpdate.signal(FontSizeModifier(language, modifier))
    }
    /**
     * Writes the category, the direction and a LanguagePair built from the category's pair into
     * the model, where updateFontSizes later reads the pair.
     */
    fun setCategory(category: IBase, languageDirection: Boolean, options: IGameOption){
        _model.currentCategory.value = category
        _model.currentLanguageDirection.value = languageDirection
        _model.currentLanguagePair.value = LanguagePair(category.languagePair)
        _options = options
    }

    fun getLanguageDirection(): Boolean{
        return _model.currentLanguageDirection.value
    }
    /**
     * The font sizes are recomputed from the current pair before the start signal, so a category
     * change made between two starts is reflected in the second one.
     */
    fun start(){
        _fieldVisualization =  _gameSettings.fieldVisualization[GameTypeMode.PLAYER]
        updateFontSizes()
        startPlayer.signal(StartInformation(_initialFontSize, _fieldVisualization))
    }
    fun stop(){
        stopPlayer.signal()
    }

}

/*
 * Presents game options kept in two stores: the database model's settings (window size, enabled
 * games, random order) and GameSettings (typing, pronunciation, keyboard and screen options).
 * onInit copies the stored values into replayed properties, and each handler writes changes
 * straight back to its store. Window size and keyboard type go through menus: a press emits the
 * current value with the allowed choices, and the pick returns through onWindowSizeUpdate or
 * onKeyboardType.
 */
package com.syladex.fc.app_settings.viewmodels

import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.GameType

class GameSettingsViewModel(private val _databaseModel : DatabaseModel, private val _gameSettings: GameSettings, parentCoroutineScope: CoroutineScope) :
    ViewModel(parentCoroutineScope) {
    data class WindowSizeInformation(val currentValue : Int, val possibleValues : List<Int>)
    data class KeyboardTypeInformation(val currentKeyboard: KeyboardType, val possibleValues : List<KeyboardType>)

    val windowSize = ReplayedLiveProperty<Int>(_scope, 0)
    val showWindowSizeMenu = LiveProperty<WindowSizeInformation?>(_scope, null)
    val showKeyboardTypeMenu = LiveProperty<KeyboardTypeInformation?>(_scope, null)
    val recallIt = ReplayedLiveProperty<Boolean>(_scope, false)
    val typeIt = ReplayedLiveProperty<Boolean>(_scope, false)
    val selectWordRandomly = ReplayedLiveProperty<Boolean>(_scope, false)
    val typeItAskLearningLanguage = ReplayedLiveProperty<Boolean>(_scope, true)
    val sayWordAutomatically = ReplayedLiveProperty<Boolean>(_scope, true)
    val changedWordAfterPronunciation = ReplayedLiveProperty<Boolean>(_scope, false)
    val keyboardType = ReplayedLiveProperty<KeyboardType>(_scope, KeyboardType.ANDROID)
    val screenIsOnWhileLearning = ReplayedLiveProperty<Boolean>(_scope, false)

    /**
     * Values are read only here, when onCreate calls init, so the properties change later only
     * through the handlers that set them.
     */
    override fun onInit() {
        windowSize.setValue(_databaseModel.dbSettings.windowSize)
        recallIt.setValue(_databaseModel.dbSettings.getGameByType(GameType.CHECK_IT).enabled)
        typeIt.setValue(_databaseModel.dbSettings.getGameByType(GameType.TYPE_IT).enabled)
        selectWordRandomly.setValue(_databaseModel.dbSettings.randomWords)
        typeItAskLearningLanguage.setValue(_gameSettings.typeItAskLeaningLanguage)
        sayWordAutomatically.setValue(_gameSettings.sayWordAutomatically)
        changedWordAfterPronunciation.setValue(_gameSettings.changeWordAfterPronunciation)
        keyboardType.setValue(_gameSettings.gameKeyboard)
        screenIsOnWhileLearning.setValue(_gameSettings.screenIsOnWhileLearning)
    }

    override fun onReset() {}
    fun onCreate() {
        init()
    }
    fun onDestroy() {
        reset()
    }
    fun onStart() {}
    fun onStop() {}
    fun onWindowSizePressed() {
        showWindowSizeMenu.setValue(getWindowSizeInformation())
    }
    /**
     * The recall switch maps to GameType.CHECK_IT. Like the other switch handlers, this one writes
     * to storage only and leaves its property at the value loaded in onInit.
     */
    fun onRecallItChanged(newValue : Boolean) {
        _databaseModel.dbSettings.setGameEnabled(GameType.CHECK_IT, newValue)
    }

    fun onTypeItChanged(newValue : Boolean) {
        _databaseModel.dbSettings.setGameEnabled(GameType.TYPE_IT, newValue)
    }

    fun onSelectWordRandomly(newValue : Boolean) {
        _databaseModel.dbSettings.randomWords = newValue
    }

    fun onTypeItAskLearningLanguage(newValue : Boolean) {
        _gameSettings.typeItAskLeaningLanguage = newValue
    }

    fun onSayWordAutomatically(newValue : Boolean) {
        _gameSettings.sayWordAutomatically = newValue
    }

    fun onChangedWordAfterPronunciation(newValue : Boolean) {
        _gameSettings.changeWordAfterPronunciation = newValue
    }

    fun onKeyboardTypePressed() {
        // Emits the current keyboard along with every KeyboardType constant, in declaration order,
        // as the menu choices.
        showKeyboardTypeMenu.value = getKeyboardTypeInformation()
    }

    fun onKeyboardType(newValue : KeyboardType) {
        _gameSettings.gameKeyboard = newValue
        // Unlike the switch handlers, this menu choice also updates its property, so observers of
        // keyboardType receive the new value.
        keyboardType.value = newValue
    }

    fun onScreenIsOnWhileLearning(newValue : Boolean) {
        _gameSettings.screenIsOnWhileLearning = newValue
    }

    fun onWindowSizeUpdate(newWindowSize : Int) {
        // Stores the size and republishes it. For example, picking 15 sets both the database
        // setting and windowSize to 15.
        _databaseModel.dbSettings.windowSize = newWindowSize
        windowSize.value = newWindowSize
    }

    private fun getWindowSizeInformation() : WindowSizeInformation {
        // The menu always offers these four sizes. The stored current value is passed as is, even
        // if it is not one of them.
        val possibleValues = listOf(5, 10, 15, 20)
        return WindowSizeInformation(_databaseModel.dbSettings.windowSize, possibleValues)
    }

    private fun getKeyboardTypeInformation() : KeyboardTypeInformation {
        return KeyboardTypeInformation(_gameSettings.gameKeyboard, KeyboardType.values().toList())
    }
}

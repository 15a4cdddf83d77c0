/*
 * Backs the game settings screen by copying stored settings into live properties for the view and
 * writing the user's changes back to storage. onCreate calls init and onDestroy calls reset, while
 * onInit fills every property from the database settings and the game settings. Window size and
 * keyboard type work in two steps: a press publishes a menu description holding the current and
 * possible values, and the chosen value is then saved and pushed to its property. The boolean
 * toggles only write to storage, so their properties keep the old value until the next onInit.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.statistic.sqlite.GameType
import kotlinx.coroutines.CoroutineScope

class GameSettingsViewModel(
    private val _databaseModel: DatabaseModel,
    private val _gameSettings: GameSettings,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    /**
     * Starts at 0 until onInit loads the stored size.
     */
    val windowSize: ReplayedLiveProperty<Int> = ReplayedLiveProperty(scope, 0)
    /**
     * Null means there is no menu to show; a non-null value asks the view to open the window-size
     * menu.
     */
    val showWindowSizeMenu: LiveProperty<WindowSizeInformation?> = LiveProperty(scope, null)
    val showKeyboardTypeMenu: LiveProperty<KeyboardTypeInformation?> = LiveProperty(scope, null)

    val recallIt: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)
    val typeIt: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)
    val selectWordRandomly: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)
    val typeItAskLearningLanguage: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, true)
    val sayWordAutomatically: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, true)
    val changedWordAfterPronunciation: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)
    val keyboardType: ReplayedLiveProperty<KeyboardType> = ReplayedLiveProperty(scope, KeyboardType.ANDROID)
    val screenIsOnWhileLearning: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        // nothing to do
    }

    fun onStop() {
        // nothing to do
    }

    override fun onInit() {
        windowSize.value = _databaseModel.dbSettings.windowSize
        // Recall It maps to the CHECK_IT game type, and its enabled flag is read from the database
        // settings.
        recallIt.value = _databaseModel.dbSettings.getGameByType(GameType.CHECK_IT).enabled
        typeIt.value = _databaseModel.dbSettings.getGameByType(GameType.TYPE_IT).enabled
        selectWordRandomly.value = _databaseModel.dbSettings.randomWords
        typeItAskLearningLanguage.value = _gameSettings.typeItAskLeaningLanguage
        sayWordAutomatically.value = _gameSettings.sayWordAutomatically

        changedWordAfterPronunciation.value = _gameSettings.changeWordAfterPronunciation
        keyboardType.value = _gameSettings.gameKeyboard
        screenIsOnWhileLearning.value = _gameSettings.screenIsOnWhileLearning
    }

    override fun onReset() {
        // nothing to do
    }

    private fun getWindowSizeInformation(): WindowSizeInformation {
        // These are fixed choices, while the current value is read fresh from storage, so it may
        // fall outside this list.
        val possibleValues: List<Int> = listOf(5, 10, 15, 20)

        return WindowSizeInformation(
            currentValue = _databaseModel.dbSettings.windowSize,
            possibleValues = possibleValues,
        )
    }

    fun onWindowSizePressed() {
        showWindowSizeMenu.value = getWindowSizeInformation()
    }

    fun onWindowSizeUpdate(newWindowSize: Int) {
        // Storage is written before the property, so a failing write leaves the property
        // unchanged.
        _databaseModel.dbSettings.windowSize = newWindowSize
        windowSize.value = newWindowSize
    }

    fun onRecallItChanged(newValue: Boolean) {
        // Only storage changes here; recallIt is not updated and is refreshed on the next onInit.
        _databaseModel.dbSettings.setGameEnabled(GameType.CHECK_IT, newValue)
    }

    fun onTypeItChanged(newValue: Boolean) {
        _databaseModel.dbSettings.setGameEnabled(GameType.TYPE_IT, newValue)
    }

    fun onSelectWordRandomly(newValue: Boolean) {
        _databaseModel.dbSettings.randomWords = newValue
    }

    fun onTypeItAskLearningLanguage(newValue: Boolean) {
        _gameSettings.typeItAskLeaningLanguage = newValue
    }

    fun onSayWordAutomatically(newValue: Boolean) {
        _gameSettings.sayWordAutomatically = newValue
    }

    fun onChangedWordAfterPronunciation(newValue: Boolean) {
        _gameSettings.changeWordAfterPronunciation = newValue
    }

    /**
     * Offers every KeyboardType constant in declaration order, with the stored keyboard as the
     * current one.
     */
    private fun getKeyboardTypeInformation(): KeyboardTypeInformation = KeyboardTypeInformation(
        _gameSettings.gameKeyboard,
        KeyboardType.values().toList()
    )

    fun onKeyboardTypePressed() {
        showKeyboardTypeMenu.value = getKeyboardTypeInformation()
    }

    fun onKeyboardType(newValue: KeyboardType) {
        _gameSettings.gameKeyboard = newValue
        keyboardType.value = newValue
    }

    fun onScreenIsOnWhileLearning(newValue: Boolean) {
        _gameSettings.screenIsOnWhileLearning = newValue
    }

    /**
     * Payload for the window-size menu: the stored size and the selectable sizes.
     */
    data class WindowSizeInformation(
        val currentValue: Int,
        val possibleValues: List<Int>,
    )

    /**
     * Payload for the keyboard menu: the stored keyboard and every option.
     */
    data class KeyboardTypeInformation(
        val currentKeyboard: KeyboardType,
        val possibleValues: List<KeyboardType>,
    )
}

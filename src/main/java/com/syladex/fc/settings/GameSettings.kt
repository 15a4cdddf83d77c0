/*
 * Collects the game-related preferences behind one object. The grouped sub-settings are built
 * eagerly at construction, and all share the same PreferenceParams and logger. The scalar
 * properties read from and write to the preference store on every access. The companion's instance
 * reaches the application-wide object through MainApplication.
 */
package com.syladex.fc.settings

import app.util2.Logger as c_2
import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.settings.gamevisualization.GameCaseRecognition
import com.syladex.fc.settings.gamevisualization.GameFieldVisualization
import com.syladex.fc.settings.gamevisualization.GamePairItImageNativeSide
import com.syladex.fc.settings.gamevisualization.GameRecallItTimerLimit
import com.syladex.fc.settings.gamevisualization.GameTranslatorSeparator

class GameSettings(preferenceParam: PreferenceParams, log: c_2) {
    private val _preferenceParam = preferenceParam
    private val _log = log
    companion object {
        /**
         * The instance is looked up on each access, not cached. The !! throws NullPointerException
         * if MainApplication.application has not been set yet.
         */
        val instance: GameSettings
            get() = MainApplication.application!!.generalProvider.settingsProvider.gameSettings
    }

    /**
     * The five sub-settings are built once, from the constructor arguments rather than the private
     * copies below. All of them see the same store as this class.
     */
    val fieldVisualization: GameFieldVisualization = GameFieldVisualization(preferenceParam, log)
    val recallItTimerLimit: GameRecallItTimerLimit = GameRecallItTimerLimit(preferenceParam, log)
    val caseRecognition: GameCaseRecognition = GameCaseRecognition(preferenceParam, log)
    val pairItImageNativeSide: GamePairItImageNativeSide = GamePairItImageNativeSide(preferenceParam, log)
    val translatorSeparator: GameTranslatorSeparator = GameTranslatorSeparator(preferenceParam, log)

    var gameKeyboard: KeyboardType
        get(){
            val keyboardInt = _preferenceParam.getParam(PreferenceParams.Types.KEYBOARD_TYPE, KeyboardType.ANDROID.id)
            // There is no fallback here. If getKeyboardTypeByName returns null for the stored id,
            // the !! throws NullPointerException.
            return KeyboardType.getKeyboardTypeByName(keyboardInt)!!
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.KEYBOARD_TYPE, value.id)
        }

    var changeWordAfterPronunciation: Boolean
        get(){
            return _preferenceParam.getParam(PreferenceParams.Types.CHANGE_WORD_AFTER_PRONUNCIATION, true)
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.CHANGE_WORD_AFTER_PRONUNCIATION, value)
        }

    var playerReviewItPauseBetweenCards: Int
        get(){
            // Only the key is passed, so unlike the Boolean properties no default is given inline.
            // The value is narrowed with toInt().
            return _preferenceParam.getParamInteger(PreferenceParams.Types.GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS).toInt()
        }
        set(value) {
            // The pause is stored as an Int, and the getter reads it back through getParamInteger.
            _preferenceParam.setParam(PreferenceParams.Types.GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS, value)
        }

    var playerReviewItPause: Int
        get(){
            return _preferenceParam.getParamInteger(PreferenceParams.Types.GAME_PLAYER_REVIEW_IT_PAUSE).toInt()
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.GAME_PLAYER_REVIEW_IT_PAUSE, value)
        }
    var typeItAskLeaningLanguage: Boolean
        get(){
            // This defaults to true when nothing is stored, as do the other Boolean game switches
            // in this class.
            return _preferenceParam.getParam(PreferenceParams.Types.GAME_TYPE_IT_ASK_LEARNING_LANGUAGE, true)
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.GAME_TYPE_IT_ASK_LEARNING_LANGUAGE, value)
        }

    var screenIsOnWhileLearning: Boolean
        get(){
            return _preferenceParam.getParam(PreferenceParams.Types.SCREEN_ON_WHILE_LEARNING, true)
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.SCREEN_ON_WHILE_LEARNING, value)
        }
    var sayWordAutomatically: Boolean
        get(){
            return _preferenceParam.getParam(PreferenceParams.Types.SAY_WORD_AUTOMATICALLY_IN_GAMES, true)
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.SAY_WORD_AUTOMATICALLY_IN_GAMES, value)
        }
}

/*
 * Groups the game settings. It builds one instance of each per-feature helper around the shared
 * PreferenceParams and Logger. It also exposes simpler settings as properties that read or write a
 * preference key on every access, without caching. Each helper loads its key only once, so a
 * second helper built on the same preferences would not see changes made through these after its
 * own first read.
 */
package com.syladex.fc.infrastructure.configurations.settings.game

import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.PreferenceParams.Types.GAME_PLAYER_REVIEW_IT_PAUSE
import com.syladex.fc.infrastructure.preferences.PreferenceParams.Types.GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS
import app.util2.Logger

class GameSettings(
    preferenceParam: PreferenceParams,
    log: Logger,
) {

    private val _preferenceParam: PreferenceParams = preferenceParam
    private val _log: Logger = log

    /**
     * Each helper is created here but reads its preference only on its first get or set.
     */
    val fieldVisualization: GameFieldVisualization =
        GameFieldVisualization(preferenceParam, log)
    val recallItTimerLimit: GameRecallItTimerLimit = GameRecallItTimerLimit(preferenceParam, log)
    val caseRecognition: GameCaseRecognition = GameCaseRecognition(preferenceParam, log)
    val pairItImageNativeSide: GamePairItImageNativeSide =
        GamePairItImageNativeSide(preferenceParam, log)
    val translatorSeparator: GameTranslatorSeparator = GameTranslatorSeparator(preferenceParam, log)

    /**
     * Read through getParamInteger with no fallback given here; the setter stores any integer
     * unchecked.
     */
    var playerReviewItPause: Int
        get() {
            return _preferenceParam.getParamInteger(GAME_PLAYER_REVIEW_IT_PAUSE)
        }
        set(pause) {
            _preferenceParam.setParam(GAME_PLAYER_REVIEW_IT_PAUSE, pause)
        }

    var playerReviewItPauseBetweenCards: Int
        get() {
            return _preferenceParam.getParamInteger(GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS)
        }
        set(pause) {
            _preferenceParam.setParam(GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS, pause)
        }

    /* keyboard type */
    var gameKeyboard : KeyboardType
        get() {
            // The stored value is the KeyboardType id, with ANDROID's id as fallback, and it is
            // turned back into a type through getKeyboardTypeByName; a value with no match throws
            // at the !!.
            return KeyboardType.getKeyboardTypeByName(_preferenceParam.getParam(PreferenceParams.Types.KEYBOARD_TYPE, KeyboardType.ANDROID.id))!!
        }
        set(type) {
            _preferenceParam.setParam(PreferenceParams.Types.KEYBOARD_TYPE, type.id)
        }

    /**
     * Each boolean setting from here on is read with true as the fallback passed to getParam and
     * written straight back under its own key.
     */
    var screenIsOnWhileLearning: Boolean
        get() {
            return _preferenceParam.getParam(PreferenceParams.Types.SCREEN_ON_WHILE_LEARNING, true)
        }
        set(screenIsOn) {
            _preferenceParam.setParam(PreferenceParams.Types.SCREEN_ON_WHILE_LEARNING, screenIsOn)
        }

    var sayWordAutomatically: Boolean
        get() {
            return _preferenceParam.getParam(PreferenceParams.Types.SAY_WORD_AUTOMATICALLY_IN_GAMES, true)
        }
        set(say) {
            _preferenceParam.setParam(PreferenceParams.Types.SAY_WORD_AUTOMATICALLY_IN_GAMES, say)
        }

    var changeWordAfterPronunciation: Boolean
        get() {
            return _preferenceParam.getParam(PreferenceParams.Types.CHANGE_WORD_AFTER_PRONUNCIATION, true)
        }
        set(change) {
            _preferenceParam.setParam(PreferenceParams.Types.CHANGE_WORD_AFTER_PRONUNCIATION, change)
        }

    var typeItAskLeaningLanguage: Boolean
        get() {
            return _preferenceParam.getParam(PreferenceParams.Types.GAME_TYPE_IT_ASK_LEARNING_LANGUAGE, true)
        }
        set(askLanguage) {
            _preferenceParam.setParam(PreferenceParams.Types.GAME_TYPE_IT_ASK_LEARNING_LANGUAGE, askLanguage)
        }
}

/*
 * Callbacks a TtsManager sends for speaker setup and close, language and voice changes, and each
 * utterance's outcome; every call passes the manager.
 */
package app.tts.listener

import com.syladex.core.languages.LanguageType
import app.tts.TtsManager
import tts.data.TtsVoice

/**
 * Speaker and utterance events of TtsManager; they may come from any thread.
 */
interface TtsManagerListener {
    fun onLanguageChanged(manager: TtsManager, language: LanguageType?)

    fun onVoiceChanged(manager: TtsManager, ttsVoice: TtsVoice?)

    fun onSpeakerInited(manager: TtsManager, ready: Boolean)

    fun onSpeakerClosed(manager: TtsManager)

    fun onSpeakStart(manager: TtsManager, utteranceId: String?)

    fun onSpeakDone(manager: TtsManager, utteranceId: String?)

    /**
     * WarmUpTask kind 0 sends errorCode -1000 with a null utteranceId.
     */
    fun onSpeakError(manager: TtsManager, utteranceId: String?, errorCode: Int)

    fun onSpeakInterrupted(manager: TtsManager, utteranceId: String?)

    /**
     * WarmUpTask kind 1 passes the literal "empty" as utteranceId.
     */
    fun onSpeakSkipped(manager: TtsManager, utteranceId: String?)
}

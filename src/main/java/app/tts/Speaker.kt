package app.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import app.tts.listener.TtsManagerListener
import tts.data.TtsVoice

/**
 * One TextToSpeech instance bound to an engine package. It is ready once the engine reported a
 * successful init (see TtsInitListener); the voice is chosen later by TtsManager.
 */
class Speaker(context: Context, val enginePackage: String, val errorHandler: ErrorHandler) {
    /** Utterance id of the speaker's own utterances; progress callbacks for it are not passed on. */
    val tag: String = "speaker:$enginePackage"
    var isInitialized = false
    var isReady = false
    var speed = 1.0f
    var currentVoice: TtsVoice? = null
    val tts: TextToSpeech = TextToSpeech(context, TtsInitListener(this), enginePackage)
    val voiceSelector = lazy { TtsVoiceSelector(tts, enginePackage) }

    fun updateVoice(voice: TtsVoice) {
        tts.voice = voice.voice
        currentVoice = voice
        val manager = errorHandler.owner
        for (ref in manager.listeners.items) {
            (ref.listener as TtsManagerListener).onVoiceChanged(manager, voice)
        }
    }
}

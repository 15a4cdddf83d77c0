/*
 * Wraps a TtsManagerListener so that each of its callbacks is delivered on the activity's UI
 * thread, whichever thread the TTS manager reports from. Every method passes its arguments
 * unchanged to the wrapped listener inside runOnUiThread.
 */
package com.syladex.fc.presentation.core.screens

import android.app.Activity
import com.syladex.core.languages.LanguageType
import app.tts.TtsManager
import app.tts.listener.TtsManagerListener
import tts.data.TtsVoice

/**
 * runOnUiThread runs the block at once when it is called on the UI thread, and otherwise posts it
 * to the UI thread's queue. Callbacks from a background thread therefore arrive later and in
 * posting order, while callbacks from the UI thread finish before the wrapper method returns.
 */
class TtsManagerListenerMainThreadWrapper(
    val activity : Activity,
    private val _listener: TtsManagerListener
) : TtsManagerListener {

    override fun onLanguageChanged(manager: TtsManager, language: LanguageType?) {
        activity.runOnUiThread {
            _listener.onLanguageChanged(manager, language)
        }
    }

    override fun onVoiceChanged(manager: TtsManager, ttsVoice: TtsVoice?) {
        activity.runOnUiThread {
            _listener.onVoiceChanged(manager, ttsVoice)
        }
    }

    /**
     * ready is forwarded as given, so a failed initialisation still reaches the listener on the UI
     * thread, with false.
     */
    override fun onSpeakerInited(manager: TtsManager, ready: Boolean) {
        activity.runOnUiThread {
            _listener.onSpeakerInited(manager, ready)
        }
    }

    override fun onSpeakerClosed(manager: TtsManager) {
        activity.runOnUiThread {
            _listener.onSpeakerClosed(manager)
        }
    }

    override fun onSpeakStart(manager: TtsManager, utteranceId: String?) {
        activity.runOnUiThread {
            _listener.onSpeakStart(manager, utteranceId)
        }
    }

    override fun onSpeakDone(manager: TtsManager, utteranceId: String?) {
        activity.runOnUiThread {
            _listener.onSpeakDone(manager, utteranceId)
        }
    }

    /**
     * The wrapper does not interpret errorCode, and nullable utterance ids are passed on as they
     * are.
     */
    override fun onSpeakError(manager: TtsManager, utteranceId: String?, errorCode: Int) {
        activity.runOnUiThread {
            _listener.onSpeakError(manager, utteranceId, errorCode)
        }
    }

    override fun onSpeakInterrupted(manager: TtsManager, utteranceId: String?) {
        activity.runOnUiThread {
            _listener.onSpeakInterrupted(manager, utteranceId)
        }
    }

    override fun onSpeakSkipped(manager: TtsManager, utteranceId: String?) {
        activity.runOnUiThread {
            _listener.onSpeakSkipped(manager, utteranceId)
        }
    }
}

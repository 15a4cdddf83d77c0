package tasks

import android.speech.tts.TextToSpeech
import app.tts.Speaker
import app.tts.SpeakerProgressListener
import app.tts.listener.TtsManagerListener

/**
 * Applies the engine's init status to the speaker on the main thread (kind 1, posted by
 * TtsInitListener) and tells the manager's listeners whether the speaker is ready.
 */
class DelayedAction(private val speaker: Speaker, private val status: Int, private val kind: Int) : Runnable {
    override fun run() {
        if (kind != 1) return
        speaker.isInitialized = true
        speaker.isReady = status == TextToSpeech.SUCCESS
        if (speaker.isReady) {
            speaker.tts.setOnUtteranceProgressListener(SpeakerProgressListener(speaker))
        }
        val manager = speaker.errorHandler.owner
        for (ref in manager.listeners.items) {
            (ref.listener as TtsManagerListener).onSpeakerInited(manager, speaker.isReady)
        }
    }
}

/*
 * Forwards Android text-to-speech progress callbacks to the listeners registered on the owning
 * TtsManager, which it reaches through the speaker's error handler. It also drives playback of the
 * manager's queued follow-up texts.
 */
package app.tts

import android.speech.tts.UtteranceProgressListener
import kotlinx.coroutines.launch
import app.tts.listener.TtsManagerListener

// callbacks for utterances carrying the speaker's own tag are ignored
internal class SpeakerProgressListener(private val speaker: Speaker) :
    UtteranceProgressListener() {
    override fun onStart(utteranceId: String) {
        if (speaker.tag != utteranceId) {
            val tts = speaker.errorHandler.owner
            for (ref in tts.listeners.items) {
                val listener = ref.listener as TtsManagerListener
                listener.onSpeakStart(tts, utteranceId)
            }
        }
    }

    /**
     * Every stop is reported as onSpeakInterrupted, whether or not the interrupted flag is set.
     */
    override fun onStop(utteranceId: String, interrupted: Boolean) {
        if (speaker.tag != utteranceId) {
            val tts = speaker.errorHandler.owner
            for (ref in tts.listeners.items) {
                val listener = ref.listener as TtsManagerListener
                listener.onSpeakInterrupted(tts, utteranceId)
            }
        }
    }

    /**
     * onSpeakDone is sent only after TtsManager.speechQueue is empty. While texts remain, the next
     * one is polled and spoken on the manager's scope, and that text's own onDone continues the
     * chain.
     */
    override fun onDone(utteranceId: String) {
        if (speaker.tag != utteranceId) {
            val tts = speaker.errorHandler.owner
            if (tts.speechQueue.isNotEmpty()) {
                val speechText = tts.speechQueue.poll()
                // poll returns null if the queue was emptied after the check; then no speech and
                // no done notice follow for this utterance.
                if (speechText != null) {
                    tts.scope.launch {
                        tts.speakText(speechText)
                    }
                }
            } else {
                for (ref in tts.listeners.items) {
                    val listener = ref.listener as TtsManagerListener
                    listener.onSpeakDone(tts, utteranceId)
                }
            }
        }
    }

    override fun onError(utteranceId: String?) {
        if (speaker.tag != utteranceId) {
            // This overload has no error code, so -2000 is passed in its place.
            speaker.errorHandler.notifySpeakError(-2000, utteranceId)
        }
    }

    override fun onError(utteranceId: String?, errorCode: Int) {
        if (speaker.tag != utteranceId) {
            speaker.errorHandler.notifySpeakError(errorCode, utteranceId)
        }
    }
}

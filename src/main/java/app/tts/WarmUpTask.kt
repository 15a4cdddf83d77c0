package app.tts

import app.tts.listener.TtsManagerListener
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body chosen by kind: 0 reports a speak error (code -1000, no utterance) to every
 * listener, 1 reports a skipped utterance, any other kind stops the speaker.
 */
class WarmUpTask(
    private val ttsManager: TtsManager,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<Unit>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> for (ref in ttsManager.listeners.items) {
                (ref.listener as TtsManagerListener).onSpeakError(ttsManager, null, -1000)
            }
            1 -> for (ref in ttsManager.listeners.items) {
                (ref.listener as TtsManagerListener).onSpeakSkipped(ttsManager, "empty")
            }
            else -> ttsManager.stop()
        }
    }
}

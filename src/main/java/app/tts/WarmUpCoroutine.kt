/*
 * Waits 50 ms for kind 0, 500 ms for kind 1 and not at all otherwise, then runs WarmUpTask with
 * the same ttsManager on the main dispatcher. Every kind above 1 maps to task kind 2.
 */
package app.tts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class WarmUpCoroutine(
    val ttsManager: TtsManager,
    private val kind: Int,
) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> {
                delay(50L)
                withContext(Dispatchers.Main, WarmUpTask(ttsManager, null, 0))
            }
            1 -> {
                delay(500L)
                withContext(Dispatchers.Main, WarmUpTask(ttsManager, null, 1))
            }
            else -> withContext(Dispatchers.Main, WarmUpTask(ttsManager, null, 2))
        }
    }
}

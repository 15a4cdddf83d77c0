package tts.quality

import android.speech.tts.Voice

/**
 * Android's five voice quality levels folded into three.
 */
enum class VoiceQuality {
    LOW,
    NORMAL,
    HIGH;

    companion object {
        fun of(quality: Int): VoiceQuality = when {
            quality >= Voice.QUALITY_HIGH -> HIGH
            quality >= Voice.QUALITY_NORMAL -> NORMAL
            else -> LOW
        }
    }
}

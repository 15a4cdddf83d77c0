package tts.data

import android.speech.tts.Voice
import java.util.Locale
import tts.quality.VoiceQuality

/**
 * An engine voice. key and name are both the engine's voice name, which is unique per engine.
 */
class TtsVoice(@JvmField val voice: Voice) {
    @JvmField val key: String = voice.name
    @JvmField val locale: Locale = voice.locale
    @JvmField val name: String = voice.name

    fun quality(): VoiceQuality = VoiceQuality.of(voice.quality)

    override fun equals(other: Any?): Boolean = other is TtsVoice && other.key == key

    override fun hashCode(): Int = key.hashCode()

    override fun toString(): String = key
}

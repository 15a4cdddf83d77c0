package tts.data

import android.speech.tts.Voice
import java.util.Locale
import tts.quality.VoiceQuality

/**
 * An engine voice. key is the engine's unique voice name, name the readable name of its locale,
 * which several voices may share.
 */
class TtsVoice(@JvmField val voice: Voice) {
    @JvmField val key: String = voice.name
    @JvmField val locale: Locale = voice.locale
    @JvmField val name: String = voice.locale.displayName

    fun quality(): VoiceQuality = VoiceQuality.of(voice.quality)

    override fun equals(other: Any?): Boolean = other is TtsVoice && other.key == key

    override fun hashCode(): Int = key.hashCode()

    override fun toString(): String = key
}

/*
 * Selects text-to-speech voices from one TextToSpeech engine for a requested language. The
 * engine's voices are wrapped in TtsVoice once and cached. Each query filters that cache through
 * filterVoicesByLocale, which keeps only voices with a matching ISO3 language and HIGH or NORMAL
 * quality. From those matches, getVoiceMap sorts by voice key, selectBestVoice ranks by engine
 * quality with a regional preference for English and Spanish, and isLanguageSupported asks the
 * engine about the locale before it looks for a matching voice.
 */
package app.tts

import android.speech.tts.TextToSpeech
import com.syladex.core.languages.LanguageType
import app.util2.Logger
import app.util2.isNotEmptyCollection
import tts.data.TtsVoice
import tts.quality.VoiceQuality
import java.util.Locale
import java.util.TreeMap

class TtsVoiceSelector(
    val tts: TextToSpeech,
    val ttsPackage: String,
) {
    /**
     * Null until the first getVoices call. After that the same set is returned for the life of
     * this object, even if it is empty, so voices installed later are not picked up.
     */
    private var voices: LinkedHashSet<TtsVoice>? = null

    fun getVoices(): Set<TtsVoice> {
        if (voices == null) {
            voices = LinkedHashSet()
            val allTtsVoices = tts.voices
            // The engine can return null here, and then the cached set stays empty.
            allTtsVoices?.forEach {
                voices?.add(TtsVoice(it))
            }
        }
        return voices!!
    }

    fun getVoiceMap(language: LanguageType): TreeMap<String, TtsVoice> {
        val voiceMap = TreeMap<String, TtsVoice>()
        // An unknown id or missing locale returns an empty map.
        val locale = LanguageType.fromId(language.id)?.toLocale()
        if (locale == null) return voiceMap
        val allVoices = getVoices()
        if (allVoices.isNotEmptyCollection()) {
            for (voice in filterVoicesByLocale(allVoices, locale)) {
                // Voices that share a key overwrite each other, and the TreeMap orders its entries
                // by key.
                voiceMap[voice.key] = voice
            }
        }
        return voiceMap
    }

    fun findVoiceByName(voiceName: String): TtsVoice? {
        return getVoices().firstOrNull { it.key == voiceName }
    }

    fun selectBestVoice(locale: Locale): TtsVoice? {
        val allVoices = getVoices()
        if (allVoices.isNotEmptyCollection()) {
            val enhancedVoices = filterVoicesByLocale(allVoices, locale)
            // The descending sort puts the highest engine quality first, which the fallback below
            // relies on.
            val voices = enhancedVoices.sortedByDescending { it.voice.quality }
            val currentVoice = locale.getISO3Language()
            // For Locale("en", "US") the ISO3 code is "eng", so a voice whose key contains "gb" in
            // any case is preferred. For Spanish, the voice locale's country is checked for "ES"
            // case-sensitively.
            val voice = when (currentVoice) {
                "eng" -> voices.firstOrNull { it.key.contains("GB", true) }
                "spa" -> voices.firstOrNull { it.locale.country.contains("ES", false) }
                else -> null
            }
            if (voice == null) {
                if (voices.isNotEmptyCollection()) {
                    return voices.iterator().next()
                } else {
                    return null
                }
            } else {
                return voice
            }
        }
        return null
    }

    fun isLanguageSupported(language: LanguageType): Boolean {
        // This call is outside the try, so an exception while loading voices reaches the caller
        // instead of being logged.
        val voices = getVoices()
        try {
            val locale = language.toLocale()
            if (locale != null) {
                val isSupported = tts.isLanguageAvailable(locale)
                // Any of the engine's available results (language, country or variant) passes. A
                // null locale skips this check and returns false without logging.
                if (isSupported != TextToSpeech.LANG_NOT_SUPPORTED && isSupported != TextToSpeech.LANG_MISSING_DATA) {
                    return hasMatchingVoice(voices, locale)
                } else {
                    val msg = "tts.isLanguageAvailable not supported lang = $language, tts.engine = $ttsPackage" +
                            "error = ${isSupported}"
                    Logger.getInstance().error(msg, Exception(msg))
                    return false
                }
            }
        } catch (e: Exception) {
            Logger.getInstance().error("Error in isLanguageSupported method.", e)
        }
        return false
    }


    companion object {

        fun hasMatchingVoice(voices: Set<TtsVoice>, locale: Locale): Boolean {
            if (voices.isNotEmptyCollection()) {
                for (voice in voices) {
                    val quality = voice.quality()
                    if (!(quality == VoiceQuality.HIGH || quality == VoiceQuality.NORMAL)) continue
                    if (!isSameLanguage(locale, voice.voice.locale)) continue
                    return true
                }
            }
            return false
        }

        fun filterVoicesByLocale(set: Set<TtsVoice>, locale: Locale): Set<TtsVoice> {
            if (set.isNotEmptyCollection()) {
                val foundVoices =
                    set.filterTo(
                        arrayListOf()
                    ) { ttsVoice -> isSameLanguage(locale, ttsVoice.voice.locale) }
                        .filterTo(
                            arrayListOf()
                        ) { ttsVoice -> ttsVoice.quality().let { it == VoiceQuality.HIGH || it == VoiceQuality.NORMAL } }
                        .toSet()
                return foundVoices
            }
            return emptySet()
        }

        fun isSameLanguage(localeFirst: Locale, localeSecond: Locale?): Boolean {
            // Only the ISO3 language is compared, so en_US and en_GB both give "eng" and match; a
            // null second locale never matches.
            return if (localeSecond == null) false else localeFirst.getISO3Language()
                .lowercase(Locale.getDefault())
                .trim { it <= ' ' } == localeSecond.getISO3Language()
                .lowercase(Locale.getDefault())
                .trim { it <= ' ' }
        }
    }
}

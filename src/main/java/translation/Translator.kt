package translation

import app.util2.Result
import com.syladex.core.languages.LanguageType
import listeners.InitListener
import listeners.TranslationListener

/**
 * A translation service client. translate and initialize answer through their listeners.
 */
interface Translator {
    fun getLanguagePairs(): List<Pair<LanguageType, LanguageType>>

    fun translate(text: String, fromLang: LanguageType, toLang: LanguageType, listener: TranslationListener)

    fun initialize(key: String?, listener: InitListener?)

    fun isInitialized(): Boolean

    /**
     * A Success holds the CharacterUsage of the key.
     */
    suspend fun getCharacterUsage(): Result

    /**
     * Keeps the key but needs initialize again before the next translation.
     */
    fun reset()
}

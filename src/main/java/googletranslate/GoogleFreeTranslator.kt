/*
 * Translates whole texts through the keyless translate endpoint of the public Google Translate
 * service. translate runs lookup on an IO coroutine and passes its Result to the listener on the
 * main thread. lookup turns both languages into codes, sends one GET request, reads the whole body
 * and passes it to parse, which builds a single article. initialize needs no key and always
 * reports Success; reset only clears the flag that isInitialized returns.
 */
package googletranslate

import app.util2.CodedError
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import com.syladex.core.languages.LanguageType
import com.syladex.fc.domain.enums.ErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.InitListener
import listeners.TranslationListener
import org.json.JSONArray
import translation.LookupResponse
import translation.Translation
import translation.TranslationCategory
import translation.Translator
import translation.WordTranslation
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The keyless Google translate endpoint ("client=gtx"): the answer is a JSON array whose first
 * element lists the translated segments as [translated, source, ...].
 */
class GoogleFreeTranslator : Translator {

    /**
     * With n languages in languageCodes, languagePairs holds n × (n − 1) pairs; for example, 3
     * languages give 6.
     */
    companion object {
        /** The service address; a test may point it at a local server. */
        @JvmField var baseUrl = "https://translate.googleapis.com/"

        /** Every language with a locale, as the service's language code. */
        val languageCodes: Map<LanguageType, String> = LanguageType.values()
            .filter { it.locale != null && it.locale.language.isNotEmpty() }
            .associateWith { it.locale.language }

        /** Every ordered pair of two different languages. */
        val languagePairs: List<Pair<LanguageType, LanguageType>> =
            languageCodes.keys.flatMap { src -> languageCodes.keys.filter { it != src }.map { Pair(src, it) } }

        /** One article of the text with one untitled category holding the whole translation. */
        fun parse(text: String, json: String): Translation? {
            // Input that is not JSON throws here, and lookup's general catch turns that into
            // ERROR; a missing or non-array first element makes parse return null.
            val segments = JSONArray(json).optJSONArray(0) ?: return null
            val translated = StringBuilder()
            for (i in 0 until segments.length()) {
                // Each segment's first item is a translated piece, and the pieces are joined
                // without separators, so ["Hi. ", …] and ["All", …] give "Hi. All"; a piece equal
                // to the text null is skipped.
                segments.optJSONArray(i)?.optString(0)?.let { if (it != "null") translated.append(it) }
            }
            // A blank joined text counts as no translation, which lookup reports as
            // ERR_CANNOT_FIND_TRANSLATION.
            if (translated.isBlank()) {
                return null
            }
            return Translation().also { tr ->
                tr.word = text
                tr.categories.add(TranslationCategory().also { cat ->
                    cat.translations.add(WordTranslation().also { it.word = translated.toString().trim() })
                })
            }
        }
    }

    /**
     * The flag starts out true, so the translator reports itself initialized before initialize is
     * ever called.
     */
    private var _initialized = true

    override fun getLanguagePairs(): List<Pair<LanguageType, LanguageType>> = languagePairs

    override fun translate(text: String, fromLang: LanguageType, toLang: LanguageType, listener: TranslationListener) {
        // Each call launches its own coroutine, so the request never blocks the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            val result = lookup(text, fromLang, toLang)
            withContext(Dispatchers.Main) { listener.onTranslation(result) }
        }
    }

    private fun lookup(text: String, fromLang: LanguageType, toLang: LanguageType): Result {
        // A language with no code fails with ERROR before any network access.
        val from = languageCodes[fromLang]
        val to = languageCodes[toLang]
        if (from == null || to == null) {
            return FailureResult(CodedError(ErrorCode.ERROR, "Incorrect translation direction"))
        }
        val start = System.currentTimeMillis()
        return try {
            // The text is URL-encoded as UTF-8, so "a b&c" is sent as q=a+b%26c.
            val url = "${baseUrl}translate_a/single?client=gtx&dt=t&sl=$from&tl=$to&q=${URLEncoder.encode(text, "UTF-8")}"
            val connection = URL(url).openConnection() as HttpURLConnection
            // The finally block disconnects even when reading fails; an HTTP error status makes
            // inputStream throw an IOException, which ends as ERR_NO_INTERNET_CONNECTION.
            val json = try {
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val translation = parse(text, json)
            if (translation == null) {
                FailureResult(CodedError(ErrorCode.ERR_CANNOT_FIND_TRANSLATION))
            } else {
                // There are no spelling suggestions, and the duration counts from just before the
                // request to after parsing.
                Success(LookupResponse(fromLang, toLang, listOf(translation), null, System.currentTimeMillis() - start))
            }
        } catch (e: IOException) {
            FailureResult(CodedError(ErrorCode.ERR_NO_INTERNET_CONNECTION, e.message, e))
        } catch (e: Exception) {
            // Any other failure, such as malformed JSON, becomes a plain ERROR that carries the
            // exception.
            FailureResult(CodedError(ErrorCode.ERROR, e.message, e))
        }
    }

    /**
     * The key is ignored.
     */
    override fun initialize(key: String?, listener: InitListener?) {
        _initialized = true
        listener?.onInitialization(Success(true))
    }

    override fun isInitialized(): Boolean = _initialized

    override suspend fun getCharacterUsage(): Result =
        FailureResult(ErrorDetails("Limits information is not supported", null))

    /**
     * Only the flag is cleared; nothing else is held.
     */
    override fun reset() {
        _initialized = false
    }
}

/*
 * Adapts the DeepL client library to the app's Translator interface. initialize builds a client
 * and starts an initialization coroutine, isInitialized gates translate, and translate hands the
 * work to TranslateCoroutine on the IO dispatcher. The companion holds state shared by every
 * instance (sessionValid, serverUrl) and the helpers that TranslateCoroutine calls. These helpers
 * map LanguageType values to service codes and wrap a service result as a LookupResponse. Library
 * exceptions become CodedError values through toError.
 */
package app.deepl

import app.core.InitializationCoroutine
import com.syladex.core.languages.LanguageType
import listeners.InitListener
import listeners.TranslationListener
import app.requests.RequestParams
import translation.LookupResponse
import translation.Translation
import translation.TranslationCategory
import translation.Translator
import translation.WordTranslation
import app.util2.CodedError
import com.syladex.fc.domain.enums.ErrorCode
import app.util2.Result
import com.deepl.api.AuthorizationException
import com.deepl.api.ConnectionException
import com.deepl.api.DeepLClient
import com.deepl.api.QuotaExceededException
import com.deepl.api.TextResult
import com.deepl.api.TooManyRequestsException
import app.util2.FailureResult
import app.util2.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeepLTranslator : Translator {
    /**
     * Computed on the first .value read in findSourceCode or findTargetCode. The value may be
     * null, and then those lookups return null.
     */
    val sourceLangsLazy = lazy(LanguagesSupplier(this, 0))
    val targetLangsLazy = lazy(LanguagesSupplier(this, 1))

    @JvmField var client: DeepLClient? = null
    /**
     * Cleared by initialize, by reset and by a rejected key in TranslateCoroutine. isInitialized
     * needs this flag and a non-null client.
     */
    var ready = false

    companion object {
        /**
         * Lives in the companion, so reset on any instance clears it for all instances.
         */
        var sessionValid = false

        /** The service address; null keeps the library's own (free or pro by key). A test may point it at a local server. */
        @JvmField var serverUrl: String? = null
        val listeners = ArrayList<Any>()

        val sourceLanguages = listOf(
            LanguageType.AFR,
            LanguageType.ARA,
            LanguageType.AYM,
            LanguageType.AZE_AR,
            LanguageType.BUL,
            LanguageType.BEN,
            LanguageType.BEL,
            LanguageType.BOS,
            LanguageType.CAT,
            LanguageType.CES,
            LanguageType.CYM,
            LanguageType.HRV,
            LanguageType.HEB,
            LanguageType.HIN,
            LanguageType.HUN,
            LanguageType.HYE,
            LanguageType.DAN,
            LanguageType.GER,
            LanguageType.GLE,
            LanguageType.GLG,
            LanguageType.ELL,
            LanguageType.ENG,
            LanguageType.EUS,
            LanguageType.EPO,
            LanguageType.EST,
            LanguageType.FAS,
            LanguageType.FRE,
            LanguageType.FIN,
            LanguageType.IND,
            LanguageType.ITA,
            LanguageType.ISL,
            LanguageType.JAV_ROM,
            LanguageType.JPN_KANA,
            LanguageType.JPN_KANJI,
            LanguageType.KAT,
            LanguageType.KAZ,
            LanguageType.KOR,
            LanguageType.KIR,
            LanguageType.LAT,
            LanguageType.LIT,
            LanguageType.LAV,
            LanguageType.NEP,
            LanguageType.NOR,
            LanguageType.DUT,
            LanguageType.MAL,
            LanguageType.MAR,
            LanguageType.MON_LAT,
            LanguageType.MLT,
            LanguageType.MKD,
            LanguageType.MYA,
            LanguageType.POL,
            LanguageType.PUS,
            LanguageType.POR,
            LanguageType.RON,
            LanguageType.RUS,
            LanguageType.SAN,
            LanguageType.SRP,
            LanguageType.SLK,
            LanguageType.SLV,
            LanguageType.SQI,
            LanguageType.SPA,
            LanguageType.SWA,
            LanguageType.SWE,
            LanguageType.ZHO_SIMP,
            LanguageType.ZHO_TRAD,
            LanguageType.TAM,
            LanguageType.TEL,
            LanguageType.TGK,
            LanguageType.TGL,
            LanguageType.TUK,
            LanguageType.THA,
            LanguageType.TUR,
            LanguageType.VIE,
            LanguageType.URD,
            LanguageType.UKR,
            LanguageType.UZB,
            LanguageType.YID,
        )

        val targetLanguages = sourceLanguages.toList()

        /**
         * Pairs every source with every target, same-language pairs included, so n languages give
         * n×n pairs. The list is built once, when the companion is initialized.
         */
        val languagePairs = ArrayList(
            sourceLanguages.flatMap { src ->
                targetLanguages.map { dst ->
                    Pair(src, dst)
                }
            }
        )

        /**
         * Only authorization, quota and connection failures get specific codes; every other
         * exception falls through to ErrorCode.ERROR. The exception's message and the exception
         * itself are carried in the error.
         */
        @JvmStatic fun toError(e: Exception): CodedError {
            val errCode = when (e) {
                is AuthorizationException -> ErrorCode.ERR_KEY_INVALID
                is QuotaExceededException -> ErrorCode.ERR_DAILY_REQ_LIMIT_EXCEEDED
                is ConnectionException -> ErrorCode.ERR_NO_INTERNET_CONNECTION
                is TooManyRequestsException -> ErrorCode.ERROR
                is IllegalArgumentException -> ErrorCode.ERROR
                else -> ErrorCode.ERROR
            }
            return CodedError(errCode, e.message, e)
        }

        fun findLanguage(translator: DeepLTranslator, code: String): LanguageType {
            // Matches on the part before the first dash, with nb mapped to no: pt-BR looks up pt,
            // and nb looks up no. An unknown code yields LanguageType.NONE, not null.
            return if (code.contains("-")) {
                val replaceCode = code.substring(0, code.indexOf("-"))
                LanguageType.entries.firstOrNull {
                    it.isoCode == (if (replaceCode == "nb") "no" else replaceCode)
                } ?: LanguageType.NONE
            } else {
                val replaceCode = if (code == "nb") "no" else code
                LanguageType.entries.firstOrNull { it.isoCode == replaceCode } ?: LanguageType.NONE
            }
        }

        /**
         * Wraps one translated string in the nested lookup shape. That is one Translation for the
         * source text, holding one unnamed category, holding one WordTranslation with result.text,
         * and no spelling suggestions.
         */
        fun buildResult(
            translator: DeepLTranslator,
            sourceText: String,
            srcLang: LanguageType,
            dstLang: LanguageType,
            result: TextResult,
            duration: Long
        ): Success {
            val translations = mutableListOf<Translation>().also {
                val translation = Translation().also { tr ->
                    tr.word = sourceText
                    tr.categories = mutableListOf<TranslationCategory>().also { cat ->
                        val category = TranslationCategory().also { cat1 ->
                            cat1.name = ""
                            cat1.translations = mutableListOf<WordTranslation>().also { words ->
                                val word = WordTranslation().also { w ->
                                    w.word = result.text;
                                }
                                words.add(word)
                            }
                        }
                        cat.add(category)
                    }
                }
                it.add(translation)
            }
            val response = LookupResponse(
                sourceLanguage = srcLang, targetLanguage = dstLang, translations = translations, spellSuggestions = null,
                duration = duration
            )
            return Success(response)
        }

        fun findTargetCode(translator: DeepLTranslator, srcLang: LanguageType): String? {
            val targetLangs = translator.targetLangsLazy
            // The service code is returned as listed, region included, so ENG resolves to
            // whichever English entry comes first in the target list.
            return when (srcLang) {
                // Traditional Chinese is matched on the full code zh-HANT, ignoring case, instead
                // of on the stripped prefix used for the other languages.
                LanguageType.ZHO_TRAD -> {
                    targetLangs.value?.firstOrNull { l -> l.code.equals("zh-HANT", ignoreCase = true) }?.code
                }

                else -> {
                    // Norwegian is "no" in LanguageType but "nb" in the service codes, which is
                    // the reverse of the mapping in findLanguage.
                    targetLangs.value?.firstOrNull { stripRegion(it.code) == if (srcLang.isoCode == "no") "nb" else srcLang.isoCode }?.code
                }
            }
        }

        /**
         * Uses the same matching as the general branch of findTargetCode, against the source list,
         * with no zh-HANT case. Returns null when the list is missing or nothing matches.
         */
        fun findSourceCode(translator: DeepLTranslator, srcLang: LanguageType): String? {
            return translator.sourceLangsLazy.value?.firstOrNull {
                stripRegion(it.code) == if (srcLang.isoCode == "no") "nb" else srcLang.isoCode
            }?.code
        }

        /**
         * Drops everything from the first dash: en-US gives en, and de stays de.
         */
        fun stripRegion(code: String): String {
            var c = code
            if (c.contains("-")) {
                c = c.substring(0, c.indexOf("-"))
            }
            return c
        }
    }

    override fun getLanguagePairs(): ArrayList<Pair<LanguageType, LanguageType>> {
        return languagePairs
    }

    /**
     * The client is kept, but isInitialized returns false until ready is set again.
     */
    override fun reset() {
        sessionValid = false
        ready = false
    }

    override fun translate(
        text: String,
        srcLang: LanguageType,
        dstLang: LanguageType,
        listener: TranslationListener
    ) {
        // An uninitialized translator never calls the service; instead the listener gets an error
        // through LanguageErrorContinuation on the main dispatcher.
        if (isInitialized()) {
            CoroutineScope(Dispatchers.IO).launch {
                TranslateCoroutine(this@DeepLTranslator, srcLang, dstLang, text, listener)
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                LanguageErrorContinuation(listener, this@DeepLTranslator, null, 1).invoke(this, null)
            }
        }
    }

    override fun initialize(key: String?, listener: InitListener?) {
        // Cleared first, so translate turns requests away while the new client is being set up.
        ready = false
        try {
            // Only failures thrown synchronously here reach the catch blocks below. Anything
            // thrown inside the launched coroutine is not caught by this method.
            client = DeepLClient(key, com.deepl.api.DeepLClientOptions().apply { setServerUrl(DeepLTranslator.serverUrl) })
            val callback = RequestParams(1, this@DeepLTranslator, listener, false)
            CoroutineScope(Dispatchers.IO).launch {
                InitializationCoroutine(this@DeepLTranslator, callback)
            }
        }catch (e: IllegalArgumentException) {
            ready = false
            client = null
            listener?.onInitialization(
                FailureResult(CodedError(ErrorCode.ERR_KEY_INVALID, e.message, e))
            )
        } catch (e: Exception) {
            // Both failure paths drop the client so that isInitialized stays false. The listener
            // is told only when one was given.
            ready = false
            client = null
            listener?.onInitialization(FailureResult(toError(e)))
        }
    }

    override fun isInitialized(): Boolean {
        return client != null && ready
    }

    override suspend fun getCharacterUsage(): Result {
        // Runs the usage request on the IO dispatcher, and the Result comes back in the caller's
        // context.
        return withContext(Dispatchers.IO) {
            FetchLimitsCoroutine(this@DeepLTranslator)
        }
    }
}

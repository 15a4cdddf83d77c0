/*
 * Looks up single words in the public Multitran dictionary by reading its HTML result page.
 * translate runs lookup on an IO coroutine and passes the Result to the listener on the main
 * thread. lookup converts both languages to the service's numbers, fetches the page with Jsoup and
 * hands the document to parse. parse walks the table rows in order: a head row opens an article,
 * and each later subject row appends a category to the most recent article. initialize reports
 * Success without using its key, and reset clears only the flag that isInitialized returns.
 */
package multitran

import android.content.Context
import app.grammar.ItemCategory
import app.grammar.PartOfSpeech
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
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import translation.LookupResponse
import translation.Translation
import translation.TranslationCategory
import translation.Translator
import translation.WordTranslation
import java.io.IOException

/**
 * Looks words up in the Multitran dictionary: one page per word, read from its HTML table.
 * Needs no key.
 */
class MultitranTranslator(context: Context) : Translator {

    /**
     * With eight languages, each hub gives 14 pairs; the two Russian–English pairs appear under
     * both hubs and distinct removes them, which leaves 26.
     */
    companion object {
        /** The service address; a test may point it at a local server. */
        @JvmField var baseUrl = "https://www.multitran.com/"

        /** The service's own language numbers. */
        val languageIds = mapOf(
            LanguageType.ENG to 1,
            LanguageType.RUS to 2,
            LanguageType.GER to 3,
            LanguageType.FRE to 4,
            LanguageType.SPA to 5,
            LanguageType.ITA to 23,
            LanguageType.DUT to 24,
            LanguageType.UKR to 33,
        )

        /** Russian with every other language and English with every other, both ways. */
        val languagePairs: List<Pair<LanguageType, LanguageType>> =
            listOf(LanguageType.RUS, LanguageType.ENG).flatMap { hub ->
                languageIds.keys.filter { it != hub }.flatMap { listOf(Pair(hub, it), Pair(it, hub)) }
            }.distinct()

        /**
         * Each row with a gray cell starts an article (headword, transcription, part of speech);
         * each row with a subject cell adds a category of the translations linked in its trans cell.
         */
        fun parse(document: Document): List<Translation> {
            // Articles are kept in page order, so the category rows below a head row attach to it.
            val translations = ArrayList<Translation>()
            for (row in document.select("tr")) {
                // A row with a gray cell is treated as a head row and never as a category row.
                val head = row.selectFirst("td.gray")
                if (head != null) {
                    // A gray cell without a link yields no article, so its category rows join the
                    // previous article.
                    val word = head.selectFirst("a")?.text() ?: continue
                    translations.add(Translation().also { tr ->
                        tr.word = word
                        // The first span that starts with | or [ holds the transcription, and
                        // those marks are stripped, so "[abc]" becomes "abc"; with no such span
                        // the transcription is null.
                        tr.transcription = head.select("span").map { it.text().trim() }
                            .firstOrNull { it.startsWith("|") || it.startsWith("[") }?.trim('[', ']', '|')
                        val pos = head.selectFirst("em")?.text()?.trim()
                        // The part of speech must equal an abbreviation exactly; anything else, or
                        // a missing em element, gives NONE.
                        tr.partOfSpeech = PartOfSpeech.values().firstOrNull { it.abbreviation == pos } ?: PartOfSpeech.NONE
                    })
                    continue
                }
                // Rows without a subject cell or a trans cell, or that come before any head row,
                // are skipped.
                val subject = row.selectFirst("td.subj") ?: continue
                val words = row.selectFirst("td.trans")?.select("a") ?: continue
                val translation = translations.lastOrNull() ?: continue
                translation.categories.add(TranslationCategory().also { cat ->
                    cat.name = subject.text()
                    // Only the labels "gen." and "общ." count as GENERAL.
                    cat.category = if (cat.name == "gen." || cat.name == "общ.") ItemCategory.GENERAL else ItemCategory.OTHER
                    for (a in words) {
                        // Links with empty text add no word.
                        if (a.text().isNotEmpty()) {
                            cat.translations.add(WordTranslation().also { it.word = a.text() })
                        }
                    }
                })
            }
            // Articles with no translated word are dropped, such as a head row followed directly
            // by another head row.
            return translations.filter { it.categories.any { cat -> cat.translations.isNotEmpty() } }
        }
    }

    /**
     * The flag starts out true, so no initialize is needed before translating.
     */
    private var _initialized = true

    override fun getLanguagePairs(): List<Pair<LanguageType, LanguageType>> = languagePairs

    override fun translate(text: String, fromLang: LanguageType, toLang: LanguageType, listener: TranslationListener) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = lookup(text, fromLang, toLang)
            withContext(Dispatchers.Main) { listener.onTranslation(result) }
        }
    }

    private fun lookup(text: String, fromLang: LanguageType, toLang: LanguageType): Result {
        // A language outside languageIds fails with ERROR before any request is made.
        val from = languageIds[fromLang]
        val to = languageIds[toLang]
        if (from == null || to == null) {
            return FailureResult(CodedError(ErrorCode.ERROR, "Incorrect translation direction"))
        }
        val start = System.currentTimeMillis()
        return try {
            // The three values are sent as query parameters of a GET request, and Jsoup encodes
            // them.
            val document = Jsoup.connect("${baseUrl}m.exe")
                .data("l1", from.toString()).data("l2", to.toString()).data("s", text)
                .get()
            val translations = parse(document)
            // A page with no usable article is reported as ERR_CANNOT_FIND_TRANSLATION.
            if (translations.isEmpty()) {
                FailureResult(CodedError(ErrorCode.ERR_CANNOT_FIND_TRANSLATION))
            } else {
                Success(LookupResponse(fromLang, toLang, translations, null, System.currentTimeMillis() - start))
            }
        } catch (e: IOException) {
            // Jsoup reports HTTP error statuses as IOExceptions as well, so they also end here.
            FailureResult(CodedError(ErrorCode.ERR_NO_INTERNET_CONNECTION, e.message, e))
        } catch (e: Exception) {
            // Other failures, such as a malformed address, become a plain ERROR that carries the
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

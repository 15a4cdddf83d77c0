/*
 * Holds one Translator per TranslatorType and answers which language pairs each one supports. The
 * map stays empty until onCreateHolder fills it with the Multitran, DeepL and Yandex backends.
 * Before that, getTranslator returns null and getSupportedTranslators throws.
 * getLanguagePairsSupportedByTranslator turns one backend's pairs into LanguagePair2 objects,
 * while getSupportedTranslators tests a single ordered pair against all three backends through
 * containLanguages.
 */
package com.syladex.fc.infrastructure.services.translations

import android.content.Context
import app.deepl.DeepLTranslator
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2 as LanguagePair
import app.grammar.LanguagePair2
import multitran.MultitranTranslator
import app.network.YandexDictionary
import translation.Translator
import com.syladex.fc.app.base.BaseService
import com.syladex.fc.presentation.enums.TranslatorType
import kotlinx.coroutines.CoroutineScope

class TranslatorService(context: Context, parentCoroutineScope: CoroutineScope) :
    BaseService(parentCoroutineScope) {

    private val _context = context
    /**
     * Keyed by type, so putting the same type again replaces the earlier backend.
     */
    private val _services: MutableMap<TranslatorType, Translator> = mutableMapOf()

    /**
     * Matches on LanguageType codes, not on object identity. Order matters, so (a, b) does not match
     * (b, a).
     */
    private fun containLanguages(
        collection: List<Pair<LanguageType, LanguageType>>,
        firstLanguage: LanguageType,
        secondLanguage: LanguageType
    ): Boolean {
        for (pair in collection){
            val firstLanguageCode = pair.first.code
            val secondLanguageCode = pair.second.code
            if (firstLanguageCode == firstLanguage.code && secondLanguageCode == secondLanguage.code){
                return true
            }
        }
        return false
    }

    override fun onCreateHolder() {
        super.onCreateHolder()
        // Backends receive the application context rather than the context given to the
        // constructor.
        _services[TranslatorType.MULTITRAN] = MultitranTranslator(_context.applicationContext)
        _services[TranslatorType.DEEPL] = DeepLTranslator()
        _services[TranslatorType.YANDEX] = YandexDictionary(_context.applicationContext)
    }

    fun getLanguagePairsSupportedByTranslator(translatorType: TranslatorType): List<LanguagePair> {
        val collection: MutableList<LanguagePair> = mutableListOf<LanguagePair>()
        // A type with no registered backend gives an empty list, not an error.
        val translator = getTranslator(translatorType)
        if (translator != null){
            for (pair in translator.getLanguagePairs()){
                val first: LanguageType = pair.first
                val second: LanguageType = pair.second
                val languagePair = LanguagePair2()
                // set overwrites slots 0 and 1, so a new LanguagePair2 must already hold at least
                // two entries in languages.
                languagePair.languages.set(0, first)
                languagePair.languages.set(1, second)
                collection.add(languagePair)
            }
        }
        return collection
    }

    fun getSupportedTranslators(firstLanguage: LanguageType, secondLanguage: LanguageType): Set<TranslatorType>{
        val collection: MutableSet<TranslatorType> = mutableSetOf()
        val multitranType = TranslatorType.MULTITRAN
        val translator = getTranslator(multitranType)
        val yandexType = TranslatorType.YANDEX
        val translator2 = getTranslator(yandexType)
        val deeplType = TranslatorType.DEEPL
        val translator3 = getTranslator(deeplType)

        // The !! throws if onCreateHolder has not run. Each backend is tested on its own, so if
        // only DeepL lists (en, de), the result is {DEEPL}. The set keeps insertion order:
        // Multitran, then Yandex, then DeepL.
        if(containLanguages(translator!!.getLanguagePairs(), firstLanguage, secondLanguage)){
            collection.add(multitranType)
        }

        if(containLanguages(translator2!!.getLanguagePairs(), firstLanguage, secondLanguage)){
            collection.add(yandexType)
        }

        if(containLanguages(translator3!!.getLanguagePairs(), firstLanguage, secondLanguage)){
            collection.add(deeplType)
        }

        return collection
    }

    /**
     * Returns null for any type that onCreateHolder did not register.
     */
    fun getTranslator(type: TranslatorType): Translator?{
        return _services.get(type);
    }
}

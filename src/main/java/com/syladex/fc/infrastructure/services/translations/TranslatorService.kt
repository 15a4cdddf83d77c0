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
        for (j1 in collection){
            val firstLanguageCode = j1.first.code
            val secondLanguageCode = j1.second.code
            if (firstLanguageCode == firstLanguage.code && secondLanguageCode == secondLanguage.code){
                return true
            }
        }
        return false
    }

    /**
     * Translators exist only after this runs. Until then getTranslator returns null.
     */
    override fun onCreateHolder() {
        super.onCreateHolder()
        _services[TranslatorType.MULTITRAN] = MultitranTranslator(_context.applicationContext)
        _services[TranslatorType.DEEPL] = DeepLTranslator()
        _services[TranslatorType.YANDEX] = YandexDictionary(_context.applicationContext)
    }

    /**
     * Returns an empty list when the type has no registered translator. Each pair is copied into a
     * new LanguagePair2, with the first language in slot 0.
     */
    fun getLanguagePairsSupportedByTranslator(translatorType: TranslatorType): List<LanguagePair> {
        val collection: MutableList<LanguagePair> = mutableListOf<LanguagePair>()
        val translator = getTranslator(translatorType)
        if (translator != null){
            for (j1 in translator.getLanguagePairs()){
                val b: LanguageType = j1.first
                val e: LanguageType = j1.second
                val j2 = LanguagePair2()
                j2.languages.set(0, b)
                j2.languages.set(1, e)
                collection.add(j2)
            }
        }
        return collection
    }

    /**
     * All three translators must already be registered, or the !! calls throw
     * NullPointerException. A type is included only when its list holds this exact ordered pair.
     */
    fun getSupportedTranslators(firstLanguage: LanguageType, secondLanguage: LanguageType): Set<TranslatorType>{
        val collection: MutableSet<TranslatorType> = mutableSetOf()
        val t1 = TranslatorType.MULTITRAN
        val translator = getTranslator(t1)
        val t2 = TranslatorType.YANDEX
        val translator2 = getTranslator(t2)
        val t3 = TranslatorType.DEEPL
        val translator3 = getTranslator(t3)

        if(containLanguages(translator!!.getLanguagePairs(), firstLanguage, secondLanguage)){
            collection.add(t1)
        }

        if(containLanguages(translator2!!.getLanguagePairs(), firstLanguage, secondLanguage)){
            collection.add(t2)
        }

        if(containLanguages(translator3!!.getLanguagePairs(), firstLanguage, secondLanguage)){
            collection.add(t3)
        }

        return collection
    }

    /**
     * Returns null for a type that is not registered.
     */
    fun getTranslator(type: TranslatorType): Translator?{
        return _services.get(type);
    }
}

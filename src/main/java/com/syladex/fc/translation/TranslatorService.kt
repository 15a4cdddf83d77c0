/*
 * Chooses and caches translator back ends by TranslatorType, and reports which back ends cover a
 * given language direction. getTranslator is the single entry point: it returns the instance
 * cached in _services or builds one through a create method, and that method also stores it so
 * later calls reuse it. For the keyed back ends, a new valid key replaces the cached instance.
 * Both query methods go through getTranslator and read each translator's supportedLangDirections,
 * matching languages by id.
 */
package com.syladex.fc.translation

import Y1.Language
import Y1.LanguageBase
import Y1.LanguagePair
import Y1.LanguagePairImpl
import Y1.LanguagePosition

import android.content.Context

import com.syladex.fc.editing.TranslatorType

import h2.Translator

import i2.DeeplTranslator

import j2.GoogleFreeTranslator

import l2.MultitranTranslator

import m2.YandexDictionary

import s2.AppUtils

class TranslatorService constructor(private val _context: Context) : AbstractTranslatorService {
    /**
     * Holds one translator per type; every create method writes here, so the latest instance built
     * for a type replaces any earlier one.
     */
    private val _services: MutableMap<TranslatorType, Translator> = mutableMapOf()


    /**
     * Compares entries by id, with the key as the first language and the value as the second, so
     * direction matters: an entry A→B matches firstLanguage A and secondLanguage B but not B and
     * A. An empty collection gives false.
     */
    private fun containLanguages(
        collection: Collection<MutableMap.MutableEntry<LanguageBase, LanguageBase>>,
        firstLanguage: Language,
        secondLanguage: Language
    ): Boolean
    {
        collection?.let { collection ->
            for (entry in collection) {
                if (entry.key.id == firstLanguage.id && entry.value.id == secondLanguage.id)
                    return true
            }
        }

        return false
    }

    /**
     * Each create method builds a fresh instance and overwrites the cache entry for its type, even
     * when one already exists.
     */
    private fun createDeeplTranslation(apiKey: String): Translator {
        val translator = DeeplTranslator(apiKey)
        _services[TranslatorType.DEEPL] = translator
        return translator
    }

    private fun createGoogleTranslation(): Translator {
        val translator = GoogleFreeTranslator()
        _services[TranslatorType.GOOGLE_FREE] = translator
        return translator
    }

    private fun createMultitran(): Translator {
        // Multitran and Yandex are given the application context rather than the context passed to
        // this service.
        val translator = MultitranTranslator(_context.applicationContext)
        _services[TranslatorType.MULTITRAN] = translator
        return translator
    }

    private fun createYandex(apiKey: String): Translator {
        val translator = YandexDictionary(apiKey, _context.applicationContext)
        _services[TranslatorType.YANDEX] = translator
        return translator
    }

    /**
     * Each direction entry becomes a LanguagePair, with the key in the FIRST position and the
     * value in the SECOND; if getTranslator yields null, the result is an empty list.
     */
    override fun getLanguagePairsSupportedByTranslator(translatorType: TranslatorType): List<LanguagePair> {
        val list: MutableList<LanguagePair> = mutableListOf()
        getTranslator(translatorType)?.let { translator ->
            for (entry in translator.supportedLangDirections) {
                val pair = LanguagePairImpl().apply {
                    setLanguage(LanguagePosition.FIRST, entry.key as Language)
                    setLanguage(LanguagePosition.SECOND, entry.value as Language)
                }
                list.add(pair)
            }
        }
        return list
    }

    /**
     * Checks Multitran, Yandex and DeepL in that order and adds each type whose directions contain
     * firstLanguage→secondLanguage; no other type can appear in the result.
     */
    override fun getSupportedTranslators(firstLanguage: Language, secondLanguage: Language): Set<TranslatorType> {
        val set: MutableSet<TranslatorType> = mutableSetOf()

        val multitran = TranslatorType.MULTITRAN
        val multitranTranslator: Translator? = getTranslator(multitran)
        val yandex = TranslatorType.YANDEX
        val yandexTranslator: Translator? = getTranslator(yandex)
        val deepl = TranslatorType.DEEPL
        val deeplTranslator: Translator? = getTranslator(deepl)
        multitranTranslator!!.supportedLangDirections.let {
            if (containLanguages(it, firstLanguage, secondLanguage))
                set.add(multitran)
        }
        yandexTranslator!!.supportedLangDirections.let {
            if (containLanguages(it, firstLanguage, secondLanguage))
                set.add(yandex)
        }
        deeplTranslator!!.supportedLangDirections.let {
            if (containLanguages(it, firstLanguage, secondLanguage))
                set.add(deepl)
        }

        return set
    }

    override fun getTranslator(type: TranslatorType, apiKey: String): Translator? {
        var translator: Translator? = null

        var key: String = apiKey

        // Types other than YANDEX, MULTITRAN and DEEPL return null, so no translator is built for
        // them here.
        when(type) {
            TranslatorType.YANDEX -> {
                val cached = _services[TranslatorType.YANDEX] ?: createYandex(key)
                // With no cached instance, one is built with the given key before the key check
                // below runs.
                var yandexDictionary = cached as YandexDictionary
                translator = yandexDictionary
                // A different valid key replaces the cached instance
                if (AppUtils.isValidKey(key) && (yandexDictionary.apiKey != key)) {
                    val created = createYandex(key)
                    translator = created as YandexDictionary
                }
            }
            TranslatorType.MULTITRAN -> {
                // Multitran takes no key, so the cached instance is reused as is.
                translator = _services[TranslatorType.MULTITRAN] ?: createMultitran()
            }
            TranslatorType.DEEPL -> {
                val cached = _services[TranslatorType.DEEPL] ?: createDeeplTranslation(key)
                var deeplTranslator = cached as DeeplTranslator
                translator = deeplTranslator
                // Same rule as for Yandex: a key that AppUtils.isValidKey accepts and that differs
                // from the cached apiKey builds a new instance, which also replaces the cache
                // entry; an invalid key keeps the cached instance.
                if (AppUtils.isValidKey(key) && deeplTranslator.apiKey != key) {
                    val created = createDeeplTranslation(key)
                    translator = created as DeeplTranslator
                }
            }
            else -> translator = null
        }
        return translator
    }
}

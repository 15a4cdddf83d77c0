package com.syladex.fc.presentation.value_objects;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.syladex.fc.presentation.enums.TranslatorType;

import java.util.ArrayList;
import java.util.Map;

import pairs.LanguagePair;

import language.TranslatorLanguage;

import translation.Translator2;

/**
 * Holds a translator together with the language pairs it reports as supported.
 */
public class TranslatorInfo {
    /**
     * HashMultimap keeps each from/to pair only once, so duplicate pairs from the translator
     * collapse.
     */
    private final Multimap<TranslatorLanguage, TranslatorLanguage> mTranslatorSupportedLanguages = Multimaps.<TranslatorLanguage, TranslatorLanguage>synchronizedMultimap(HashMultimap.<TranslatorLanguage, TranslatorLanguage>create());

    public TranslatorType mType;
    public Translator2 mTranslator;


    public TranslatorInfo(Translator2 translator, TranslatorType type) {
        this.mType = type;
        this.mTranslator = translator;
        ArrayList<LanguagePair> languages = translator.getSupportedLanguagePairs();
        // Iterating a synchronized Multimap must hold its lock, so both writing and reading here
        // lock the map itself.
        synchronized (mTranslatorSupportedLanguages) {
            mTranslatorSupportedLanguages.clear();
            for (LanguagePair language : languages) {
                mTranslatorSupportedLanguages.put((TranslatorLanguage) language.first, (TranslatorLanguage) language.second);
            }
        }

    }

    /**
     * Matches on the id of each language, not on equals or hashCode, so every pair is scanned
     * instead of looked up. A null from or to throws.
     */
    public boolean isTranslationSupported(TranslatorLanguage from, TranslatorLanguage to) {
        boolean result = false;
        synchronized (mTranslatorSupportedLanguages) {
            for (Map.Entry<TranslatorLanguage, TranslatorLanguage> entry : mTranslatorSupportedLanguages.entries()) {
                result = entry.getKey().id == from.id && entry.getValue().id == to.id;
                if (result) {
                    break;
                }
            }
        }
        return result;
    }
}

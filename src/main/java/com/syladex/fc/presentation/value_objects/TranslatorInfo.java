/*
 * Pairs a Translator with its TranslatorType. It copies the translator's supported
 * source-to-target language pairs once, at construction. isTranslationSupported then answers from
 * that copy instead of asking the translator again. The copy is a synchronized HashMultimap keyed
 * by source language, so one source can map to several targets.
 */
package com.syladex.fc.presentation.value_objects;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.syladex.fc.presentation.enums.TranslatorType;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;

import com.syladex.core.languages.LanguageType;

import translation.Translator;

public class TranslatorInfo {
    /**
     * Being set-based, HashMultimap stores a repeated pair only once.
     */
    private final Multimap<LanguageType, LanguageType> mTranslatorSupportedLanguages = Multimaps.<LanguageType, LanguageType>synchronizedMultimap(HashMultimap.<LanguageType, LanguageType>create());

    public TranslatorType mType;
    public Translator mTranslator;


    public TranslatorInfo(Translator translator, TranslatorType type) {
        this.mType = type;
        this.mTranslator = translator;
        java.util.List<Pair<LanguageType, LanguageType>> languages = translator.getLanguagePairs();
        // A synchronized multimap still needs a manual lock on itself for bulk changes and
        // iteration.
        synchronized (mTranslatorSupportedLanguages) {
            mTranslatorSupportedLanguages.clear();
            for (Pair<LanguageType, LanguageType> language : languages) {
                mTranslatorSupportedLanguages.put(language.getFirst(), language.getSecond());
            }
        }

    }

    public boolean isTranslationSupported(LanguageType from, LanguageType to) {
        boolean result = false;
        synchronized (mTranslatorSupportedLanguages) {
            for (Map.Entry<LanguageType, LanguageType> entry : mTranslatorSupportedLanguages.entries()) {
                // Matches by language id rather than object equality and stops at the first hit.
                // An empty cache or an unlisted pair gives false.
                result = entry.getKey().id == from.id && entry.getValue().id == to.id;
                if (result) {
                    break;
                }
            }
        }
        return result;
    }
}

/*
 * Snapshots the language pairs a translator supports and answers whether a given direction is
 * among them. The constructor copies translator.a() into a HashMultimap keyed by source language,
 * so one source can have many targets and a pair listed twice is stored once. Both the fill and
 * the scan lock on the map.
 */
package com.syladex.fc.editing;

import I2.a_2;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.List;
import java.util.Map;

import p3.m_2;

import z2.p_2;

public class TranslatorInfo {
    public a_2 mTranslator;
    public TranslatorType mType;
    private final Multimap<p_2,p_2> mTranslatorSupportedLanguages = Multimaps.e(HashMultimap.B());
    public TranslatorInfo(a_2 translator, TranslatorType type) {
        mType = type;
        mTranslator = translator;
        List<m_2<p_2, p_2>> supportedLanguages = translator.a();
        synchronized (mTranslatorSupportedLanguages) {
            mTranslatorSupportedLanguages.clear();
            for (m_2<p_2, p_2> p: supportedLanguages) {
                mTranslatorSupportedLanguages.put(p.c(), p.d());
            }
        }
    }

    /**
     * Linear scan that compares languages by getId() rather than by object identity. Direction
     * matters: with stored pairs A→B and A→C, (A, C) is true but (C, A) is false.
     */
    public boolean isTranslationSupported(p_2 languageFrom, p_2 languageTo) {
        synchronized (mTranslatorSupportedLanguages) {
            for(Map.Entry<p_2, p_2> entry: mTranslatorSupportedLanguages.entries()) {
                if ((entry.getKey().getId() == languageFrom.getId()) && (entry.getValue().getId() == languageTo.getId()))
                    return true;
            }
        }
        return false;
    }
}

/*
 * Mutable holder of three public lists: word translations, examples and synonyms. It can absorb
 * another holder's contents or be cleared. Emptiness is judged by the translations list alone.
 */
package com.syladex.fc.controls.traslation;

import I2.Example;
import I2.WordTranslation;

import java.util.ArrayList;
import java.util.List;

public class CheckedTranslations  {
    public List<WordTranslation> translations;
    public List<Example> examples;
    public List<String> synonyms;

    public CheckedTranslations() {
        super();
        translations = new ArrayList<WordTranslation>();
        examples = new ArrayList<Example>();
        synonyms = new ArrayList<String>();


    }

    /**
     * Appends the other holder's entries to each matching list in order and keeps duplicates. The
     * argument must be non-null.
     */
    public void add(CheckedTranslations translations) {
        this.translations.addAll(translations.translations);
        this.examples.addAll(translations.examples);
        this.synonyms.addAll(translations.synonyms);
    }

    public void clear(){
        this.translations.clear();
        this.examples.clear();
        this.synonyms.clear();
    }

    /**
     * Examples or synonyms alone do not count as content here.
     */
    public boolean isEmpty(){
        return this.translations.isEmpty();
    }

    public boolean isNotEmpty(){
        return !this.isEmpty();
    }


}

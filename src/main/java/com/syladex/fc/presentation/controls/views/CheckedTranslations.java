/*
 * Mutable holder of three public lists: translations, examples and synonyms. add appends another
 * holder's lists, keeping duplicates. clear empties all three. Emptiness is judged by translations
 * alone, so a holder with only examples or synonyms counts as empty.
 */
package com.syladex.fc.presentation.controls.views;

import java.util.ArrayList;
import java.util.List;

import translation.Example;
import translation.WordTranslation;

public class CheckedTranslations {
    public List<WordTranslation> translations;
    public List<Example> examples;
    public List<String> synonyms;

    public CheckedTranslations() {
        translations = new ArrayList<>();
        examples = new ArrayList<>();
        synonyms = new ArrayList<>();
    }

    public void add(CheckedTranslations other) {
        this.translations.addAll(other.translations);
        this.examples.addAll(other.examples);
        this.synonyms.addAll(other.synonyms);
    }

    public void clear() {
        this.translations.clear();
        this.examples.clear();
        this.synonyms.clear();
    }

    public boolean isNotEmpty() {
        return !this.isEmpty();
    }

    public boolean isEmpty() {
        return translations.isEmpty();
    }
}

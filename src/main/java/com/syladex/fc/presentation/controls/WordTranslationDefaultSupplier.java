/*
 * Kotlin no-argument function that returns WordTranslation.buildTranslationsMap() each time invoke
 * is called.
 */
package com.syladex.fc.presentation.controls;

import kotlin.jvm.functions.Function0;

public final class WordTranslationDefaultSupplier implements Function0 {
    @Override 
    public final Object invoke() {
        return WordTranslation.buildTranslationsMap();
    }
}

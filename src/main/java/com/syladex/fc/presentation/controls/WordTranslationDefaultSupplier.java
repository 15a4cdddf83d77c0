package com.syladex.fc.presentation.controls;

import functions.NoArgFunction;

public final class WordTranslationDefaultSupplier implements NoArgFunction {
    @Override 
    public final Object invoke() {
        // The map builder runs on every invoke; nothing is cached here.
        return WordTranslation.buildTranslationsMap();
    }
}

package com.syladex.fc.presentation.core.interfaces;

import com.syladex.fc.base.sqlite.IEntireDataBase;

import app.grammar.LanguagePair;

/**
 * Extends the localizer contract with the current language pair and the entire database.
 */
public interface ISupportLanguageOperationActivity extends ISupportLocalizerActivity {
    LanguagePair recoverLanguages();

    IEntireDataBase getEntireDatabase();
}

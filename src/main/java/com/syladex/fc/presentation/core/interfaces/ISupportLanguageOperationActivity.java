/*
 * Lets language-related code get the current language pair and the whole database, in addition to
 * the localizer host members.
 */
package com.syladex.fc.presentation.core.interfaces;

import com.syladex.fc.base.sqlite.IEntireDataBase;

import app.grammar.LanguagePair2;

public interface ISupportLanguageOperationActivity extends ISupportLocalizerActivity {
    LanguagePair2 recoverLanguages();

    IEntireDataBase getEntireDatabase();
}

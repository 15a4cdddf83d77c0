/*
 * Kotlin no-argument function that calls one of seven WordTranslation factories for the stored
 * translation, chosen by the integer given at construction. The result is a scope, a job, a
 * progress dialog, or one of four translation sources. Every invoke calls the chosen factory
 * again, and nothing is cached here.
 */
package com.syladex.fc.presentation.controls;

import kotlin.jvm.functions.Function0;

public final class WordTranslationSupplier implements Function0 {
    public final int type;
    public final WordTranslation translation;

    public WordTranslationSupplier(WordTranslation wordTranslation, int i) {
        this.type = i;
        this.translation = wordTranslation;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return WordTranslation.createScope(this.translation);
            case 1:
                return WordTranslation.createJob(this.translation);
            case 2:
                return WordTranslation.createProgressDialog(this.translation);
            case 3:
                return WordTranslation.createMultitranTranslation(this.translation);
            case 4:
                return WordTranslation.createYandexTranslation(this.translation);
            case 5:
                return WordTranslation.createGoogleFreeTranslation(this.translation);
            // Any type outside 0 to 5, such as 6 or -1, selects the DeepL factory.
            default:
                return WordTranslation.createDeepLTranslation(this.translation);
        }
    }
}

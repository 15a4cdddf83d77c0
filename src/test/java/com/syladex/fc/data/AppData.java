package com.syladex.fc.data;

import org.robolectric.RuntimeEnvironment;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.app.providers.CleanArchitectureProvider;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.impl.EntireDataBase;
import com.syladex.fc.domain.repositories.DatabaseSource;
import com.syladex.fc.presentation.features.app.MainApplication;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The running MainApplication's data layer, as its screens reach it. */
final class AppData {

    private AppData() {
    }

    static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    static CleanArchitectureProvider provider() {
        return app().getProvider();
    }

    /** The working database, loaded as the settings screen does when it is not yet (the source inits itself when first read). */
    static IEntireDataBase database() {
        DatabaseSource source = provider().getData().getSources().getDataBaseSource();
        if (!source.isLoaded()) source.load();
        return source.getDataBase();
    }

    /** Predefined categories of a pair into the working database, as MainActivity's template job loads them. */
    static boolean loadPredefined(LanguageType first, LanguageType second) {
        return provider().getData().getSources().getTemplateDatabaseSource()
                .loadTemplateLibrary(database(), first, second);
    }

    /** A second copy read from the stored rows, to see what was really saved. */
    static IEntireDataBase storedCopy() {
        EntireDataBase copy = new EntireDataBase("stored", database().getDataBase());
        copy.load();
        return copy;
    }

    /** Runs the main looper until the condition holds (the app's coroutines hop to Dispatchers.Main). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}

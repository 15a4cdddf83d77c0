package com.syladex.fc.words;

import org.robolectric.RuntimeEnvironment;

import app.grammar.LanguagePair2;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.data.sources.AndroidDataBaseSource;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.base.sqlite.IndexType;

/** Shared setup of the words tests: the intro done and one English-Russian category that takes new words. */
final class WordsTestHelper {

    private WordsTestHelper() {
    }

    static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** What the intro sets when it is done (IntroViewModel.onDonePressed). */
    static void introDone() {
        app().getProvider().getInfrastructure().getManagers().getHintManager()
                .setDisplayed(HintManager.Types.INTRO_WAS_SHOWED, true);
    }

    static IEntireDataBase database() {
        AndroidDataBaseSource source = (AndroidDataBaseSource) app().getDependencies().getData().getSources().getDataBaseSource();
        if (!source.isLoaded()) source.load();
        return source.getDataBase();
    }

    /** A category English-Russian saved as ApplicationViewModel.invokeCategoryCreated saves it, made the default for adding words. */
    static IBase category() {
        IBase base = Factory.getFactory().createBase();
        base.setLanguage(IndexType.FIRST, LanguageType.ENG);
        base.setLanguage(IndexType.SECOND, LanguageType.RUS);
        base.setName(IndexType.FIRST, "Animals");
        base.setName(IndexType.SECOND, "Животные");
        database().addBase(base);
        base.save();
        LanguagePair2 pair = new LanguagePair2();
        pair.setLanguages(LanguageType.ENG, LanguageType.RUS);
        app().getDependencies().getData().getRepositories().getLanguageRepository().saveLanguagePair(pair);
        app().getDependencies().getData().getCoordinators().getDefaultCategoriesCoordinator()
                .addDefaultCategory(LanguageType.RUS, LanguageType.ENG, base);
        return base;
    }

    /** Taps a view as a finger would: the app's buttons may hand their click listener to an inner view. */
    static boolean tap(android.view.View view) {
        if (view.hasOnClickListeners()) return view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (tap(((android.view.ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /** Controls shown on screen that a user can tap but that say nothing: no text (in them or their children; a custom button's fallback "default" is none) and no description. */
    static java.util.List<String> wordlessControls(android.view.View view) {
        java.util.List<String> found = new java.util.ArrayList<>();
        if (!view.isShown()) return found;
        if (view.isClickable() && !(view instanceof android.widget.EditText) && !saysSomething(view))
            found.add(view.getClass().getSimpleName() + (view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : ""));
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                found.addAll(wordlessControls(((android.view.ViewGroup) view).getChildAt(i)));
        return found;
    }

    private static boolean saysSomething(android.view.View view) {
        if (view.getContentDescription() != null && view.getContentDescription().length() > 0) return true;
        if (view instanceof android.widget.TextView) {
            String text = ((android.widget.TextView) view).getText().toString().trim();
            return text.length() > 0 && !text.equals("default");   // a custom button's fallback
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (((android.view.ViewGroup) view).getChildAt(i).isShown() && saysSomething(((android.view.ViewGroup) view).getChildAt(i))) return true;
        return false;
    }
}

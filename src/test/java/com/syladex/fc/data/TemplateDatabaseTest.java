/*
 * Checks the asset template database with two language pairs. For a pair that uses Turkish,
 * loadBases returns null. For English-German, the predefined categories are loaded through
 * AppData.loadPredefined, and the test confirms that they were saved with words and with that
 * language pair, and that the in-memory working database lists the pair as well.
 */
package com.syladex.fc.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.impl.TemplateDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Predefined categories come from the asset database for a language pair. */
@RunWith(RobolectricTestRunner.class)
public class TemplateDatabaseTest {

    @Test
    public void aLanguageTheTemplateLacksGivesNoCategories() {
        // The template is built from the application context and must be loaded before loadBases
        // is called.
        TemplateDatabase template = new TemplateDatabase(RuntimeEnvironment.getApplication());
        template.load();

        // The result is null, not an empty list, when the template lacks one of the languages.
        assertNull(template.loadBases(LanguageType.ENG.id, LanguageType.TUR.id));
    }

    /** The way MainActivity.createTemplateDatabase loads a pair (its job's onJob): the template source, into the working database. */
    @Test
    public void aPairTheTemplateHoldsIsLoadedIntoTheAppDatabase() {
        IEntireDataBase database = AppData.database();
        // loadPredefined reports true when the pair was loaded into the working database.
        assertTrue(AppData.loadPredefined(LanguageType.ENG, LanguageType.GER));

        // The categories are read back from the stored rows, so this shows what was saved.
        List<IBase> bases = AppData.storedCopy().getBases();
        assertFalse("the predefined categories were saved", bases.isEmpty());
        assertTrue(bases.get(0).getLanguagePair().containsBoth(LanguageType.ENG, LanguageType.GER));
        assertTrue("the categories hold words", bases.get(0).getTotalWordsNumber() > 0);
        // The in-memory working database also lists the pair that was loaded.
        assertTrue(database.getLanguagePairs().get(0).containsBoth(LanguageType.ENG, LanguageType.GER));
    }
}

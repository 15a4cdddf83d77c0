package com.syladex.fc.data;

import static org.junit.Assert.assertNull;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.impl.TemplateDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Predefined categories come from the asset database for a language pair (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class TemplateDatabaseTest {

    @Test
    public void aLanguageTheTemplateLacksGivesNoCategories() {
        TemplateDatabase template = new TemplateDatabase(RuntimeEnvironment.getApplication());
        template.load();

        assertNull(template.loadBases(LanguageType.ENG.id, LanguageType.TUR.id));
    }
}

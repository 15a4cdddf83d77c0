/*
 * Drives category and word changes through the app's models on the running database, and checks
 * them against AppData.storedCopy(), which reads the saved rows anew rather than the objects in
 * memory. A category is created by signalling UserCategoryModel and then running the main looper
 * until the category shows up in the database, because that creation is handled on the main looper
 * and not within the signal call. A word is added with record(), and its state is saved before the
 * record itself. The remaining tests cover single cases: a state with null games, cloning a word
 * with an unsaved picture, deleting today's statistic item, and equality of picture copies.
 */
package com.syladex.fc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.base.sqlite.impl.LxMedia;
import com.syladex.fc.data.models.DatabaseModel;
import com.syladex.fc.data.models.UserCategoryModel;
import com.syladex.fc.data.providers.models.ModelsProvider;
import com.syladex.fc.statistic.sqlite.impl.State;
import com.syladex.fc.userstatistic.sqlite.IUserStatistic;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.grammar.TranslationEntry;
import app.grammar.TranslationPairs;

import java.util.Collections;
import java.util.HashSet;

/**
 * Categories and words created, read, changed and deleted through the app's DatabaseModel on the
 * running MainApplication's SQLite database. Categories go the way the add/rename dialog
 * sends a new one (UserCategoryModel signal, handled by ApplicationViewModel); words the way WordEditActivity
 * saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseModelTest {

    /**
     * Linear search by first-language name that returns the first match; null means there is no
     * such category, which is what the deletion check relies on.
     */
    private static IBase find(IEntireDataBase database, String firstName) {
        for (IBase base : database.getBases()) {
            if (firstName.equals(base.getName(IndexType.FIRST))) return base;
        }
        return null;
    }

    /**
     * English goes in the first slot and German in the second, matching the IndexType.FIRST and
     * IndexType.SECOND reads in the assertions.
     */
    private static TranslationPairs names(String english, String german) {
        return new TranslationPairs(new TranslationEntry(LanguageType.ENG, english), new TranslationEntry(LanguageType.GER, german));
    }

    @Test
    public void categoriesAndWordsAreStoredChangedAndDeleted() throws Exception {
        // Loading the source first means the model's database is the loaded one.
        AppData.database();
        ModelsProvider models = AppData.provider().getData().getModels();
        DatabaseModel databaseModel = models.getDatabaseModel();
        IEntireDataBase database = databaseModel.getDatabase();
        UserCategoryModel categories = models.getUserCategoryModel();

        categories.getUserCategoryCreationSignal().signal(new UserCategoryModel.OutputInfo.CreateCategory(names("Animals", "Tiere"), false));
        // The category is created asynchronously, so the looper runs until it appears, for at most
        // about 5 seconds.
        AppData.idleUntil(() -> find(database, "Animals") != null);
        IBase category = find(database, "Animals");
        assertNotNull("the created category is in the app's database", category);
        assertEquals("Tiere", category.getName(IndexType.SECOND));
        // After the new English-German category is created, that pair is the model's first
        // language pair.
        assertTrue(databaseModel.getDatabaseLanguagePairs().get(0).containsBoth(LanguageType.ENG, LanguageType.GER));

        // The record is only added in memory at this point; nothing of it is stored until the two
        // saves below.
        IRecord record = record(category, "dog", "Hund");
        record.getState().save();
        record.save();

        // A fresh copy read from the rows, so this checks what was saved and not the in-memory
        // record.
        IBase stored = find(AppData.storedCopy(), "Animals");
        assertNotNull("the category was saved", stored);
        assertEquals(1, stored.getRecords().size());
        assertEquals("Hund", stored.getRecords().get(0).getWord(IndexType.SECOND).getWord());

        // Only the in-memory word changes here; the stored row changes once save() runs again.
        record.getWord(IndexType.SECOND).setWord("der Hund");
        record.save();
        assertEquals("der Hund", find(AppData.storedCopy(), "Animals").getRecords().get(0).getWord(IndexType.SECOND).getWord());

        record.delete();
        assertEquals(0, find(AppData.storedCopy(), "Animals").getRecords().size());
        // The category is deleted after its record, and then find on a new stored copy returns
        // null.
        category.delete();
        assertNull("the deleted category is gone from the stored rows", find(AppData.storedCopy(), "Animals"));
    }

    /** A word stored with no games (as a restored backup whose statistic has none leaves it) is read back. */
    @Test
    public void wordStoredWithNoGamesIsReadBack() throws Exception {
        IBase category = category("Colours", "Farben");
        IRecord record = record(category, "red", "rot");
        ((State) record.getState()).setGames(null);
        record.getState().save();
        record.save();
        assertEquals(1, find(AppData.storedCopy(), "Colours").getRecords().size());
    }

    /** Copying a word whose picture is not saved yet (as template words are combined) leaves the word its picture. */
    @Test
    public void copyingAWordKeepsItsUnsavedPicture() throws Exception {
        IRecord record = record(category("Animals", "Tiere"), "cat", "Katze");
        // An 8×8 bitmap filled red gives the picture exactly one value.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ILxMedia picture = Factory.getFactory().createMedia();
        picture.addValue(Factory.getFactory().createMediaValue(red));
        record.setMedia(picture);
        // The clone must carry the one value, and the original must still hold its one value
        // afterwards.
        assertEquals(1, record.clone(IRecord.class).getMedia().getSize());
        assertEquals("the copied word keeps its picture", 1, record.getMedia().getSize());
    }

    /** A deleted day item of the user statistic leaves the statistic: today's item is made anew. */
    @Test
    public void deletedUserStatisticItemLeavesTheStatistic() throws Exception {
        IUserStatistic statistic = AppData.database().getUserStatistic();
        IUserStatisticItem today = statistic.getCurrentItem();
        today.delete();
        // After delete, getCurrentItem must hand out a different instance.
        assertNotSame("the deleted item is not handed out again", today, statistic.getCurrentItem());
    }

    /** A picture with no values yet has no content types. */
    @Test
    public void pictureWithNoValuesHasNoContentTypes() {
        // An empty media object yields an empty string.
        assertEquals("", ((LxMedia) Factory.getFactory().createMedia()).getContentTypes());
    }

    /** A picture and its copy are equal, so a hash set holding one holds the other. */
    @Test
    public void pictureAndItsCopyHashAlike() {
        ILxMedia picture = Factory.getFactory().createMedia();
        picture.addValue(Factory.getFactory().createMediaValue(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ILxMedia copy = picture.clone(ILxMedia.class);
        assertEquals(picture, copy);
        // A HashSet finds the copy only if equals and hashCode both agree between the picture and
        // its copy.
        assertTrue("the copy is found by its hash", new HashSet<>(Collections.singletonList(picture)).contains(copy));
    }

    /**
     * Takes the same signal-then-idle path as the first test; if the category does not appear
     * within about 5 seconds, find returns null.
     */
    private static IBase category(String english, String german) throws Exception {
        IEntireDataBase database = AppData.database();
        AppData.provider().getData().getModels().getUserCategoryModel().getUserCategoryCreationSignal()
                .signal(new UserCategoryModel.OutputInfo.CreateCategory(names(english, german), false));
        AppData.idleUntil(() -> find(database, english) != null);
        return find(database, english);
    }

    /**
     * The record is added to the category but not saved; callers save its state and then the
     * record.
     */
    private static IRecord record(IBase category, String first, String second) {
        Factory factory = Factory.getFactory();
        IRecord record = factory.createRecord();
        record.setWord(IndexType.FIRST, factory.createWord(first, "", "", ""));
        record.setWord(IndexType.SECOND, factory.createWord(second, "", "", ""));
        category.addRecord(record);
        return record;
    }
}

/*
 * Runs the app's delete and merge category managers on WorkManager and checks both the final work
 * state and the database afterwards. A @Before step first lets one pending emission of the tagged
 * work through. It then installs a new WorkManagerImpl delegate bound to this test's Application.
 * Each test loads the database source and creates categories through the user category model's
 * signal, waiting until each can be found by name. It then enqueues a worker and polls its
 * WorkInfo until the expected final state. Both the app and state() reach the installed delegate
 * through WorkManager.getInstance.
 */
package com.syladex.fc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.models.UserCategoryModel;
import com.syladex.fc.domain.repositories.DatabaseSource;
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteCategoriesDataIntent;
import com.syladex.fc.services.data_manipulation.intents.merge.MergeCategoriesDataIntent;
import com.syladex.fc.services.data_manipulation.managers.delete.DeleteCategoriesManager;
import com.syladex.fc.services.data_manipulation.value_objects.WorkerUUID;
import com.syladex.fc.statistic.sqlite.IState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.grammar.TranslationEntry;
import app.grammar.TranslationPairs;

/** A data manipulation (delete categories) runs as a GeneralManipulator on WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class DataManipulationWorkerTest {

    /**
     * Scans the bases in order and returns the first whose FIRST-index name equals the given one,
     * or null. The tests use the null both to wait for a creation and to confirm a deletion.
     */
    private static IBase find(IEntireDataBase database, String name) {
        for (IBase base : database.getBases()) if (name.equals(base.getName(IndexType.FIRST))) return base;
        return null;
    }

    /**
     * Blocks on the future from getWorkInfoById. A null WorkInfo means WorkManager knows no work
     * with that id. Any failure of get is turned into an AssertionError, so callers need no throws
     * clause.
     */
    private static WorkInfo.State state(MainApplication app, UUID id) {
        try {
            WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(id).get();
            return info == null ? null : info.getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric keeps WorkManager's singleton, bound to an earlier test's Application, in the JVM; a device starts a fresh one.
     * The app's start-up cancelAllJobs() cancels the tagged work on the first emission of its LiveData: that emission is let
     * through here (WorkManager's queries run in order), so it cannot cancel the work a test enqueues.
     */
    @Before
    public void freshWorkManager() {
        // This still reaches the WorkManager in place before the delegate swap below, the instance
        // whose pending emission has to be let through.
        LiveData<List<WorkInfo>> tagged = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTagLiveData("DataManipulationWorkerId");
        boolean[] emitted = new boolean[1];
        Observer<List<WorkInfo>> observer = infos -> emitted[0] = true;
        tagged.observeForever(observer);
        // The one-element array lets the observer lambda set a flag, which a plain local variable
        // could not do. The result of Settle.until is not checked: if no emission comes, the
        // observer is removed anyway.
        Settle.until(() -> emitted[0]);
        tagged.removeObserver(observer);
        Configuration configuration = new Configuration.Builder().build();
        // setDelegate makes every later WorkManager.getInstance call return this instance, built
        // with default Configuration and its task executor.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @Test
    public void deletingACategoryRunsOnWorkManagerAndAGoneCategoryFailsTheWork() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        DatabaseSource source = app.getProvider().getData().getSources().getDataBaseSource();
        // Loads the source only when it is not already loaded.
        if (!source.isLoaded()) source.load();
        IEntireDataBase database = source.getDataBase();
        IBase category = create(app, database, "Tools", "Werkzeuge");

        DeleteCategoriesManager manager = app.getProvider().getData().getCoordinators()
                .getDataManipulationCoordinator().getDeleteCategories();
        // The returned WorkerUUID carries the id used to poll the work's state.
        WorkerUUID work = manager.runWorker(new DeleteCategoriesDataIntent(Collections.singletonList(category)), false);
        assertNotNull(work.getId());
        // The polling result is ignored, so if polling gives up, the assert on the next line
        // reports the state actually reached.
        Settle.until(() -> state(app, work.getId()) == WorkInfo.State.SUCCEEDED);
        assertEquals(WorkInfo.State.SUCCEEDED, state(app, work.getId()));
        // A SUCCEEDED state alone is not enough: the category must also be gone from the database.
        assertNull(find(database, "Tools"));

        // the category is gone: a second run reads no category from its ids and the work fails
        WorkerUUID again = manager.runWorker(new DeleteCategoriesDataIntent(Collections.singletonList(category)), false);
        // The same IBase object is passed again, although its category no longer exists in the
        // database.
        Settle.until(() -> state(app, again.getId()) == WorkInfo.State.FAILED);
        assertEquals(WorkInfo.State.FAILED, state(app, again.getId()));
        // The only category in the database was the one created here, so the failed run must leave
        // the database with zero bases.
        assertEquals(0, database.getBases().size());
    }

    /**
     * Creates the category by signalling the user category model, not by writing to the database.
     * It then returns the base that find locates under the English name.
     */
    private static IBase create(MainApplication app, IEntireDataBase database, String english, String german) {
        app.getProvider().getData().getModels().getUserCategoryModel().getUserCategoryCreationSignal().signal(
                new UserCategoryModel.OutputInfo.CreateCategory(new TranslationPairs(
                        new TranslationEntry(LanguageType.ENG, english), new TranslationEntry(LanguageType.GER, german)), false));
        // assertTrue makes a timeout fail here instead of letting a null reach the caller.
        assertTrue(Settle.until(() -> find(database, english) != null));
        return find(database, english);
    }

    /** Words merged into a category (no categories with them) count in its word statistic. */
    @Test
    public void wordsMergedIntoACategoryCountAsItsNewWords() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        DatabaseSource source = app.getProvider().getData().getSources().getDataBaseSource();
        if (!source.isLoaded()) source.load();
        IEntireDataBase database = source.getDataBase();
        IBase tools = create(app, database, "Tools", "Werkzeuge");
        IBase garden = create(app, database, "Garden", "Garten");
        Factory factory = Factory.getFactory();
        // Each pair becomes one record, with the English word at FIRST, the German word at SECOND
        // and empty extra fields. Both records are added to "Tools".
        for (String[] pair : new String[][] {{"spade", "Spaten"}, {"rake", "Rechen"}}) {
            IRecord record = factory.createRecord();
            record.setWord(IndexType.FIRST, factory.createWord(pair[0], "", "", ""));
            record.setWord(IndexType.SECOND, factory.createWord(pair[1], "", "", ""));
            tools.addRecord(record);
            record.getState().save();
            record.save();
        }

        // The merge has "Garden" as its target, an empty category list and both "Tools" records as
        // its words, matching the case "words, no categories".
        WorkerUUID work = app.getProvider().getData().getCoordinators().getDataManipulationCoordinator().getMergeCategories()
                .runWorker(new MergeCategoriesDataIntent(new DataCategoryInfo.Regular(garden),
                        Collections.emptyList(), new ArrayList<>(tools.getRecords())), false);
        Settle.until(() -> state(app, work.getId()) == WorkInfo.State.SUCCEEDED);
        assertEquals(WorkInfo.State.SUCCEEDED, state(app, work.getId()));
        assertEquals(2, garden.getRecords().size());
        // Both merged words, 2 of 2 records, must count as NEW_WORDS in the target's statistic.
        assertEquals(2, garden.getAllNumberOf(IState.GeneralStatus.NEW_WORDS));
    }
}

package com.syladex.fc.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.base.sqlite.impl.EntireDataBase;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.domain.repositories.DatabaseSource;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.statistic.sqlite.IState;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.function.BooleanSupplier;

/** Learn/repeat/check tests: a category of five English-Russian words, opened from MainActivity's play menu. */
final class LearnTestSupport {
    static final String[][] WORDS = {{"cat", "koshka"}, {"dog", "sobaka"}, {"house", "dom"}, {"tree", "derevo"}, {"sun", "solntse"}};

    private LearnTestSupport() {
    }

    static IEntireDataBase database() {
        DatabaseSource source = MainScreen.app().getProvider().getData().getSources().getDataBaseSource();
        if (!source.isLoaded()) source.load();
        return source.getDataBase();
    }

    /** The word pair of WORDS that `shown` displays, either side. */
    static String[] pairOf(String shown) {
        for (String[] pair : WORDS) if (shown.contains(pair[0]) || shown.contains(pair[1])) return pair;
        throw new AssertionError("no word in " + shown);
    }

    /** The other side of the pair that `shown` displays: the answer to it. */
    static String answerTo(String shown) {
        String[] pair = pairOf(shown);
        return shown.contains(pair[0]) ? pair[1] : pair[0];
    }

    /** The intro done with English native and Russian learnt; a category holding WORDS saved as the word editor saves words. */
    static IBase category() {
        MainScreen.pastIntro(LanguageType.ENG, LanguageType.RUS);
        Factory factory = Factory.getFactory();
        IBase base = factory.createBase();
        base.setLanguage(IndexType.FIRST, LanguageType.ENG);
        base.setLanguage(IndexType.SECOND, LanguageType.RUS);
        base.setName(IndexType.FIRST, "Animals");
        base.setName(IndexType.SECOND, "Zhivotnye");
        base.setCreationDate(new Date());
        base.setLastUpdateDate(new Date());
        database().addBase(base);
        base.save();
        for (String[] pair : WORDS) {
            IRecord record = factory.createRecord();
            record.setWord(IndexType.FIRST, factory.createWord(pair[0], "", "", ""));
            record.setWord(IndexType.SECOND, factory.createWord(pair[1], "", "", ""));
            base.addRecord(record);
            record.getState().save();
            record.save();
        }
        return base;
    }

    /** MainActivity, the category's play button, then the menu rows titled by the strings `rows` (answering the hints between); returns the screen started. */
    static Intent playMenu(int... rows) throws InterruptedException {
        MainActivity main = MainScreen.start();
        ListView list = main.findViewById(R.id.basesListView);
        int row = -1;
        for (int i = 0; i < main.getBasesAdapter().getCount() && row < 0; i++)
            if (main.getBasesAdapter().getCategoryId(i) >= 0) row = i;
        View item = list.getAdapter().getView(row, null, list);
        View play = item.findViewById(R.id.progressbar_classic);
        tap(play != null ? play : item.findViewById(R.id.progressbar_extended));
        for (int title : rows) {
            closeHint();   // the first-time spaced repetition / learned-words check hints
            pick(main.getString(title));
        }
        closeHint();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the row of the newest list dialog whose texts hold `title`. */
    static void pick(String title) {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listview_items);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (texts(row).contains(title)) {
                rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(rows));
    }

    /** Answers a shown hint (a game's first-time help, the play menu's hints) with its positive button. */
    static void closeHint() {
        Dialog hint = ShadowDialog.getLatestDialog();
        if (hint != null && hint.isShowing() && hint.findViewById(R.id.listview_items) == null && hint.findViewById(R.id.btPositive) != null)
            tap(hint.findViewById(R.id.btPositive));
    }

    /** Words of the category as if learnt and then moved up the Leitner boxes to box `order`, last moved `daysAgo` days ago. */
    static void inBox(IBase base, int order, int daysAgo) {
        for (IRecord record : base.getRecords()) {
            IState state = record.getState();
            state.setLearned();
            state.setBox(record.getEntireDataBase().getBoxes().getZeroBox());
            while (state.getBox().getOrder() < order) state.setBoxResult(true);
            state.setLastUpdateDate(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
            state.save();
        }
    }

    /** The recall game's round: Show, then Forgot when the word asked holds `forget` ("" forgets any), else Recalled; returns the word asked. */
    static String recall(Activity game, String forget) {
        String asked = texts(game.findViewById(R.id.game_recallit_Word));
        tap(game.findViewById(R.id.game_recallit_Show));
        run(300);
        boolean forgot = forget != null && asked.contains(forget);
        tap(game.findViewById(forgot ? R.id.game_recallit_Forgot : R.id.game_recallit_Recalled));
        run(1500);
        return asked;
    }

    /** The view is shown after layout, with a size, inside its window (not pushed off the 320x470 screen). */
    static boolean onScreen(View view) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return false;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        return at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight();
    }

    static boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** A tap: the app's buttons may keep their click listener on an inner view. */
    static boolean tap(View view) {
        if (view.hasOnClickListeners()) {
            boolean done = view.performClick();
            idle();
            return done;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tap(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** The card states as stored: a second copy of the database read from its rows. */
    static IBase stored(IBase base) {
        EntireDataBase copy = new EntireDataBase("stored", database().getDataBase());
        copy.load();
        return copy.getBaseById(base.getId());
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets `ms` of the main looper's clock pass (animations, delayed posts). */
    static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 150; i++) {
            run(20);   // the app's coroutines post back; animations take clock time
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        return condition.getAsBoolean();
    }
}

package com.syladex.fc.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.categories.MainScreen;
import com.syladex.billing.enums.PurchaseState;
import com.syladex.billing.enums.SkuPeriod;
import com.syladex.billing.enums.SkuType;
import com.syladex.fc.domain.entities.purchases.CachedPurchaseEntity;
import com.syladex.fc.domain.entities.purchases.CachedPurchaseSnapshot;
import com.syladex.fc.domain.repositories.DatabaseSource;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.viewadapter.GameModeAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The games tests' start: MainActivity past the intro with one English-Russian category of WORDS, and its play menu. */
final class GamesTestSupport {
    static final String[][] WORDS = {{"cat", "koshka"}, {"dog", "sobaka"}, {"house", "dom"}, {"tree", "derevo"}, {"sun", "solntse"}};

    /** The MainActivity of mainWithCategory, to take it through stop and start. */
    static ActivityController<MainActivity> mainScreen;

    private GamesTestSupport() {
    }

    /** Every word and translation of WORDS. */
    static List<String> words() {
        List<String> words = new ArrayList<>();
        for (String[] pair : WORDS) Collections.addAll(words, pair);
        return words;
    }

    /** A speech engine with an English and a Russian voice, as the TTS engine query and ShadowTextToSpeech answer it. */
    static void installSpeechEngine() {
        ComponentName check = new ComponentName("org.voices.alpha", "org.voices.alpha.CheckVoiceData");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(check);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(check, new IntentFilter("android.speech.tts.engine.CHECK_TTS_DATA"));
        for (Locale locale : new Locale[]{Locale.UK, new Locale("ru", "RU")}) {
            ShadowTextToSpeech.addLanguageAvailability(locale);
            ShadowTextToSpeech.addVoice(new Voice(locale.toString(), locale, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        }
    }

    /** The store confirmed a lifetime premium purchase earlier: the purchase cache the billing service answers from until the store is reached. */
    static void premiumPurchased() {
        long now = System.currentTimeMillis();
        CachedPurchaseEntity purchase = new CachedPurchaseEntity("premium_version_2021", SkuType.INAPP, SkuPeriod.LIFE_TIME,
                "premium_version_2021", 1, "purchase-token", now, PurchaseState.PURCHASED, "GPA.0000-0000-0000-00000");
        MainScreen.app().getProvider().getData().getRepositories().getPremiumInformationRepository()
                .setLastCachedPremiumPurchases(Collections.singletonList(new CachedPurchaseSnapshot(now, purchase)));
    }

    /** The engine of the app's speaker answers its start with success (ShadowTextToSpeech never calls onInit itself). */
    static TextToSpeech speechReady() throws InterruptedException {
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return tts;
    }

    /** MainActivity past the intro, showing an English-Russian category that holds WORDS (saved as WordEditActivity saves words). */
    static MainActivity mainWithCategory() throws InterruptedException {
        MainScreen.pastIntro(LanguageType.ENG, LanguageType.RUS);
        DatabaseSource source = MainScreen.app().getProvider().getData().getSources().getDataBaseSource();
        if (!source.isLoaded()) source.load();
        Factory factory = Factory.getFactory();
        IBase base = factory.createBase();
        base.setLanguage(IndexType.FIRST, LanguageType.ENG);
        base.setLanguage(IndexType.SECOND, LanguageType.RUS);
        base.setName(IndexType.FIRST, "Animals");
        base.setName(IndexType.SECOND, "Zhivotnye");
        base.setCreationDate(new Date());
        base.setLastUpdateDate(new Date());
        source.getDataBase().addBase(base);
        base.save();
        for (String[] pair : WORDS) {
            IRecord record = factory.createRecord();
            record.setWord(IndexType.FIRST, factory.createWord(pair[0], "", "", ""));
            record.setWord(IndexType.SECOND, factory.createWord(pair[1], "", "", ""));
            base.addRecord(record);
            record.getState().save();
            record.save();
        }
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        waitFor(() -> main.getBasesAdapter() != null && row(main) >= 0);
        return main;
    }

    private static int row(MainActivity main) {
        for (int i = 0; i < main.getBasesAdapter().getCount(); i++)
            if (main.getBasesAdapter().getCategoryId(i) >= 0) return i;
        return -1;
    }

    /** Taps the category's play button (past the first-time spaced repetition hint): the play menu. */
    static Dialog playMenu(MainActivity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.basesListView);
        View item = list.getAdapter().getView(row(main), null, list);
        View play = item.findViewById(R.id.progressbar_classic);
        MainScreen.tap(play != null ? play : item.findViewById(R.id.progressbar_extended));
        Dialog hint = ShadowDialog.getLatestDialog();
        if (hint != null && hint.findViewById(R.id.btPositive) != null) MainScreen.tap(hint.findViewById(R.id.btPositive));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview_items) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of a play menu (or of its game submenu) whose type tag is `type`; false if there is none. */
    static boolean pick(Dialog menu, Object type) {
        ListView list = menu.findViewById(R.id.listview_items);
        GameModeAdapter<?> adapter = (GameModeAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (type.equals(adapter.getItemType(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return true;
            }
        return false;
    }

    /** Runs the screen MainActivity started, with its intent, through create/start/resume. */
    static <T extends Activity> T started(MainActivity main, Class<T> screen) throws InterruptedException {
        return startedScreen(main, screen).get();
    }

    static <T extends Activity> ActivityController<T> startedScreen(MainActivity main, Class<T> screen) throws InterruptedException {
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    /** The texts a view shows, one after another. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Lets the app's background work and posted steps run for a moment. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}

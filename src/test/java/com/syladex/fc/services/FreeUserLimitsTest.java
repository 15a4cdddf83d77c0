/*
 * Checks, for a user without premium, the reminder and language gates of
 * VersionRestrictionsService and the daily counters for translations and image searches. setUp
 * takes the services provider and preferences from the running MainApplication. Each counter is
 * loaded before use. The tests build a second counter on the same preferences to show that a day's
 * uses are stored there, not only kept in memory.
 */
package com.syladex.fc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.services.billing.BillingService;
import com.syladex.fc.services.billing.VersionRestrictionsService;
import com.syladex.fc.services.counters.GoogleImageUsingTimersCounter;
import com.syladex.fc.services.counters.TranslationUsingTimesCounter;
import com.syladex.fc.services.counters.enums.TimersCounterType;
import com.syladex.fc.services.providers.ServicesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Premium gates and daily counters for a free user (no purchase, release build). */
@RunWith(RobolectricTestRunner.class)
public class FreeUserLimitsTest {
    private ServicesProvider services;
    private PreferenceParams preferences;

    @Before
    public void setUp() {
        MainApplication app = ((MainApplication) RuntimeEnvironment.getApplication());
        services = app.getProvider().getServices();
        preferences = app.getProvider().getInfrastructure().getPreferences().getPreferences();
    }

    @Test
    public void aFreeUserGetsOneReminderAndASecondWaveUserMore() {
        BillingService billing = services.getBillingService();
        VersionRestrictionsService restrictions = services.getVersionRestrictionsService();

        assertFalse(billing.isPremium());
        // canAddReminder takes the number of reminders already set: with 0 a reminder may be
        // added, with 1 it may not, so a free user gets one.
        assertTrue(restrictions.canAddReminder(0));
        assertFalse(restrictions.canAddReminder(1));

        // Only the preference changes, and the same service instance now allows a second reminder,
        // so the flag is read when canAddReminder is called.
        preferences.setParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE, true);
        assertTrue(restrictions.canAddReminder(1));
    }

    @Test
    public void aFreeUserGetsThreeLookupsADayPerDictionaryAndNoGoogleFree() {
        TranslationUsingTimesCounter counter = services.getTranslationTimerCounter();
        // The counter's state comes from preferences, so it is loaded before the first check.
        counter.loadRestrictionTimes();
        // Three checks pass, each followed by one use, and the fourth check is refused, so the
        // limit is 3 per day.
        for (int i = 0; i < 3; i++) {
            assertTrue(counter.canGetTranslation(TimersCounterType.YANDEX_DICTIONARY));
            counter.increaseTimesForTranslation(TimersCounterType.YANDEX_DICTIONARY);
        }
        assertFalse(counter.canGetTranslation(TimersCounterType.YANDEX_DICTIONARY));
        // The limit is counted per type: after three uses of one dictionary type, another type
        // still answers true.
        assertTrue(counter.canGetTranslation(TimersCounterType.DEEPL));
        // This type is refused for a free user even with no uses recorded.
        assertFalse(counter.canGetTranslation(TimersCounterType.GOOGLE_FREE));

        // the day's uses are stored: a new counter read from the preferences refuses too
        TranslationUsingTimesCounter reloaded = new TranslationUsingTimesCounter(preferences, services.getBillingService());
        // The new counter reads the same preferences, so the 3 stored uses refuse it too.
        reloaded.loadRestrictionTimes();
        assertFalse(reloaded.canGetTranslation(TimersCounterType.YANDEX_DICTIONARY));
    }

    @Test
    public void googleImageUsesOfTheDayAreKeptAcrossCounters() {
        GoogleImageUsingTimersCounter counter = services.getGoogleImageTimesCounter();
        counter.load();
        // Two calls add 2 + 1 = 3 uses.
        counter.addTimes(2);
        counter.addTimes(1);

        GoogleImageUsingTimersCounter reloaded = new GoogleImageUsingTimersCounter(preferences, services.getBillingService());
        reloaded.load();
        // The reloaded counter reports the stored sum, and the test passes only while
        // MAX_TIMES_PER_DAY is 3.
        assertEquals(GoogleImageUsingTimersCounter.MAX_TIMES_PER_DAY, reloaded.getTimes());
    }

    @Test
    public void aFreeUserWithNoLanguagePairMayAddOne() {
        MainApplication app = ((MainApplication) RuntimeEnvironment.getApplication());
        // The source is loaded so that the gate can count the language pairs, of which there are
        // none yet; one may then be added.
        app.getProvider().getData().getSources().getDataBaseSource().load();
        assertTrue(services.getVersionRestrictionsService().canAddNewLanguage());
    }
}

/*
 * Runs a background check that, while the app is not visible, shows one notification for each
 * reminder not yet fired today, with a randomly picked record in each. doWork gets the pending
 * reminders from ReminderCoordinator and loads the database into mCategories. findUserReminders
 * then calls loadWord, which reads mCategories and the language fields set by recoverLanguages,
 * and marks each reminder notified. When nothing is left pending, shiftNextReminder may reschedule
 * the alarm. Errors are logged and not rethrown.
 */
package com.syladex.fc.data.coordinators.reminders;

import android.content.Context;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.coordinators.ReminderCoordinator;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.statistic.sqlite.IState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.util2.AppUtilsKt;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;
import app.grammar.LanguagePair2;
import com.syladex.core.languages.LanguageType;

public class UserReminderChecker extends BaseReminderChecker {
    /**
     * The language fields are set by recoverLanguages; if that call fails, they keep their
     * previous values, which are null on first use.
     */
    private LanguageType lang1;
    private LanguageType lang2;
    private boolean langDirection;
    /**
     * Must be filled from the database before loadWord runs, since loadWord returns null for an
     * empty or unset list.
     */
    private List<IBase> mCategories;

    public UserReminderChecker(Context context) {
        super(context);
    }

    /**
     * Shows one notification without checking which reminders are due and without marking any
     * reminder.
     */
    private final void _debugFindUserReminders() {
        this.mCategories = this.getDbList().getBases();
        ReminderInformation info = this.loadWord();
        this.getInfrastructure().getManagers().getNotificationManager().displayNotification(info);
    }

    private void findUserReminders(ReminderCoordinator.NotFiredTodayReminders notFiredReminders) {
        // Set once before the loop, so each logged time counts from the start of the loop and not
        // from the start of that word's load.
        long from = AppUtilsKt.currentTimeMillis();

        for (Reminder reminder : notFiredReminders.getNotFiredReminders()) {
            ReminderInformation info = this.loadWord();
            long to = AppUtilsKt.currentTimeMillis();
            this.getLog().debug("---> loading word time (in millis): " + (to - from));
            // Whatever loadWord returns is displayed, and that includes null when no category
            // qualifies.
            this.getInfrastructure().getManagers().getNotificationManager().displayNotification(info);
            // Each reminder is marked after its notification, whether or not a word was found.
            this.getReminderCoordinator().markReminderNotified(reminder);
        }
    }

    private IEntireDataBase getDbList() {
        IEntireDataBase database = this.getData().getSources().getDataBaseSource().getDataBase();
        this.getLog().debug("---> start loading database");
        long from = AppUtilsKt.currentTimeMillis();
        // The full database is loaded on every call, before its categories are read.
        database.load();
        long elapsed = AppUtilsKt.currentTimeMillis() - from;

        this.getLog().debug("---> stop loading database: " + elapsed);
        return database;
    }

    /**
     * Returns an empty list for any category that is not NORMAL, and skips records excluded from
     * learning.
     */
    private List<IRecord> getNormalRecords(IBase base) {
        ArrayList<IRecord> records = new ArrayList<>();
        if (base.getExtraStatus() == IBase.ExtraStatus.NORMAL) {

            for (IRecord record : base.getTotalRecords()) {
                IState state = record.getState();
                if (state.getExtraStatus() != IState.ExtraStatus.EXCLUDED_FROM_LEARNING) {
                    records.add(record);
                }
            }
        }

        return records;
    }

    /**
     * This counts records only in NORMAL categories, as getNormalRecords does. A category picked
     * by this count therefore yields a non-empty list.
     */
    private int getNormalRecordsCount(IBase base) {
        int counter = 0;
        if (base.getExtraStatus() == IBase.ExtraStatus.NORMAL) {

            for (IRecord record : base.getTotalRecords()) {
                IState state = record.getState();
                if (state.getExtraStatus() != IState.ExtraStatus.EXCLUDED_FROM_LEARNING) {
                    ++counter;
                }
            }
        }

        return counter;
    }

    private ReminderCoordinator getReminderCoordinator() {
        return this.getData().getCoordinators().getReminderCoordinator();
    }

    // Picks a random learnable record from the most recently studied category of the current language pair.
    private ReminderInformation loadWord() {
        IBase base = null;

        // With no categories loaded, no word can be chosen.
        if (!AppUtilsKt.isNotEmptyCollection(this.mCategories)) {
            return null;
        } else {
            this.recoverLanguages();
            LanguageType nativeLanguage = this.getPreferences().getNativeLanguage();
            this.getLog().debug("---> lang1 : " + ((LanguageType) this.lang1).code + " lang2 : " + ((LanguageType) this.lang2).code + " direction: " + this.langDirection + " native: " + ((LanguageType) nativeLanguage).code);
            // Starting from the epoch date means a category is only picked if its last update is
            // later than that date.
            long lastInitTime = AppUtilsKt.getEpochDate().getTime();

            long updateTime;
            // Among categories holding both stored languages and at least one learnable record,
            // the latest update wins. Because the comparison is strict, the first category in the
            // list wins a tie; for example, updates at 100 and 200 pick the one at 200.
            for (IBase category : this.mCategories) {
                LanguagePair2 categoryPair = (LanguagePair2) category.getLanguagePair();
                if (categoryPair.languages.contains(lang1) && categoryPair.languages.contains(lang2) && this.getNormalRecordsCount(category) > 0) {
                    updateTime = category.getStatisticLastUpdateDate().getTime();
                    if (updateTime > lastInitTime) {
                        lastInitTime = updateTime;
                        base = category;
                    }
                }
            }

            if (base != null) {
                List<IRecord> normalRecords = this.getNormalRecords(base);
                if (AppUtilsKt.isNotEmptyCollection(normalRecords)) {
                    LanguagePair2 pair = (LanguagePair2) base.getLanguagePair();
                    // If the category lacks the native language, the native side becomes lang2
                    // when the stored pair is reversed, and lang1 otherwise.
                    if (!pair.languages.contains(nativeLanguage)) {
                        if (this.langDirection) {
                            nativeLanguage = lang2;
                        } else {
                            nativeLanguage = lang1;
                        }
                    }

                    Random random = new Random();
                    random.setSeed(AppUtilsKt.currentTimeMillis());
                    // nextInt(size) gives an index from 0 to size - 1, and the check above
                    // guarantees that size is at least 1.
                    IRecord record = normalRecords.get(random.nextInt(normalRecords.size()));
                    // nativeWord comes from the native language's slot, and otherWord from the
                    // slot that side.getType(true) returns.
                    IndexType side = pair.getSlotOf(nativeLanguage);
                    IWord nativeWord = record.getWord(side);
                    IWord otherWord = record.getWord(side.getType(true));

                    // The other word is passed first and the native word second.
                    return new ReminderInformation(otherWord, nativeWord, record);
                }
            }
        }

        return null;
    }

    /**
     * Any failure is logged and leaves lang1, lang2 and langDirection unchanged.
     */
    private void recoverLanguages() {
        try {
            LanguagePair2 pair = this.getDomain().getRepositories().getLanguageRepository().getLanguagePair();
            this.lang1 = pair.getFirstStored();
            this.lang2 = pair.getSecondStored();
            this.langDirection = pair.reversed;
        } catch (Exception e) {
            this.getLog().error("UserReminderChecker::recoverLanguages", e);
        }

    }

    private void shiftNextReminder(ReminderCoordinator.NotFiredTodayReminders notFiredReminders) {
        // The alarm is restarted only when the next reminder is more than 5 minutes (300000 ms)
        // away.
        if (notFiredReminders.getNextReminderInMillis() > TimeUnit.MINUTES.toMillis(5L)) {
            this.getReminderCoordinator().restartUserAlarm(notFiredReminders.getNextReminderInMillis());
        }

    }

    public void doWork() {
        this.getLog().debug("---> UserReminderChecker: tick tick");
        // Nothing happens while the app is visible, so no notifications appear over it.
        if (!MainApplication.Companion.isAppVisible()) {
            try {
                ReminderCoordinator.NotFiredTodayReminders notFiredReminders = this.getReminderCoordinator().getNotFiredTodayReminders();
                if (!notFiredReminders.getNotFiredReminders().isEmpty()) {
                    this.mCategories = this.getDbList().getBases();
                    this.findUserReminders(notFiredReminders);
                    // Asking again after marking shows whether anything is still pending; if so,
                    // the method returns without rescheduling.
                    notFiredReminders = this.getReminderCoordinator().getNotFiredTodayReminders();
                    if (!notFiredReminders.getNotFiredReminders().isEmpty()) {
                        return;
                    }
                }

                // Reached when no reminders were pending, either at first or after all of them
                // were notified.
                this.shiftNextReminder(notFiredReminders);
            } catch (Exception e) {
                this.getLog().error("UserReminderChecker::doWork, Error: ", e);
            }
        }

    }
}

/*
 * Background check that posts word reminder notifications for weekly reminders that are due today
 * but not yet fired. doWork first asks the ReminderManager which reminders are still pending. If
 * any are, it loads the category list into mCategories, and then loadWord picks a random eligible
 * record for each pending reminder before marking that reminder notified. mCategories, lang1,
 * lang2 and langDirection are shared state, so loadWord depends on getDbList and recoverLanguages
 * having run first. When nothing is pending, the user alarm is rescheduled for the next reminder.
 */
package com.syladex.fc.reminders;

import app.util2.Logger;
import U2.Utils;

import android.content.Context;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.data_layer.repositories.LanguageRepository;
import com.syladex.fc.main.application.MainApplication;
import com.syladex.fc.mvp.providers.general.GeneralProvider;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.statistic.sqlite.IState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import z2.Language;
import z2.LanguagePair;
import z2.WordDirection;

public class UserReminderChecker {
    private final Context context;
    private List<IBase> mCategories;
    private Language lang1;
    private Language lang2;
    private boolean langDirection;

    public UserReminderChecker(Context context) {
        this.context = context;
    }

    /**
     * Loads categories and posts a single word notification without reading or marking any
     * reminders.
     */
    private void _debugFindUserReminders() {
        mCategories = getDbList().getBases();
        ReminderInformation reminderInfo = loadWord();
        NotificationDrawer.displayNotification(context.getApplicationContext(), reminderInfo);
    }

    /**
     * Picks a fresh random word for each pending reminder and marks each one notified after
     * posting. All of them use one notification id, so only the last word stays visible. The
     * logged time is cumulative from the start of the loop.
     */
    private void findUserReminders(ReminderManager.NotFiredTodayReminders notFiredTodayReminders) {        
        final long start = Utils.INSTANCE.currentTimeMillis();   
        for (Reminder reminder : notFiredTodayReminders.getNotFiredReminders()) {
            ReminderInformation reminderInfo = loadWord();
            Logger2.log("---> loading word time (in millis): " + (Utils.INSTANCE.currentTimeMillis() - start));
            NotificationDrawer.displayNotification(context.getApplicationContext(), reminderInfo);
            getReminderManager().markReminderNotified(reminder);
        }
    }

    /**
     * Loads the database list synchronously before returning it and logs how long the load took.
     */
    private DataBaseList getDbList() {
        final DataBaseList dataBaseList = getGeneralProvider().getDataProviders().getSources().getDataBaseList();
        Logger2.getInstance().debug("---> start loading database");
        long start = Utils.INSTANCE.currentTimeMillis();
        dataBaseList.load();
        Logger2.getInstance().debug("---> stop loading database: " + (Utils.INSTANCE.currentTimeMillis() - start));
        return dataBaseList;
    }

    private LanguageRepository getLanguageRepository() {
        return getGeneralProvider().getRepositoriesProvider().getLanguageRepository();
    }

    /**
     * Returns records only when the category status is NORMAL, skipping records excluded from
     * learning.
     */
    private List<IRecord> getNormalRecords(IBase category) {
        List<IRecord> records = new ArrayList<>();
        if (category.getExtraStatus() == IBase.ExtraStatus.NORMAL) {
            for (IRecord record : category.getTotalRecords()) {
                if (record.getState().getExtraStatus() != IState.ExtraStatus.EXCLUDED_FROM_LEARNING) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    /**
     * Counts records for any category not HIDED, which is wider than getNormalRecords. A selected
     * category with some other status then gives an empty list, loadWord returns null, and the
     * notification shows its no-words text.
     */
    private int getNormalRecordsCount(IBase category) {
        int count = 0;
        if (category.getExtraStatus() != IBase.ExtraStatus.HIDED) {
            for (IRecord record : category.getTotalRecords()) {
                if (record.getState().getExtraStatus() != IState.ExtraStatus.EXCLUDED_FROM_LEARNING) {
                    ++count;
                }
            }
        }
        return count;
    }

    private ReminderManager getReminderManager() {
        return getGeneralProvider().getHelpersProvider().getReminderManager();
    }

    /**
     * Picks, among categories whose language pair contains both current languages and that have
     * countable records, the one with the latest statistics update date. Ties keep the earlier
     * category because the comparison is strict. A random record from it supplies the target and
     * native words. Returns null if no categories are loaded or nothing qualifies.
     */
    private ReminderInformation loadWord() {
        ReminderInformation reminderInfo = null;
        if (Utils.INSTANCE.isNotEmpty(mCategories)) {
            recoverLanguages();
            Language nativeLang = PreferenceParams.getInstance().getNativeLanguage();
            Logger2.log("---> lang1 : " + lang1.getName() + " lang2 : " + lang2.getName() + " direction: " + langDirection + " native: " + nativeLang.getName());
            IBase selectedCategory = null;
            // Starting at Long.MIN_VALUE lets the first qualifying category be chosen whatever its
            // date.
            long lastProcessed = Long.MIN_VALUE;
            for (IBase category : mCategories) {
                LanguagePair pair = category.getLanguagePair();

                if (pair.hasLanguage(lang1) && pair.hasLanguage(lang2) && (getNormalRecordsCount(category) > 0)) {
                    long lastRecordCreaionDate = category.getStatisticLastUpdateDate().getTime();

                    if (lastRecordCreaionDate > lastProcessed) {
                        selectedCategory = category;
                        lastProcessed = lastRecordCreaionDate;
                    }
                }
            }

            if (selectedCategory != null) {
                List<IRecord> listOfWords = getNormalRecords(selectedCategory);
                if (Utils.INSTANCE.isNotEmpty(listOfWords)) {
                    LanguagePair pair = selectedCategory.getLanguagePair();

                    Language nativeLanguage = nativeLang;
                    // If the preferred native language is not in this pair, the second language
                    // stands in as native when the pair is reversed, otherwise the first.
                    if (!pair.hasLanguage(nativeLang)) {
                        nativeLanguage = langDirection ? lang2 : lang1;
                    }

                    Random r = new Random();
                    r.setSeed(Utils.INSTANCE.currentTimeMillis());
                    IRecord record = listOfWords.get(r.nextInt(listOfWords.size()));
                    // The target word is read in the direction that starts from the native
                    // language, and the native word in the reversed direction.
                    WordDirection direction = pair.getDirectionFrom(nativeLanguage);                    
                    IWord targetWord = record.getWord(direction);
                    IWord nativeWord = record.getWord(direction.reverse(true));
                    reminderInfo = new ReminderInformation(nativeWord, targetWord, record);                    
                }
            }
        }
        return reminderInfo;
    }

    /**
     * Copies the current language pair into the fields loadWord reads. A failure is logged and the
     * fields keep their previous values.
     */
    private void recoverLanguages() {
        try {
            final LanguagePair languagePair = getLanguageRepository().getLanguagePair();
            lang1 = languagePair.getFirstLanguage();
            lang2 = languagePair.getSecondLanguage();
            langDirection = languagePair.isReversed();
        } catch (Exception e) {
            Logger2.error("UserReminderChecker::recoverLanguages", e);
        }
    }

    /**
     * Reschedules the user alarm only when the next reminder is more than five minutes (300000 ms)
     * away, so nearer reminders do not trigger a restart.
     */
    private void shiftNextReminder(ReminderManager.NotFiredTodayReminders notFiredReminders) {
        if (notFiredReminders.getNextReminderInMillis() > TimeUnit.MINUTES.toMillis(5)) {
            getReminderManager().restartUserAlarm(notFiredReminders.getNextReminderInMillis());
        }
    }

    /**
     * Does nothing while the app is visible. Any exception during the check is logged and not
     * rethrown, so the caller's scheduling continues.
     */
    public void doWork() {
        Logger2.log("---> UserReminderChecker: tick tick");
        if (MainApplication.Companion.isAppVisible()) {
            return;
        }

        try {
            ReminderManager.NotFiredTodayReminders notFiredToDayReminders = getReminderManager().getNotFiredTodayReminders();
            if (notFiredToDayReminders.getNotFiredReminders().isEmpty()) {
                shiftNextReminder(notFiredToDayReminders);
                return;
            }
            
            this.mCategories = getDbList().getBases();
            findUserReminders(notFiredToDayReminders);
            // Queries again after marking, since the pending list is now expected to be empty and
            // the next alarm can be scheduled from the refreshed data.
            notFiredToDayReminders = getReminderManager().getNotFiredTodayReminders();
            if (notFiredToDayReminders.getNotFiredReminders().isEmpty()) {
                shiftNextReminder(notFiredToDayReminders);
                return;
            }

        } catch (Exception e) {
            Logger2.error("UserReminderChecker::doWork, Error: ", e);
        }
    }

    protected GeneralProvider getGeneralProvider() {
        return getMainApplication().getGeneralProvider();
    }

    /**
     * Casts the application context, so this throws ClassCastException if the application is not a
     * MainApplication.
     */
    public MainApplication getMainApplication() {
        return (MainApplication) context.getApplicationContext();
    }
}

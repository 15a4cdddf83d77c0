/*
 * Checks how ReminderCoordinator turns the ReminderModel's settings into AlarmManager alarms and
 * into the enabled state of SpacedAlertReceiver. Robolectric shadows read back the scheduled
 * alarms, pending intents and posted notifications. Each test sets the model's LiveData values and
 * waits until both read back, then calls checkNotificationService so the coordinator acts on them.
 * Alarms are found by the receiver class their PendingIntent targets. Receiver tests call
 * onReceive directly and look for work in WorkManager by tag. The last test posts a word reminder
 * and a due-words alert and checks that each one opens its own intent.
 */
package com.syladex.fc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.coordinators.ReminderCoordinator;
import com.syladex.fc.data.coordinators.reminders.Reminder;
import com.syladex.fc.data.coordinators.reminders.ReminderInformation;
import com.syladex.fc.data.coordinators.reminders.SpacedReminderChecker;
import com.syladex.fc.data.models.ReminderModel;
import com.syladex.fc.domain.repositories.DatabaseSource;
import com.syladex.fc.infrastructure.managers.NotificationManager;
import com.syladex.fc.infrastructure.receivers.SpacedAlertReceiver;
import com.syladex.fc.infrastructure.receivers.UserAlertReceiver;
import com.syladex.fc.infrastructure.receivers.UserReminderWorker;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Reminders become repeating AlarmManager broadcasts; an alert runs the reminder worker. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulingTest {
    private MainApplication app;
    private ReminderModel model;
    private ReminderCoordinator coordinator;

    @Before
    public void setUp() {
        app = ((MainApplication) RuntimeEnvironment.getApplication());
        model = app.getProvider().getData().getModels().getReminderModel();
        // The model is initialised before any test sets its values.
        model.init();
        coordinator = app.getProvider().getData().getCoordinators().getReminderCoordinator();
    }

    /**
     * Matches each scheduled alarm by the component class of the intent saved in its
     * PendingIntent. It returns the first alarm for the receiver, or null when none targets it.
     * Every saved intent is expected to name a component.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (receiver.getName().equals(intent.getComponent().getClassName())) return alarm;
        }
        return null;
    }

    /**
     * Sets the spaced flag, then the reminder set, and polls until both read back the given
     * values; a timeout fails here.
     */
    private void setReminders(boolean spaced, Set<Reminder> reminders) {
        model.getSpacedReminders().setValue(spaced);
        model.getReminders().setValue(reminders);
        assertTrue(Settle.until(() -> model.getSpacedReminders().getValue() == spaced
                && model.getReminders().getValue().equals(reminders)));
    }

    /**
     * The tests use the enabled state of the SpacedAlertReceiver component as the app's
     * boot-receiver switch.
     */
    private int bootState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SpacedAlertReceiver.class));
    }

    @Test
    public void aUserReminderRepeatsEveryFiveMinutesFromTheNextFiveMinuteMark() {
        setReminders(false, Collections.singleton(new Reminder(2, 13, 0)));
        coordinator.checkNotificationService();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(UserAlertReceiver.class);
        assertNotNull(alarm);
        assertEquals(TimeUnit.MINUTES.toMillis(5), alarm.getIntervalMs());
        // The trigger is a multiple of 300000 ms and in the future, for example 10:05 when the
        // test runs at 10:02.
        assertEquals(0, alarm.getTriggerAtMs() % TimeUnit.MINUTES.toMillis(5));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // With spaced reminders off, no spaced alarm is set.
        assertNull(alarmFor(SpacedAlertReceiver.class));
        // The component is still enabled while only a user reminder exists. The next test shows it
        // disabled once nothing is scheduled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootState());
    }

    @Test
    public void dueWordsAlertsStartAtTheTopOfTheHourAndStopWhenSwitchedOff() {
        setReminders(true, Collections.<Reminder>emptySet());
        coordinator.checkNotificationService();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(SpacedAlertReceiver.class);
        assertNotNull(alarm);
        // The trigger modulo one hour is one minute, so the alert fires at one minute past an
        // hour, for example 14:01.
        assertEquals(TimeUnit.MINUTES.toMillis(1), alarm.getTriggerAtMs() % TimeUnit.HOURS.toMillis(1));

        setReminders(false, Collections.<Reminder>emptySet());
        coordinator.checkNotificationService();
        assertNull(alarmFor(SpacedAlertReceiver.class));
        // Turning spaced reminders off with no user reminders both cancels the alarm and disables
        // the component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootState());
    }

    @Test
    public void deletingEveryReminderCancelsTheUserAlarm() {
        setReminders(false, Collections.singleton(new Reminder(2, 13, 0)));
        coordinator.checkNotificationService();
        assertNotNull(alarmFor(UserAlertReceiver.class));

        setReminders(false, Collections.<Reminder>emptySet());
        coordinator.checkNotificationService();
        // An empty reminder set with spaced reminders off leaves no user alarm.
        assertNull(alarmFor(UserAlertReceiver.class));
    }

    @Test
    public void anAlertEnqueuesTheReminderWorkerButANewBootOnlyReschedules() throws Exception {
        setReminders(false, Collections.singleton(new Reminder(2, 13, 0)));
        // A boot count is stored before the receiver is called directly with
        // ACTION_BOOT_COMPLETED.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, 7);
        // The boot broadcast reschedules the user alarm but enqueues no worker, so the worker's
        // class-name tag must still have no work.
        new UserAlertReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarmFor(UserAlertReceiver.class));
        String tag = UserReminderWorker.class.getName();
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(tag).get().isEmpty());

        // An intent with no action is handled as an alert and must enqueue exactly one worker
        // under that tag.
        new UserAlertReceiver().onReceive(app, new Intent());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
        assertEquals(1, work.size());
        // Any state but FAILED passes, since the worker may still be enqueued or running.
        assertFalse(work.get(0).getState() == WorkInfo.State.FAILED);
    }

    @Test
    public void aWordReminderStillOpensItsWordAfterADueWordsAlertIsPosted() {
        DatabaseSource source = app.getProvider().getData().getSources().getDataBaseSource();
        if (!source.isLoaded()) source.load();
        IEntireDataBase database = source.getDataBase();
        // loadTemplateLibrary must return true. The test then takes the first record of the first
        // base, so the library must supply at least one base with records.
        assertTrue(app.getProvider().getData().getSources().getTemplateDatabaseSource()
                .loadTemplateLibrary(database, LanguageType.ENG, LanguageType.GER));
        IRecord record = database.getBases().get(0).getTotalRecords().get(0);

        NotificationManager notifications = app.getProvider().getInfrastructure().getManagers().getNotificationManager();
        notifications.displayNotification(new ReminderInformation(record.getWord(IndexType.SECOND), record.getWord(IndexType.FIRST), record));
        notifications.displaySpacedNotification(Collections.singletonList(
                new SpacedReminderChecker.CategoryInfo(record.getParentCategory().getName(IndexType.FIRST), null, 1)));

        android.app.NotificationManager shown = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications must be shown, so posting the due-words alert did not replace the word
        // reminder.
        assertEquals(2, shadowOf(shown).size());
        // each notification opens its own intent: the reminder its word, the due-words alert the app
        Intent reminderTap = shadowOf(shadowOf(shown).getNotification(1001).contentIntent).getSavedIntent();
        // -1 is the fallback when an extra is missing, so both the record id and its category id
        // must be present and match.
        assertEquals(record.getId(), reminderTap.getIntExtra(MainActivity.NOTIFICATION_RECORD_ID, -1));
        assertEquals(record.getParentCategory().getId(), reminderTap.getIntExtra(MainActivity.NOTIFICATION_PARENT_CATEGORY_ID, -1));
        Intent dueWordsTap = shadowOf(shadowOf(shown).getNotification(1002).contentIntent).getSavedIntent();
        // The due-words intent must carry no record id, so tapping it does not open a word.
        assertFalse(dueWordsTap.hasExtra(MainActivity.NOTIFICATION_RECORD_ID));
    }
}

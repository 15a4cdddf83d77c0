/*
 * Robolectric tests drive the settings activity as a free user through four shared helpers.
 * startSettings builds and shows the activity, top takes the last fragment as the visible
 * preference page, click presses a preference by key, and hasAlarm searches the scheduled alarms
 * for a receiver class. Results arrive asynchronously, so each step is followed by Settle.until,
 * which idles the main looper and sleeps between checks until a condition holds. Tests that point
 * a translator's static server URL at a TranslationServer put the saved URL back in finally. The
 * helpers are package-visible and static so SpeechSettingsJobTest can reuse them.
 */
package com.syladex.fc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import org.robolectric.RuntimeEnvironment;

import app.deepl.DeepLTranslator;
import app.network.YandexDictionary;

import com.syladex.fc.R;
import com.syladex.fc.infrastructure.receivers.SpacedAlertReceiver;
import com.syladex.fc.infrastructure.receivers.UserAlertReceiver;
import com.syladex.fc.presentation.controls.edits.CupertinoEditText;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.stubs.TranslationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

/** The settings screens (a free user). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * setup() takes the activity through create, start, resume and visible. Idling the main looper
     * afterwards runs work posted during startup, so callers see the first page in place.
     */
    static AppSettingsActivity startSettings() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Takes the newest fragment to be the last one in getFragments(), so after a sub-page opens
     * this returns the sub-page. The cast throws if the last fragment is not a preference page,
     * for example a dialog fragment that is still attached.
     */
    static PreferenceFragmentCompat top(AppSettingsActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (PreferenceFragmentCompat) fragments.get(fragments.size() - 1);
    }

    /**
     * Passing the key as the assertion message makes a missing preference fail with its key
     * instead of a NullPointerException at performClick.
     */
    static void click(PreferenceFragmentCompat fragment, String key) {
        Preference preference = fragment.findPreference(key);
        assertNotNull(key, preference);
        preference.performClick();
    }

    /**
     * Each scheduled alarm's PendingIntent is unwrapped to its saved Intent, and the component's
     * class name is compared with the receiver's full name. Returns true on the first match and
     * false when no alarm targets the receiver.
     */
    static boolean hasAlarm(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (receiver.getName().equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    /**
     * getView() stays null until the dialog fragment has created its view. Waiting for it as well
     * as for the tag keeps requireView() in callers from throwing. The tag doubles as the failure
     * message.
     */
    private static androidx.fragment.app.DialogFragment shownDialog(AppSettingsActivity activity, String tag) {
        assertTrue(tag, Settle.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null));
        return (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The settings open on the main page under the toolbar; each entry leads somewhere; a sub-page covers the main page. */
    @Test
    public void settingsOpenOnTheMainPageAndItsItemsOpenSubPages() {
        AppSettingsActivity activity = startSettings();
        PreferenceFragmentCompat main = top(activity);
        assertNotNull(main.findPreference("preferenceNativeLanguage"));
        // Every entry on the main page must carry a click listener, and the failure message names
        // the entry's key.
        for (int i = 0; i < main.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference entry = main.getPreferenceScreen().getPreference(i);
            assertNotNull(entry.getKey() + " leads nowhere", entry.getOnPreferenceClickListener());
        }
        // getLocationOnScreen fills [x, y], so index 1 compares the vertical positions: the
        // toolbar's top must lie strictly above the fragment container's top.
        int[] toolbar = new int[2], pages = new int[2];
        activity.findViewById(R.id.main_toolbar).getLocationOnScreen(toolbar);
        activity.findViewById(R.id.fragment_container).getLocationOnScreen(pages);
        assertTrue("toolbar above the pages", toolbar[1] < pages[1]);

        click(main, "preferenceGameSettings");
        // Waits for a different top fragment whose list view exists, because the sub-page is added
        // by an asynchronous transaction.
        assertTrue(Settle.until(() -> top(activity) != main && top(activity).getListView() != null));
        // A null or non-opaque list background would let the main page show through beneath the
        // sub-page, so only an OPAQUE drawable passes.
        android.graphics.drawable.Drawable cover = top(activity).getListView().getBackground();
        assertTrue("sub-page hides the main page", cover != null && cover.getOpacity() == android.graphics.PixelFormat.OPAQUE);

        click(top(activity), "gameOptionWindowSize");
        assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // A decor view width above zero shows that the window-size menu was actually laid out, not
        // just created.
        assertTrue("window-size menu has width", ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 0);
    }

    /** Settings › App language lists each language with its name beside its flag, and a worded device-language row last. */
    @Test
    public void theAppLanguageListShowsNamedRows() {
        AppSettingsActivity activity = startSettings();
        click(top(activity), "preferenceUILanguageSettings");
        // Waits until the newest dialog contains the item list, since the language dialog appears
        // asynchronously.
        assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview_items) != null));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_items);
        // A second idle lets the list lay out its rows, because getChildAt(0) is null until layout
        // has run.
        ShadowLooper.idleMainLooper();
        android.view.View row = list.getChildAt(0).findViewById(R.id.constraintlayout_language_item);
        assertTrue("language row has room", row.getHeight() > 0 && ((android.widget.TextView) row.findViewById(R.id.tvLangOriginName)).getText().length() > 0);
        // The last adapter position is inflated directly with a null convertView, because that row
        // may lie off screen and then would not be a child of the list.
        android.view.View device = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.constraintlayout_reset_language_item);
        assertTrue("device-language row worded", device.getVisibility() == android.view.View.VISIBLE && ((android.view.ViewGroup) device).getChildCount() > 0
                && ((android.widget.TextView) ((android.view.ViewGroup) device).getChildAt(0)).getText().length() > 0);
    }

    /** Settings › Yandex and DeepL API key open their dialogs, with a worded verify button. */
    @Test
    public void theApiKeyDialogsOpenWithWordedButtons() throws Exception {
        AppSettingsActivity activity = startSettings();
        // Each pair holds a preference key and the tag of the dialog fragment that key opens.
        for (String[] key : new String[][]{{"preferenceYandexApiKey", "EnterYandexApiKeyDialog"}, {"preferenceDeepLApiKey", "EnterDeepLApiKeyDialog"}}) {
            click(top(activity), key[0]);
            androidx.fragment.app.DialogFragment dialog = shownDialog(activity, key[1]);
            // The verify button is a composite view, and its label is the inner textView.
            android.widget.TextView verify = dialog.requireView().findViewById(R.id.btVerify).findViewById(R.id.textView);
            // The label must be non-empty and must not be the literal "default".
            assertTrue(verify.getText().toString(), verify.getText().length() > 0 && !"default".contentEquals(verify.getText()));
            if (key[0].equals("preferenceYandexApiKey")) {   // a wrong key is not valid, not a lost connection
                // The static base URL is saved here and restored in finally, so later tests are
                // not left pointing at the test server.
                String yandexUrl = YandexDictionary.baseUrl;
                try (TranslationServer server = new TranslationServer()) {
                    YandexDictionary.baseUrl = server.url();
                    ((CupertinoEditText) dialog.requireView().findViewById(R.id.edittext_api_key)).setText("wrong-key");
                    verify.performClick();
                    android.widget.TextView status = dialog.requireView().findViewById(R.id.textview_api_key_status);
                    // The expected status is the invalid-key string upper-cased in the default
                    // locale, matching how the status view shows it.
                    String invalid = activity.getString(R.string.translation_error_key_invalid).toUpperCase(Locale.getDefault());
                    // The poll's result is ignored on purpose: the assertEquals that follows
                    // reports the actual status text if it never matched.
                    Settle.until(() -> status.getVisibility() == android.view.View.VISIBLE && invalid.contentEquals(status.getText()));
                    assertEquals(invalid, status.getText().toString());
                } finally {
                    YandexDictionary.baseUrl = yandexUrl;
                }
            }
            // Dismissing and idling removes the dialog fragment before the next iteration,
            // otherwise top() would pick it up as the last fragment and the cast would fail.
            dialog.dismissAllowingStateLoss();
            ShadowLooper.idleMainLooper();
        }
    }

    /** A DeepL key that checked out, then the field emptied and checked again: OK turns off, so no empty key is saved. */
    @Test
    public void anEmptiedDeepLKeyCannotBeSaved() throws Exception {
        String deepLUrl = DeepLTranslator.serverUrl;
        try (TranslationServer server = new TranslationServer()) {
            // replaceAll("/$", "") removes a single trailing slash from the server URL, so the
            // translator appends its paths without producing a double slash.
            DeepLTranslator.serverUrl = server.url().replaceAll("/$", "");
            AppSettingsActivity activity = startSettings();
            click(top(activity), "preferenceDeepLApiKey");
            android.view.View dialog = shownDialog(activity, "EnterDeepLApiKeyDialog").requireView();
            CupertinoEditText field = dialog.findViewById(R.id.edittext_api_key);
            android.view.View ok = dialog.findViewById(R.id.btPositive);
            // The test expects the server to accept this key, so the verification that follows
            // enables OK.
            field.setText(TranslationServer.DEEPL_KEY);
            dialog.findViewById(R.id.btVerify).performClick();
            assertTrue("a valid key enables OK", Settle.until(ok::isEnabled));
            // Clearing the field and verifying again must turn OK off, even though an earlier key
            // had passed.
            field.setText("");
            dialog.findViewById(R.id.btVerify).performClick();
            assertTrue("an empty key disables OK", Settle.until(() -> !ok.isEnabled()));
        } finally {
            DeepLTranslator.serverUrl = deepLUrl;
        }
    }

    /** A free user has one daily reminder; adding a second is refused; the one kept is scheduled. */
    @Test
    public void aFreeUserKeepsOneDailyReminderAndASecondIsRefused() {
        AppSettingsActivity activity = startSettings();
        click(top(activity), "preferenceNotifications");
        // The reminders dialog opens asynchronously, so the test waits for it before reading its
        // list.
        assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() != null));
        Dialog reminders = ShadowDialog.getLatestDialog();
        ListView list = reminders.findViewById(R.id.listview_reminders);
        // a first run holds the default daily reminder (13:00, every day)
        assertEquals(1, list.getAdapter().getCount());
        // Idling lays out the list, so its height and child count reflect a shown row.
        ShadowLooper.idleMainLooper();
        assertTrue("the reminder row shows", list.getHeight() > 0 && list.getChildCount() == 1);
        android.widget.SeekBar time = list.getChildAt(0).findViewById(R.id.seekbar_time);
        // At maximum progress the label reads 23:55, which is the latest time the slider can
        // reach.
        time.setProgress(time.getMax());
        assertEquals("23:55", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.textview_time)).getText().toString());
        time.setProgress(96); // back to 13:00

        // For a free user, adding a reminder opens another dialog instead of a second row, and the
        // adapter count stays at one.
        reminders.findViewById(R.id.button_add_word).performClick();
        assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() != reminders));
        assertEquals(1, list.getAdapter().getCount());
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.dismiss();

        // Closing the reminders dialog saves them, which schedules an alarm aimed at
        // UserAlertReceiver.
        reminders.findViewById(R.id.imageview_close_button).performClick();
        MainApplication app = ((MainApplication) RuntimeEnvironment.getApplication());
        assertTrue(Settle.until(() -> hasAlarm(UserAlertReceiver.class)));
        // The kept reminder, set to every day, is expected to appear as seven entries in the
        // reminder model.
        assertEquals(7, app.getProvider().getData().getModels().getReminderModel().getReminders().getValue().size());
        assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() != premium));   // the reminder saved: the battery optimization hint
        String hint = String.valueOf(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_Message)).getText());
        // The hint must equal the string resource and must not begin with the resource-name-like
        // text.
        assertTrue("the hint is words, not its resource name: " + hint, hint.equals(activity.getString(R.string.dialog_battery_optimization_hint_for_reminders)) && !hint.startsWith("Battery optimization hint"));
    }

    /** The due-words alert switch schedules and cancels its alarm. */
    @Test
    public void theDueWordsAlertSwitchSchedulesAndCancelsItsAlarm() {
        AppSettingsActivity activity = startSettings();
        PreferenceFragmentCompat main = top(activity);
        click(main, "preferenceSpacedRepetition");
        assertTrue(Settle.until(() -> top(activity) != main));
        PreferenceFragmentCompat spaced = top(activity);
        // The due-word alert switch is read by this key on the spaced-repetition sub-page.
        SwitchPreference alert = spaced.findPreference("SPACED_NOTIFICATIONS_ENABLED");
        assertNotNull(alert);
        // The initial state is captured so that both waits that follow compare against it rather
        // than a hard-coded value.
        boolean on = alert.isChecked();
        assertTrue("a first run has due-word alerts on, as scheduled", on);
        // The first click flips the switch, and the alarm's presence must become the opposite of
        // the first-run state (cancelled). The second click restores both.
        alert.performClick();
        assertTrue(Settle.until(() -> hasAlarm(SpacedAlertReceiver.class) == !on));
        alert.performClick();
        assertTrue(Settle.until(() -> hasAlarm(SpacedAlertReceiver.class) == on));
    }

    /** Once notifications were denied, each "allow" in Settings opens the app's notification settings again. */
    @Test
    public void allowingDeniedNotificationsOpensTheirSettingsEachTime() throws InterruptedException {
        AppSettingsActivity activity = startSettings();
        // A true rationale flag makes the permission look previously denied, which is the case in
        // which "allow" opens the system notification settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS, true);
        // Two rounds show that the settings screen opens on each request, not only on the first.
        for (int i = 0; i < 2; i++) {
            click(top(activity), "preferenceNotificationPermission");
            com.syladex.fc.categories.MainScreen.tap(com.syladex.fc.categories.MainScreen.dialogWith(R.id.btPositive).findViewById(R.id.btPositive));
            // getNextStartedActivity removes the intent it returns, so the one-element array keeps
            // the first one found across polls instead of losing it on the next call.
            Intent[] opened = new Intent[1];
            assertTrue("notification settings opened, time " + (i + 1), Settle.until(() -> {
                if (opened[0] == null) opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return opened[0] != null;
            }));
            // The started intent must carry the app-notification-settings action.
            assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened[0].getAction());
        }
    }
}

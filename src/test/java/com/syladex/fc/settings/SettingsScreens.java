/*
 * Helpers the settings tests share for driving the settings screen under Robolectric: they build
 * the activity, find the preference page in its fragment container, click a preference by key, and
 * fetch the newest dialog. Each step that changes the screen ends with idle(), so a caller can
 * check the result as soon as the call returns.
 */
package com.syladex.fc.settings;

import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.services.Settle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Opens the app's settings screen and presses its preferences as a user would. */
final class SettingsScreens {
    private SettingsScreens() {}

    static AppSettingsActivity openSettings() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The settings page on top (the last one added to the container). */
    static PreferenceFragmentCompat page(AppSettingsActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue("settings page shown: " + fragment, fragment instanceof PreferenceFragmentCompat);
        return (PreferenceFragmentCompat) fragment;
    }

    static void press(AppSettingsActivity activity, String key) {
        Preference preference = page(activity).findPreference(key);
        // Fails with the key and the page's class name when the key is not on the page on top,
        // before performClick would throw on null.
        assertNotNull(key + " on " + page(activity).getClass().getSimpleName(), preference);
        preference.performClick();
        idle();
    }

    static Dialog latestDialog() {
        // The condition asks for a dialog that is showing, not just one that was created; the
        // assertion below still fails if none exists once Settle.until returns.
        Settle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog opened", dialog);
        return dialog;
    }

    /** Clicks a view, or the inner view its compound button hands its click listener to. */
    static boolean click(android.view.View view) {
        // Depth first: the first view in the tree with a listener of its own takes the click;
        // false means nothing under the view had one.
        if (view.hasOnClickListeners()) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (click(group.getChildAt(i))) return true;
        }
        return false;
    }

    static void idle() {
        // Five rounds of idling with 100 ms sleeps between them give work on other threads time to
        // post back to the main looper; the last idle runs whatever arrived during the final
        // sleep. An interrupt ends a sleep early and restores the thread's flag.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        ShadowLooper.idleMainLooper();
    }
}

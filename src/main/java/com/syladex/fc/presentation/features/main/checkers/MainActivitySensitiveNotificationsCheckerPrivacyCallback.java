/*
 * Supplies the privacy dialog with a two-argument action that takes an activity and a Runnable and
 * forwards both to one of two static handlers. Both arguments are cast before the switch, so a
 * wrong argument type fails with ClassCastException whichever variant is used.
 */
package com.syladex.fc.presentation.features.main.checkers;

import androidx.appcompat.app.AppCompatActivity;

// Shared two-argument callback for the privacy dialog; the variant selects the handler.
public final class MainActivitySensitiveNotificationsCheckerPrivacyCallback implements kotlin.jvm.functions.Function2 {

    public final int variant;

    public MainActivitySensitiveNotificationsCheckerPrivacyCallback(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        AppCompatActivity activity = (AppCompatActivity) obj;
        Runnable runnable = (Runnable) obj2;
        // Variant 0 handles analytics consent, and any other value goes to the crash report
        // action.
        switch (variant) {
            case 0:
                return MainActivitySensitiveNotificationsChecker$registerPrivacyDialog$1.onAnalyticsConsentAction(activity, runnable);
            default:
                return MainActivitySensitiveNotificationsChecker$registerPrivacyDialog$1.onCrashReportAction(activity, runnable);
        }
    }
}

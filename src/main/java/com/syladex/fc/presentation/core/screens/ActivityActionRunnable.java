/*
 * Runnable that picks one of two static activity handlers by the index given at construction, so
 * one class can serve two posted actions on the same activity.
 */
package com.syladex.fc.presentation.core.screens;

public final class ActivityActionRunnable implements Runnable {
    public final int caseIndex;
    public final AppCompatEdgeToEdgeActivity activity;

    @Override
    public final void run() {
        int i = this.caseIndex;
        AppCompatEdgeToEdgeActivity appCompatEdgeToEdgeActivity = this.activity;
        switch (i) {
            case 0:
                // Index 0 needs the activity to be an AbstractThemeActivityAppCompat, or the cast
                // throws ClassCastException; every other index, including negatives, goes to
                // handleActionModeStarted.
                AbstractThemeActivityAppCompat.handleSpeak((AbstractThemeActivityAppCompat) appCompatEdgeToEdgeActivity);
                return;
            default:
                AppCompatEdgeToEdgeActivity.handleActionModeStarted(appCompatEdgeToEdgeActivity);
                return;
        }
    }

    public ActivityActionRunnable(AppCompatEdgeToEdgeActivity appCompatEdgeToEdgeActivity, int i) {
        this.caseIndex = i;
        this.activity = appCompatEdgeToEdgeActivity;
    }
}

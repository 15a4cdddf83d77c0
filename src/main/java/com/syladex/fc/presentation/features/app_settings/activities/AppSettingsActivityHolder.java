/*
 * Keeps a final reference to an AppSettingsActivity and does nothing further with it.
 */
package com.syladex.fc.presentation.features.app_settings.activities;

public final class AppSettingsActivityHolder {

    public final AppSettingsActivity activity;

    public AppSettingsActivityHolder(AppSettingsActivity theActivity){
        this.activity = theActivity;
    }
}

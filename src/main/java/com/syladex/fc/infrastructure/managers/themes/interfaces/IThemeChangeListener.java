package com.syladex.fc.infrastructure.managers.themes.interfaces;

import android.app.Activity;

/**
 * Receives theme or icon changes to apply to the activity it returns.
 */
public interface IThemeChangeListener {
    /**
     * Activity to apply the theme.
     */
    Activity getActivity();

    /**
     * This method should be called to apply the changes for the theme / icon.
     * @return true if possible to change the theme now.
     */
    boolean onThemeChange();
}

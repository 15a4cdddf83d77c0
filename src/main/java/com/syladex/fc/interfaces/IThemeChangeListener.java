package com.syladex.fc.interfaces;

import android.app.Activity;

/**
 * Registered with ThemeManager. A true result from onThemeChange makes the manager finish
 * getActivity().
 */
public interface IThemeChangeListener {
    Activity getActivity();
    // if we return true, we need to refresh activity
    boolean onThemeChange();
}

/*
 * Picks the theme an Activity should use and tells registered listeners when the theme changes.
 * applyCurrentTheme takes the stored theme from ThemeHelper; when automatic switching is on, it
 * replaces that theme with the preferred light or dark theme, chosen by the Activity's night-mode
 * setting. Listeners are kept in a set, so each one is registered at most once.
 */
package com.syladex.fc.infrastructure.managers.themes;

import android.app.Activity;
import android.content.res.Configuration;

import com.syladex.fc.infrastructure.helpers.themes.ThemeHelper;
import com.syladex.fc.infrastructure.managers.themes.interfaces.IThemeChangeListener;
import com.syladex.fc.presentation.themes.ThemeChangeNotifier;
import com.syladex.fc.presentation.themes.Themes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.util2.Logger;

public class ThemeManager implements ThemeChangeNotifier {
    private final ThemeHelper _themeHelper;
    private final Logger _log;
    private final Set<IThemeChangeListener> activities = new HashSet<>();


    /**
     * UNDEFINED and NO map to the light theme and YES maps to the dark theme; the stored theme is
     * kept when automatic switching is off.
     */
    private Themes currentThemeAlreadySet(Activity activity) {
        Themes retvalCurrentTheme = _themeHelper.getCurrentTheme();
        boolean isAutomaticThemeChanging = _themeHelper.getAutomaticThemeChanging();

        if (_themeHelper.getAutomaticThemeChanging() && isAutomaticThemeChanging) {
            switch (activity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                case Configuration.UI_MODE_NIGHT_NO:
                    retvalCurrentTheme = _themeHelper.getPreferableLightTheme();
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    retvalCurrentTheme = _themeHelper.getPreferableDarkTheme();
                    break;
            }
        }
        return retvalCurrentTheme;
    }

    public ThemeManager(ThemeHelper aThemeHelper, Logger log) {
        _themeHelper = aThemeHelper;
        _log = log;
    }

    @Override
    public void notifyThemeChanged() {
        // A snapshot is iterated, so listeners may add or remove themselves during the callback
        // without a concurrent modification error.
        ArrayList<IThemeChangeListener> currentList = new ArrayList<>(activities);
        for (IThemeChangeListener listener : currentList) {
            try {
                boolean isFinished = listener.onThemeChange();
                // A listener that returns true has its Activity finished here.
                if (isFinished) {
                    listener.getActivity().finish();
                }
            }
            catch (Exception ex) {
                this._log.error("Theme changed notify error: " + listener, ex);
            }
        }
    }

    public void addThemeChangeListener(IThemeChangeListener actl) {
        this.activities.add(actl);
    }

    public void removeThemeChangeListener(IThemeChangeListener actl) {
        this.activities.remove(actl);
    }

    public void applyCurrentTheme(Activity activity) {
        Themes currentTheme = currentThemeAlreadySet(activity);
        // Null means no theme to apply, so the Activity keeps its manifest theme.
        if (currentTheme != null) {
            activity.setTheme(currentTheme.getId());
        }
    }
}

/*
 * Picks the theme an activity should use from ThemeSettings: either the stored theme or, with
 * automatic switching on, the preferred dark or light theme that matches the system night mode.
 * Registered listeners are kept in a set. notifyThemeChanged calls each listener and finishes the
 * activity of any listener that returns true.
 */
package com.syladex.fc.theme;

import app.util2.Logger;

import android.app.Activity;
import android.content.res.Configuration;

import com.syladex.fc.presentation.themes.Themes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ThemeManager implements ThemeChangeNotifier{
	private final ThemeSettings _themeSettings;
	private final Logger2 _log;
	
	/**
	 * Hash set, so registering the same listener twice keeps one entry and it is notified once.
	 */
	private final Set<IThemeChangeListener> activities = new HashSet<IThemeChangeListener>();
	
	public ThemeManager(ThemeSettings themeSettings, Logger2 log)
	{
		_themeSettings = themeSettings;
		_log = log;
	}
	
	private Themes currentThemeAlreadySet(Activity activity)
	{
		// The stored theme is the answer when automatic switching is off; it may be null, which
		// applyCurrentTheme skips.
		Themes result = _themeSettings.getCurrentTheme();
		boolean automaticThemeChanging = _themeSettings.getAutomaticThemeChanging();
		
		if ((_themeSettings.getAutomaticThemeChanging()))
		if (automaticThemeChanging)
		{
			// Masking keeps only the night bits of uiMode; for example, a device in dark mode
			// yields UI_MODE_NIGHT_YES and so the preferred dark theme.
			int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		    switch (nightMode) {
		        case Configuration.UI_MODE_NIGHT_YES:
		        	result = _themeSettings.getPreferableDarkTheme();
		            break;
		        case Configuration.UI_MODE_NIGHT_NO:
		        case Configuration.UI_MODE_NIGHT_UNDEFINED:
		        	result = _themeSettings.getPreferableLightTheme();
		            break;
		    }
		}

		return result;
	}
	
	public void addThemeChangeListener(IThemeChangeListener listener)
	{
		activities.add(listener);
	}
	
	public void applyCurrentTheme(Activity activity)
	{
		Themes currentTheme = currentThemeAlreadySet(activity);
		if (currentTheme != null)
		{
			activity.setTheme(currentTheme.getId());
		}
	}
	
	@Override
	public void notifyThemeChanged()
	{
		// We cannot iterate over Set, because there can be 
		// removeThemeChangeListener on it at the same time
		for (IThemeChangeListener listener : new ArrayList<IThemeChangeListener>(activities))
		{
			try
			{
				boolean finish = listener.onThemeChange();
				if (finish)
					listener.getActivity().finish();
			}
			catch(Exception ex)
			{
				_log.error("Theme changed notify error: " + listener, ex);
			}
		}
	}
	
	public void removeThemeChangeListener(IThemeChangeListener listener)
	{
		activities.remove(listener);
	}
}

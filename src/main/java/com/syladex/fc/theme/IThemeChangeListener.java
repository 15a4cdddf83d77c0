/*
 * Callback contract: return true from onThemeChange to have the manager finish getActivity().
 */
package com.syladex.fc.theme;

import android.app.Activity;

public interface IThemeChangeListener {
	boolean onThemeChange();
    Activity getActivity();
}

/*
 * Base activity that applies the ThemeManager's current theme and registers for theme changes
 * before the platform onCreate runs.
 */
package com.syladex.fc.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syladex.fc.interfaces.IThemeChangeListener;

public abstract class AbstractThemeActivity extends FragmentActivity implements IThemeChangeListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeManager.getInstance().setCurrentTheme(this);
        ThemeManager.getInstance().addThemeChangeListener(this);
        super.onCreate(savedInstanceState);
    }
}

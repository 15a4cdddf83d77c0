/*
 * Keeps the app theme in step with the stored setting. A singleton tracks the registered
 * theme-change listeners. setCurrentTheme applies the setting's theme to an activity only when it
 * differs from the theme the activity already resolves. notifyThemeChanged calls every listener
 * and finishes each activity whose listener returns true.
 */
package com.syladex.fc.main;

import android.app.Activity;
import android.util.TypedValue;

import com.syladex.fc.R;
import com.syladex.fc.game.presenter.GameSettings;
import com.syladex.fc.interfaces.IThemeChangeListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThemeManager {

    /**
     * Pairs a style resource with the string resource holding the theme name that settings store.
     */
    public enum Themes {
        Light(R.style.AppTheme, R.string.theme_name_light_value),
        Dark(R.style.AppDarkTheme, R.string.theme_name_dark_value);

        private int id;
        private int name_id;
        Themes(int value, int name_id){
            this.id = value;
            this.name_id = name_id;
        }

        public int getId(){
            return id;
        }

        public int getNameId(){
            return this.name_id;
        }
    }

    private static ThemeManager instance;
    private final Set<IThemeChangeListener> activities;

    private ThemeManager(){
        activities = new HashSet<IThemeChangeListener>();
    }

    public static ThemeManager getInstance() {
        // Lazily created under a class lock; the local copy avoids reading the static field twice
        // on the fast path.
        ThemeManager localInstance = instance;
        if (localInstance == null) {
            synchronized (ThemeManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ThemeManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Returns the theme to apply, or null when nothing should change. The result is null when the
     * activity's android_app_theme attribute has no string, or when that string already names the
     * theme in settings.
     */
    private Themes currentThemeAlreadySetted(Activity context){
        Themes currentThemeSettings = getThemeFromSettings(context);
        if (currentThemeSettings == null) {
            return null;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.android_app_theme, value, true);
        if (value.string == null || currentThemeSettings.equals(getTheme(context, value.string.toString()))) {
            return null;
        }
        return currentThemeSettings;
    }

    /**
     * Matches a name against each theme's localized name string; an unmatched name gives null.
     */
    private Themes getTheme(Activity context, String name){
        Themes ret = null;
        for (Themes theme : Themes.values()){
            if (name.equals(context.getString(theme.getNameId()))){
                ret = theme;
                break;
            }
        }
        return ret;
    }

    private Themes getThemeFromSettings(Activity context){
        String themeName = GameSettings.getGeneralSettings().getTheme(context);
        Themes ret = null;
        for (Themes theme : Themes.values()){
            // A null setting would throw here. An unrecognized name falls back to Light.
            if (themeName.equals(context.getString(theme.getNameId()))){
                ret = theme;
                break;
            }
        }
        if (ret == null){
            return Themes.Light;
        }
        return ret;
    }

    public void addThemeChangeListener(IThemeChangeListener activity){
        activities.add(activity);
    }

    public void notifyThemeChanged(Activity newActivity){
        // The loop iterates over a copy, so listeners can register or unregister during the
        // callback without a ConcurrentModificationException.
        List<IThemeChangeListener> copyOfListeners = new ArrayList<IThemeChangeListener>(activities);
        for (IThemeChangeListener listener : copyOfListeners){
            try {
                if (listener.onThemeChange()) {
                    listener.getActivity().finish();
                }
            } catch (Exception ex){
                Log.e(getClass().getSimpleName(), "Theme changed notify error: " + listener, ex);
            }
        }
    }

    public void removeThemeChangeListener(IThemeChangeListener activity){
        activities.remove(activity);
    }

    public void setCurrentTheme(Activity activity){
        Themes currentThemeSettings = currentThemeAlreadySetted(activity);
        if (currentThemeSettings != null) {
            // Android applies setTheme only to views created after the call, so it must run before
            // the activity's layout is set.
            activity.setTheme(currentThemeSettings.getId());
        }
    }

}

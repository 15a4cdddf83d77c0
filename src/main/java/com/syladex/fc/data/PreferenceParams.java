/*
 * Gives one process-wide access point to the app's SharedPreferences. getInstance lazily builds
 * the single PreferenceParams, whose constructor creates an unbound SharedPreferencesWrapper, and
 * Initialize then binds that wrapper to a Context once and caches three boolean resource flags.
 * Typed getParam/setParam overloads read and write values under the key string carried by each
 * Types constant. Separate methods handle font size, language choice, language direction, speech
 * and per-game first-run flags under fixed key strings. Most writes commit synchronously through
 * an editor; font size and speaking use apply, which is asynchronous.
 */
package com.syladex.fc.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.HashSet;
import java.util.Set;

public class PreferenceParams {
    /**
     * The single wrapper shared by every accessor; it is created in the constructor and bound to a
     * Context by Initialize.
     */
    private volatile SharedPreferencesWrapper preference;
    private static volatile PreferenceParams instance;
    /**
     * These three flags are filled by Initialize from boolean resources and hold the Java default
     * false until then.
     */
    private boolean isDebugMode;
    private boolean isUseNetworkTTSVoice;
    private boolean isTTSPurchasedAlways;
    /**
     * Base for the Types ids, so RATE_US_COUNTER has id 10003; the ids skip base + 22.
     */
    final static Integer PreferenceParamsIdBegin = 10000;

    /**
     * Default handed to getParam(Types) when the key is absent; the same static instance is
     * returned each time.
     */
    private static Set<String> defaultSetStringValue = new HashSet<String>();
    /**
     * Each constant pairs the stored preference key (the public name field, distinct from
     * Enum.name()) with a numeric id, and get/setParam use only the key. Several keys differ from
     * the constant name, e.g. PREFERENCE_GUI_THEME is stored under "gameOptionGuiTheme". Renaming
     * a constant keeps stored data, but editing a key string makes reads look under a different
     * key.
     */
    public static enum Types {
        NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER("NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER", PreferenceParamsIdBegin + 0),
        NOT_SHOW_MESSAGE_FOR_CSV_IMPORT_DIALOG("NOT_SHOW_MESSAGE_FOR_CSV_IMPORT_DIALOG", PreferenceParamsIdBegin + 1),
        RATE_US_WANT_TO_SHOW("RATE_US_WANT_TO_SHOW", PreferenceParamsIdBegin + 2),
        RATE_US_COUNTER("RATE_US_COUNTER", PreferenceParamsIdBegin + 3),
        RATE_US_LAST_DATE("RATE_US_LAST_DATE", PreferenceParamsIdBegin + 4),
        GAME_ACTIVITY_WAS_FINISHED("GAME_ACTIVITY_WAS_FINISHED", PreferenceParamsIdBegin + 5),
        LAST_VERSION_CODE("LAST_VERSION_CODE", PreferenceParamsIdBegin + 6),
        NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER("NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER", PreferenceParamsIdBegin + 7),
        NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_DIALOG("NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_DIALOG", PreferenceParamsIdBegin + 8),
        IMPORT_EXPORT_PATH("IMPORT_EXPORT_PATH", PreferenceParamsIdBegin + 9),
        FIRST_CATEGORY_HINT_WAS_SHOWED("FIRST_CATEGORY_HINT_WAS_SHOWED", PreferenceParamsIdBegin + 10),
        NATIVE_LANGUAGE_CODE("NATIVE_LANGUAGE_CODE", PreferenceParamsIdBegin + 11),
        RUN_GAME_MODE_POPUP_DIALOG("RUN_GAME_MODE_POPUP_DIALOG", PreferenceParamsIdBegin + 12),
        ADDED_DEFAULT_CATEGORIES("ADDED_DEFAULT_CATEGORIES", PreferenceParamsIdBegin + 13),
        DEFAULT_CATEGORIES_FOR_ADDING("DEFAULT_CATEGORIES_FOR_ADDING", PreferenceParamsIdBegin + 14),
        CURRENT_MAIN_ACTIVITY_MODE("CURRENT_MAIN_ACTIVITY_MODE", PreferenceParamsIdBegin + 15),
        PREFERENCE_GUI_THEME("gameOptionGuiTheme", PreferenceParamsIdBegin + 16),
        FIRST_INSTALL_TIME("7qEd9N2jFb5R2WGQVY59d6h8HvkQrDSwEoMzEQqs", PreferenceParamsIdBegin + 17),
        FIRST_INSTALL_TIME_SALT("7qEd9N2jFb5R2WGQVY59dysB3FmKRwKLXGkYN2AA", PreferenceParamsIdBegin + 18),
        FIRST_INSTALL_TIME_STATE("7qEd9N2jFh5R2hGQVh5hdyhhhFmKRwKLXGkYN2AA", PreferenceParamsIdBegin + 19),
        STATISTIC_NICE_BUTTONS("STATISTIC_NICE_BUTTONS", PreferenceParamsIdBegin + 20),
        GAME_RECALL_IT_TIMER_LIMIT("GAME_RECALL_IT_TIMER_LIMIT", PreferenceParamsIdBegin + 21),
        IS_HELP_ANIMATION("gameOptionHelpAnimation", PreferenceParamsIdBegin + 23),
        KEYBOARD_TYPE("gameOptionKeyboardType", PreferenceParamsIdBegin + 24),
        TTS_PACKAGE("gameOptionTTSPackage", PreferenceParamsIdBegin + 25),
        TRANSLATION_SEPARATORS("gameOptionTranslationSeparators", PreferenceParamsIdBegin + 26),
        MAINVIEW_EXTENDED_ITEM("gameMainViewExtendedItem", PreferenceParamsIdBegin + 27),
        SHOW_ONLY_LEARNED_WORDS_IN_REPEAT_MODE("repeatOptionShowOnlyLearnedWords", PreferenceParamsIdBegin + 28),
        GAME_IN_REPEAT_MODE("GAME_IN_REPEAT_MODE", PreferenceParamsIdBegin + 29),
        GAME_IN_REPEAT_MODE_HINT_DIALOG("GAME_IN_REPEAT_MODE_HINT_DIALOG", PreferenceParamsIdBegin + 30),
        WORD_EDIT_SETTINGS("WORD_EDIT_SETTINGS", PreferenceParamsIdBegin + 31),
        SHOW_COPY_PASTE_ICONS_SETTINGS("SHOW_COPY_PASTE_ICONS_SETTINGS", PreferenceParamsIdBegin + 32),
        SHOW_SYLADEX_KEYBOARD_MESSAGE("SHOW_SYLADEX_KEYBOARD_MESSAGE", PreferenceParamsIdBegin + 33),
        FIELD_VISUALIZATION("FIELD_VISUALIZATION", PreferenceParamsIdBegin + 34),
        WORD_SORTING_TYPE("WORD_SORTING_TYPE", PreferenceParamsIdBegin + 35),
        CATEGORY_SORTING_TYPE("CATEGORY_SORTING_TYPE", PreferenceParamsIdBegin + 36),
        FOLD_HIDDEN_WORD_SECTION("FOLD_HIDDEN_WORD_SECTION", PreferenceParamsIdBegin + 37),
        TODAY_GOOGLE_IMAGE_USING_TIMES("TODAY_GOOGLE_IMAGE_USING_TIMES", PreferenceParamsIdBegin + 38);

        public String name;
        public Integer id;
        Types(String name, Integer id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an object.
     */
    private PreferenceParams() {
        preference = new SharedPreferencesWrapper();
    }

    /**
     * Reads R.bool.debugMode; any exception during the lookup, such as a missing resource, yields
     * false.
     */
    private boolean debugMode(Context context) {
        boolean result = false;
        try {
            result = context.getResources().getBoolean(R.bool.debugMode);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Uses double-checked locking on the class. The outer null test skips the lock once the object
     * exists, and the inner test stops two threads that both saw null from building two objects.
     * The volatile field makes the constructed object visible to other threads.
     */
    public static PreferenceParams getInstance() {
        if (instance == null) {
            synchronized (PreferenceParams.class) {
                if (instance == null) {
                    instance = new PreferenceParams();
                }
            }

        }
        return instance;
    }

    /**
     * Falls back to false if the resource lookup throws.
     */
    private  boolean ttsAlwaysPurchased(Context context) {
        boolean result = false;
        try {
            result = context.getResources().getBoolean(R.bool.ttsAlwaysPurchased);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Unlike the other two flags, this falls back to true when the resource lookup throws.
     */
    private boolean useNetworkTTSVoice(Context context) {
        boolean result = true;
        try {
            result = context.getResources().getBoolean(R.bool.useNetworkTTSVoice);
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    /**
     * Uses the same double-check on the class lock, so only the first call that finds the wrapper
     * unbound initialises it and reads the flags. Later calls change nothing, even when they pass
     * another Context.
     */
    public void Initialize(Context context) {
        if (!preference.isInited()) {
            synchronized (PreferenceParams.class) {
                if (!preference.isInited()) {
                    preference.init(context);
                    isDebugMode = debugMode(context);
                    isUseNetworkTTSVoice = useNetworkTTSVoice(context);
                    isTTSPurchasedAlways = ttsAlwaysPurchased(context);
                }
            }
        }
    }

    /*Remove old values */
    public void clearOldPreferences() {
        // Removes the legacy "RateUsWasRun" key, committing only when the key is present.
        // setRateUsWasRun writes this same key, so a later call here deletes it again.
        if (preference.contains("RateUsWasRun")) {
            SharedPreferences.Editor editor = preference.edit();
            editor.remove("RateUsWasRun");
            editor.commit();
        }
    }

    public boolean getDebugMode() {
        return isDebugMode;
    }

    /**
     * Returns the raw stored offset, or 0 when it was never set.
     */
    public int getFontSizeModifier() {
        return preference.getInt("FontSizeModifier", 0);
    }

    /**
     * Clamps the stored offset to [-5, 10], then shifts it so the result lies in 0..15. For
     * example, a stored -2 gives 3, and a stored 12 is clamped to 10 and gives 15.
     */
    public int getFontSizeModifierNormalized() {
        int fontSize = getFontSizeModifier();
        final int MIN = -5;
        final int MAX = 10;
        if (fontSize < MIN) {
            fontSize = MIN;
        }
        else if (fontSize > MAX) {
            fontSize = MAX;
        }
        return fontSize - MIN;
    }

    /**
     * The key is "Lang_" plus index.toString(). The sentinel -1 means no language was saved and
     * yields null; otherwise the id is resolved through DataBaseList's entire database.
     */
    public ILanguage getLanguage(IndexType index) {
        ILanguage langValue = null;
        int langID = preference.getInt("Lang_" + index.toString(), -1);
        if(langID != -1) {
            langValue = DataBaseList.getInstance().getEntireDataBase().getLanguage(langID);
        }
        return langValue;
    }

    /**
     * Only a stored 1 means cross direction; an unset value (-1) and 0 both give false.
     */
    public boolean getLanguageDirection() {
        int langDirection = preference.getInt("LangDirection", -1);
        return langDirection == 1;
    }

    /**
     * The value must have been stored with the same type; SharedPreferences throws
     * ClassCastException when the key holds another type.
     */
    public Integer getParam(Types name, Integer defaultValue) {
        return preference.getInt(name.name, defaultValue);
    }

    public Long getParam(Types name, Long defaultValue) {
        return preference.getLong(name.name, defaultValue);
    }

    public String getParam(Types name, String defaultValue) {
        return preference.getString(name.name, defaultValue);
    }

    public Set<String> getParam(Types name, Set<String> defaultValue) {
        return preference.getStringSet(name.name, defaultValue);
    }

    /**
     * Falls back to a fresh empty set only if the static default is null.
     */
    public Set<String> getParam(Types name) {
        Set<String> result = defaultSetStringValue;
        if (defaultSetStringValue == null) {
            result = new HashSet<String>();
        }
        return preference.getStringSet(name.name, result);
    }

    public boolean getParam(Types name, boolean defaultValue) {
        return preference.getBoolean(name.name, defaultValue);
    }

    /**
     * Exposes the wrapper directly, so callers can read and write any key outside the Types set.
     */
    public SharedPreferences getSharedPreference() {
        return preference;
    }

    /**
     * Defaults to true when the user never changed it.
     */
    public boolean getSpeakingEnabled() {
        return preference.getBoolean("SpeakingEnabled", true);
    }

    public boolean getUseNetworkTTSVoice() {
        return isUseNetworkTTSVoice;
    }

    /**
     * The sentinel -1 means the key "FirstRunForGame_" plus the game id was never written; any
     * stored value counts as already run.
     */
    public boolean isFirstRunForGame(GameType gameType) {
        boolean result = false;
        if (-1 == preference.getInt("FirstRunForGame_" + gameType.getId(), -1)) {
            result = true;
        }
        return result;
    }

    public boolean isLanguageSettings() {
        ILanguage language1 = getLanguage(IndexType.FIRST);
        ILanguage language2 = getLanguage(IndexType.SECOND);
        return (null != language1) && (null != language2);
    }

    /**
     * Gives the same answer as paramExist, but boxed as Boolean.
     */
    public Boolean isParam(Types name) {
        Boolean result = false;
        result = preference.contains(name.name);
        return result;
    }

    public boolean paramExist(Types key) {
        return preference.contains(key.name);
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (preference != null) {
            preference.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * Writes 1 only while the key is absent, after which isFirstRunForGame returns false for that
     * game.
     */
    public void setFirstRunForGame(GameType gameType) {
        if (-1 == preference.getInt("FirstRunForGame_" + gameType.getId(), -1)) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("FirstRunForGame_" + gameType.getId(), 1);
            editor.commit();
        }
    }


    /**
     * Stores only values strictly between -5 and 10, that is -4..9, and returns the stored value.
     * For any other input nothing is written and the currently stored offset (default 0) is
     * returned. For example, 9 is stored and returned; 10 returns the previous value.
     */
    public int setFontSizeModifier(int fontSize) {
        if (fontSize < 10 && fontSize > -5) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("FontSizeModifier", fontSize);
            editor.apply();
        }
        else {
            fontSize = preference.getInt("FontSizeModifier", 0);
        }
        return fontSize;
    }

    /**
     * Reverses the +5 shift of the normalized getter, so 3 becomes -2 before storing. Only
     * normalized inputs 1 to 14 land in the accepted -4..9 range.
     */
    public int setFontSizeModifierNormalized(int fontSize) {
        final int MIN = -5;
        fontSize += MIN;
        return setFontSizeModifier(fontSize);
    }

    /**
     * When language is null, an editor is obtained but nothing is written or committed.
     */
    public void setLanguage(IndexType index,ILanguage language) {
        SharedPreferences.Editor editor = preference.edit();
        if(null != language) {
            editor.putInt("Lang_" + index.toString(), language.getId());
            editor.commit();
        }
    }

    /**
     * Encoded as 1 or 0 to match getLanguageDirection.
     */
    public void setLanguageDirection(boolean cross) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("LangDirection", cross ? 1 : 0);
        editor.commit();
    }

    /**
     * A null Integer throws NullPointerException when it is unboxed for putInt.
     */
    public void setParam(Types name, Integer value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(name.name, value);
        editor.commit();
    }

    public void setParam(Types name, Long value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(name.name, value);
        editor.commit();
    }

    public void setParam(Types name, String value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(name.name, value);
        editor.commit();
    }

    public void setParam(Types name, Set<String> value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putStringSet(name.name, value);
        editor.commit();
    }

    public void setParam(Types name, boolean value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(name.name, value);
        editor.commit();
    }

    /**
     * Writes the legacy key that clearOldPreferences deletes.
     */
    public void setRateUsWasRun() {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("RateUsWasRun", true);
        editor.commit();
    }
    /**
     * Uses apply, so the write is asynchronous, unlike the commit-based setters.
     */
    public void setSpeakingEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("SpeakingEnabled", enabled);
        editor.apply();
    }

}

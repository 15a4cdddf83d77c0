/*
 * Gives the app one shared access point to its key-value settings, reading and writing typed
 * values through a SharedPreferencesWrapper under the string names held by the Types enum.
 * getInstance lazily builds the single instance, and initialize binds the wrapper to a Context
 * once. Typed getParam and setParam overloads cover booleans, ints, longs, strings, string sets
 * and string maps, with maps kept as JSON object text. Per-language font-size modifiers live in
 * one string set of "id:value" entries that is read and rewritten as a whole. Per-game first-run
 * flags use keys built from a fixed prefix and the game id.
 */
package com.syladex.fc.preferences;

import app.util2.Logger;

import android.content.Context;
import android.content.SharedPreferences;

import com.syladex.fc.data.SharedPreferencesWrapper;
import com.syladex.fc.domain.enums.KeyboardType;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import z2.e_2;
import z2.p_2;

/**
 * Вся работа с параметрами приложения  - берется и пишется здесь. Singleton.
 */
public class PreferenceParams {
    /**
     * Declared volatile so the double-checked locking in getInstance never gives another thread a
     * partly constructed object.
     */
    private static volatile PreferenceParams instance = null;
    /**
     * Shared empty set passed as the default by getParam(Types) when a string-set key is absent.
     */
    private static final Set<String> defaultSetStringValue = new HashSet<>();
    /**
     * Modifier returned for a language that has no stored font-size entry.
     */
    private final int DEFAULT_FONT_SIZE = 3;

    /**
     * Defaults attached to the two player-review pause keys in Types; getParamInteger returns them
     * while nothing is stored.
     */
    private static final int DEFAULT_PLAYER_REVIEW_PAUSE = 2000;
    private static final int DEFAULT_PLAYER_REVIEW_PAUSE_BETWEEN_CARDS = 500;
    /**
     * Backing store for every value. It is created unbound here and only tied to a Context by
     * initialize.
     */
    private final SharedPreferencesWrapper preference;

    private boolean isDebugMode;

    /**
     * Prefix of the per-game first-run keys. The game id is appended, so game 3 uses
     * FirstRunForGame_3.
     */
    private static final String PREFERENCE_FIRSTRUNFORGAME = "FirstRunForGame_";

    private PreferenceParams() {
        super();
        preference = new SharedPreferencesWrapper();
    }

    private boolean debugMode() {
        return false;
    }

    /**
     * The unlocked null test keeps the common path free of locking, and the second test inside the
     * lock stops two racing threads from both constructing an instance.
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
     * Parses the stored set of "langId:modifier" strings into a map. For example, {"1:3","2:4"}
     * yields the keys p_2.n(1) and p_2.n(2) mapped to 3 and 4. An absent key gives an empty map.
     */
    private Map<p_2, Integer> readFontSizeModifiers() {
        final Map<p_2, Integer> result = new HashMap<>();
        if (preference.contains(Types.FONT_SIZE_MODIFIER.name)) {
            // 1:3, 2:4, 3:5
            Set<String> readed = preference.getStringSet(Types.FONT_SIZE_MODIFIER.name, Collections.<String>emptySet());
            if (readed != null) {
                for (String it : readed) {
                    // An entry without a colon is skipped and parts past the second are ignored,
                    // so "1:3:9" reads as 1 and 3. A non-integer part throws here, is logged and
                    // is skipped, and the other entries still load.
                    try {
                        String[] items = it.split(":");
                        if (items.length >= 2) {
                            String id = items[0].trim();
                            String size = items[1].trim();
                            int langId = Integer.parseInt(id);
                            int modifierValue = Integer.parseInt(size);
                            result.put(p_2.n(langId), modifierValue);
                        }
                    } catch (Exception exception) {
                        Logger2.getInstance().error("PreferenceParams.readFontSizeModifiers", exception);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rewrites the whole modifier set from the map, one "id:value" string per language, so any
     * language missing from the map loses its stored entry. apply writes asynchronously, unlike
     * the commit used by the other writers.
     */
    private void saveFontSizeModifiers(final Map<p_2, Integer> value) {
        Set<String> toSave = new HashSet<>();
        for (p_2 lang : value.keySet()) {
            String item = String.format("%d:%d", lang.getId(), value.get(lang));
            toSave.add(item);
        }
        SharedPreferences.Editor editor = preference.edit();
        editor.putStringSet(Types.FONT_SIZE_MODIFIER.name, toSave);
        editor.apply();
    }

    /**
     * Drops a legacy key with a synchronous commit. When the key is absent, nothing is written.
     */
    public void clearOldPreferences() {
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
     * Shortcut for the modifier stored for p_2.ENG, falling back to DEFAULT_FONT_SIZE like the
     * per-language overload.
     */
    public int getFontSizeModifier() {
        return getFontSizeModifier(p_2.ENG);
    }

    public KeyboardType getKeyboardType() {
        // Reads the stored keyboard identifier, defaulting to ANDROID's id when unset, and
        // resolves it to an enum value by name.
        return KeyboardType.getKeyboardTypeByName(getParam(Types.KEYBOARD_TYPE, KeyboardType.ANDROID.getId()));
    }

    public e_2 getNativeLanguage() {
        // Reads only NATIVE_LANGUAGE_CODE_ID, so values under the deprecated NATIVE_LANGUAGE_CODE
        // key are not consulted. With nothing stored, ENG's id is what p_2.k receives.
        return p_2.k(getParam(Types.NATIVE_LANGUAGE_CODE_ID, Integer.valueOf(p_2.ENG.getId())), p_2.ENG);
    }

    public boolean getParam(final Types type, final boolean defValue) {
        return preference.getBoolean(type.name, defValue);
    }

    /**
     * Uses the constant's defaultValue only when it is a Boolean, otherwise false.
     * SCREEN_ON_WHILE_LEARNING therefore reads true until written, while a constant without a
     * default reads false.
     */
    public Boolean getParamBoolean(final Types type) {
        Boolean defVal = Boolean.FALSE;
        if (type.defaultValue != null && type.defaultValue instanceof Boolean) {
            defVal = (Boolean) type.defaultValue;
        }
        return preference.getBoolean(type.name, defVal);
    }

    /**
     * Same rule for integers: GAME_PLAYER_REVIEW_IT_PAUSE reads 2000 until written, and any
     * constant whose defaultValue is absent or not an Integer reads 0.
     */
    public Integer getParamInteger(final Types type) {
        Integer defVal = 0;
        if (type.defaultValue != null && type.defaultValue instanceof Integer) {
            defVal = (Integer) type.defaultValue;
        }
        return preference.getInt(type.name, defVal);
    }

    /**
     * Exposes the wrapper itself, so callers can read or edit keys outside the Types enum, such as
     * the per-game first-run keys.
     */
    public SharedPreferences getSharedPreference() {
        return preference;
    }

    /**
     * Binds the store to a Context once. The check is repeated inside the class lock so racing
     * threads call init only once. The debug flag is captured at the same moment, so getDebugMode
     * reports false before this runs.
     */
    public void initialize(Context ctx) {
        if (!preference.isInited()) {
            synchronized (PreferenceParams.class) {
                if (!preference.isInited()) {
                    preference.init(ctx);
                    isDebugMode = debugMode();
                }
            }
        }
    }

    /**
     * -1 marks a key that was never written. After setFirstRunForGame stores 1, this returns false
     * for that game.
     */
    public boolean isFirstRunForGame(final GameType gameType) {
        return -1 == preference.getInt(PREFERENCE_FIRSTRUNFORGAME + gameType.getId(), -1);
    }

    public boolean isNativeLanguageSettingsExist() {
        return isParam(Types.NATIVE_LANGUAGE_CODE_ID);
    }

    /**
     * Same existence test as paramExist but boxed. It only checks presence, not what type of value
     * is stored.
     */
    public Boolean isParam(final Types type) {
        return Boolean.valueOf(preference.contains(type.name));
    }

    public boolean paramExist(final Types type) {
        return preference.contains(type.name);
    }

    public void removeParam(final Types type) {
        final SharedPreferences.Editor editor = preference.edit();
        editor.remove(type.name);
        editor.commit();
    }

    /**
     * Writes only while the key is still unset, so repeated calls cost a single commit.
     */
    public void setFirstRunForGame(final GameType gameType) {
        if (-1 == preference.getInt(PREFERENCE_FIRSTRUNFORGAME + gameType.getId(), -1)) {
            final SharedPreferences.Editor editor = preference.edit();
            editor.putInt(PREFERENCE_FIRSTRUNFORGAME + gameType.getId(), 1);
            editor.commit();
        }
    }

    /**
     * Read-modify-write over the whole set: the other languages' stored modifiers are read back
     * and saved again alongside the new one.
     */
    public void setFontSizeModifier(final p_2 language, final int modifier) {
        Map<p_2, Integer> saved = readFontSizeModifiers();
        saved.put(language, modifier);
        saveFontSizeModifiers(saved);
    }

    public void setNativeLanguage(final e_2 value) {
        setParam(Types.NATIVE_LANGUAGE_CODE_ID, Integer.valueOf(value.getId()));
    }

    public void setParam(final Types type, final boolean value) {
        final SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(type.name, value);
        editor.commit();
    }

    /**
     * Returns the stored modifier for this language or DEFAULT_FONT_SIZE. For example, with the
     * set {"1:5"}, a language equal to p_2.n(1) gets 5 and every other language gets 3.
     */
    public int getFontSizeModifier(final p_2 language) {
        int result = DEFAULT_FONT_SIZE;
        Map<p_2, Integer> saved = readFontSizeModifiers();
        if (!saved.isEmpty()) {
            Integer value = saved.get(language);
            if (value != null) {
                return value;
            }
        }
        return result;
    }

    /**
     * Catalogue of preference keys. name is the string actually stored, and for some constants it
     * differs from the identifier (PREFERENCE_GUI_THEME is stored as gameOptionGuiTheme,
     * SAY_WORD_AUTOMATICALLY_IN_GAMES as SpeakingEnabled). Renaming a constant keeps its stored
     * data, but editing its string leaves the old value unreachable.
     */
    public enum Types {
        NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER("NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER"),
        NOT_SHOW_MESSAGE_FOR_CSV_IMPORT_DIALOG("NOT_SHOW_MESSAGE_FOR_CSV_IMPORT_DIALOG"),
        RATE_US_WANT_TO_SHOW("RATE_US_WANT_TO_SHOW"),
        RATE_US_COUNTER("RATE_US_COUNTER"),
        RATE_US_LAST_DATE("RATE_US_LAST_DATE"),
        LAST_VERSION_CODE("LAST_VERSION_CODE"),
        NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER("NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER"),
        IMPORT_EXPORT_PATH("IMPORT_EXPORT_PATH"),
        FIRST_CATEGORY_HINT_WAS_SHOWED("FIRST_CATEGORY_HINT_WAS_SHOWED"),

        @Deprecated
        NATIVE_LANGUAGE_CODE("NATIVE_LANGUAGE_CODE"),
        DEFAULT_CATEGORIES_FOR_ADDING("DEFAULT_CATEGORIES_FOR_ADDING"),
        CURRENT_MAIN_ACTIVITY_MODE("CURRENT_MAIN_ACTIVITY_MODE"),
        PREFERENCE_GUI_THEME("gameOptionGuiTheme"),
        STATISTIC_NICE_BUTTONS("STATISTIC_NICE_BUTTONS"),
        GAME_RECALL_IT_TIMER_LIMIT("GAME_RECALL_IT_TIMER_LIMIT"),
        KEYBOARD_TYPE("gameOptionKeyboardType"),
        TTS_PACKAGE("gameOptionTTSPackage"),
        TRANSLATION_SEPARATORS("gameOptionTranslationSeparators"),
        MAINVIEW_EXTENDED_ITEM("gameMainViewExtendedItem"),
        WORD_EDIT_SETTINGS("WORD_EDIT_SETTINGS"),
        SHOW_COPY_PASTE_ICONS_SETTINGS("SHOW_COPY_PASTE_ICONS_SETTINGS"),
        SHOW_SYLADEX_KEYBOARD_MESSAGE("SHOW_SYLADEX_KEYBOARD_MESSAGE"),
        FIELD_VISUALIZATION("FIELD_VISUALIZATION"),
        WORD_SORTING_TYPE("WORD_SORTING_TYPE"),
        CATEGORY_SORTING_TYPE("CATEGORY_SORTING_TYPE"),
        FOLD_HIDDEN_WORD_SECTION("FOLD_HIDDEN_WORD_SECTION"),
        TODAY_GOOGLE_IMAGE_USING_TIMES("TODAY_GOOGLE_IMAGE_USING_TIMES"),
        FOLD_HIDDEN_CATEGORY_SECTION("FOLD_HIDDEN_CATEGORY_SECTION"),
        SHOW_NATIVE_LANGUAGE_FIELDS("SHOW_NATIVE_LANGUAGE_FIELDS"),
        CHECK_DUPLICATES_IN_ALL_CATEGORIES("CHECK_DUPLICATES_IN_ALL_CATEGORIES"),
        BACKUP_RESTORE_PATH("BACKUP_RESTORE_PATH"),
        AUTO_BACKUP_INTERVAL("AUTO_BACKUP_INTERVAL"),
        LAST_TIME_BACKUP("LAST_TIME_BACKUP"),
        MULTITRAN_FIRST_FREE_TIMES("MULTITRAN_FIRST_FREE_TIMES"),
        TODAY_MULTITRAN_TRANSLATIONS_USING_TIMES("TODAY_MULTITRAN_TRANSLATIONS_USING_TIMES"),
        MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES("MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES"),
        WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS("WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS"),
        TYPE_IT_CASE_RECOGNITION("TYPE_IT_CASE_RECOGNITION"),
        SCREEN_ON_WHILE_LEARNING("SCREEN_ON_WHILE_LEARNING", Boolean.TRUE),
        GAME_PLAYER_REVIEW_IT_PAUSE("GAME_PLAYER_REVIEW_IT_PAUSE", DEFAULT_PLAYER_REVIEW_PAUSE),
        GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS("GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS", DEFAULT_PLAYER_REVIEW_PAUSE_BETWEEN_CARDS),
        GAME_RECALL_IT_TIMER_LIMIT_SET("GAME_RECALL_IT_TIMER_LIMIT_SET"),
        NOTIFY_REMINDERS("NOTIFY_REMINDERS"),
        LAST_NOTIFIED_REMINDERS("LAST_NOTIFIED_REMINDERS"),
        COLORIZED_WORD_IN_GENDER_COLOR("COLORIZED_WORD_IN_GENDER_COLOR", Boolean.TRUE),
        EXPORT_CATEGORIES_ITEM_WAS_DISCOVERED("EXPORT_CATEGORIES_ITEM_WAS_DISCOVERED", Boolean.FALSE),
        YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES("YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES"),
        YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES("YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES", Boolean.TRUE),
        @Deprecated(since = "Deprecated since 4.17.1 (405), replacement ApiKeysRepository")
        YANDEX_DICTIONARY_API_KEY("YANDEX_DICTIONARY_API_KEY"),
        YANDEX_DICTIONARY_FIRST_FREE_TIMES("YANDEX_DICTIONARY_FIRST_FREE_TIMES"),
        TODAY_YANDEX_DICTIONARY_TRANSLATIONS_USING_TIMES("TODAY_YANDEX_DICTIONARY_TRANSLATIONS_USING_TIMES"),
        CHECK_DUPLICATES("CHECK_DUPLICATES"),
        RATE_US_HAS_BEEN_SHOWED("RATE_US_HAS_BEEN_SHOWED"),
        WORD_SELECTION_MODE("WORD_SELECTION_MODE"),
        FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED("FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED"),
        RATE_US_WANT_TO_SHOW_SECOND_TRY("RATE_US_WANT_TO_SHOW_SECOND_TRY"),
        SPACED_NOTIFICATIONS_ENABLED("SPACED_NOTIFICATIONS_ENABLED", Boolean.TRUE),
        LAST_APP_VISIT_TIME("LAST_APP_VISIT_TIME"),
        CANNOT_REMEMBER_WORD_WHILE_CHECKING("CANNOT_REMEMBER_WORD_WHILE_CHECKING"),
        NATIVE_LANGUAGE_CODE_ID("NATIVE_LANGUAGE_CODE_ID"),
        RATE_US_WANT_TO_SHOW_THIRD_TRY("RATE_US_WANT_TO_SHOW_THIRD_TRY"),
        RATE_US_WANT_TO_SHOW_SECOND_TIME("RATE_US_WANT_TO_SHOW_SECOND_TIME"),
        AUTO_BACKUP_WAS_NOT_DONE("AUTO_BACKUP_WAS_NOT_DONE"),
        PAIR_IT_IMAGE_NATIVE_SIDES("PAIR_IT_IMAGE_NATIVE_SIDES"),
        SECOND_WAVE_USER_TYPE("SECOND_WAVE_USER_TYPE"),
        INSTALLED_VERSIONS("INSTALLED_VERSIONS"),
        INSTALLED_VERSIONS_VERSIONS_SET("INSTALLED_VERSIONS_VERSIONS_SET"),

        FIRST_APP_RUN_DATE("FIRST_APP_RUN_DATE"),

        APP_NUMBER_OF_RUNS("APP_NUMBER_OF_RUNS"),

        PLAYER_SERVICE_STATUS("PLAYER_SERVICE_STATUS"),

        PLAYER_SERVICE_CATEGORY_ID("PLAYER_SERVICE_CATEGORY_ID"),

        AUTO_PLAYER_GOES_INTO_BACKGROUND("AUTO_PLAYER_GOES_INTO_BACKGROUND"),

        CHANGE_WORD_AFTER_PRONUNCIATION("CHANGE_WORD_AFTER_PRONUNCIATION"),

        SKIP_ONE_AUTO_BACKUP("SKIP_ONE_AUTO_BACKUP"),

        LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG("LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG"),

        AUTOMATIC_GUI_THEME_SWITCHING("AUTOMATIC_GUI_THEME_SWITCHING"),

        PREFERABLE_DARK_THEME("PREFERABLE_DARK_THEME"),

        PREFERABLE_LIGHT_THEME("PREFERABLE_LIGHT_THEME"),

        PREFERABLE_APP_ICON("PREFERABLE_APP_ICON"),

        GOOGLE_FREE_FIRST_FREE_TIMES("GOOGLE_FREE_FIRST_FREE_TIMES"),

        TODAY_GOOGLE_FREE_TRANSLATIONS_USING_TIMES("TODAY_GOOGLE_FREE_TRANSLATIONS_USING_TIMES"),

        FONT_SIZE_MODIFIER("FONT_SIZE_MODIFIER"),

        DEEPL_FREE_FIRST_FREE_TIMES("DEEPL_FIRST_FREE_TIMES"),

        TODAY_DEEPL_TRANSLATIONS_USING_TIMES("TODAY_DEEPL_TRANSLATIONS_USING_TIMES"),

        @Deprecated(since = "Deprecated since 4.17.1 (405), replacement ApiKeysRepository")
        DEEPL_TRANSLATOR_API_KEY("DEEPL_TRANSLATOR_API_KEY"),

        HIDDEN_SETTINGS_ENABLE_YANDEX_API("HIDDEN_SETTINGS_ENABLE_YANDEX_API"),

        HIDDEN_SETTINGS_ENABLE_MULTITRAN_API("HIDDEN_SETTINGS_ENABLE_MULTITRAN_API"),

        HIDDEN_SETTINGS_ENABLE_BOX_PROGRESS_SECTION("HIDDEN_SETTINGS_ENABLE_BOX_PROGRESS_SECTION"),

        SAY_WORD_AUTOMATICALLY_IN_GAMES("SpeakingEnabled"),
        LAST_SPACED_REPETITION_REMINDED_MILLIS_SHOWED("LAST_SPACED_REPETITION_REMINDED_MILLIS_SHOWED"),

        GAME_TYPE_IT_ASK_LEARNING_LANGUAGE("GAME_TYPE_IT_ASK_LEARNING_LANGUAGE"),

        KEY_LAST_BOOT("KEY_LAST_BOOT"),

        SECURED_PREFERENCE_CHECKED_RUN("SECURED_PREFERENCE_CHECKED_RUN");

        public String name = null;
        /**
         * Read only by getParamBoolean and getParamInteger; the typed getParam overloads take
         * their default from the caller instead.
         */
        public Object defaultValue = null;

        Types(String name) {
            this.name = name;
        }

        Types(String name, Object defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

    }

    /**
     * Typed reads return the caller's default when the key is absent; the caller must read with
     * the same type that was written under that key.
     */
    public Integer getParam(final Types type, final Integer defValue) {
        return preference.getInt(type.name, defValue);
    }

    public Long getParam(final Types type, final Long defValue) {
        return preference.getLong(type.name, defValue);
    }

    public String getParam(final Types type, final String defValue) {
        return preference.getString(type.name, defValue);
    }

    public void setParam(final Types type, final Integer value) {
        final SharedPreferences.Editor editor = preference.edit();
        editor.putInt(type.name, value);
        editor.commit();
    }

    public Set<String> getParam(final Types type, final Set<String> defValue) {
        return preference.getStringSet(type.name, defValue);
    }

    /**
     * Maps are stored as JSON object text. The default is serialised to JSON first, so the
     * absent-key path goes through the same parse, and a null default becomes {} and yields an
     * empty map. Malformed text, or any value that is not a string, makes the parse or cast throw,
     * and the method then returns null rather than the default.
     */
    public Map<String, String> getParam(final Types type, final Map<String, String> defValue) {
        Map<String, String> result = new HashMap<>();
        Map<String, Object> defMap = new HashMap<>();
        if ( null != defValue ) {
            defMap.putAll(defValue);
        }
        JSONObject def = new JSONObject(defMap);
        try {
            String receivedString = preference.getString(type.name, def.toString());
            JSONObject jsonObj = new JSONObject(receivedString);
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, (String) jsonObj.get(key));
            }
            return result;
        } catch ( Exception e ) {
            return null;
        }
    }

    /**
     * The scalar and set writers here use commit, so the value has been written when the call
     * returns.
     */
    public void setParam(final Types type, final Long value) {
        final SharedPreferences.Editor editor = preference.edit();
        editor.putLong(type.name, value);
        editor.commit();
    }

    public void setParam(final Types type, final String value) {
        final SharedPreferences.Editor editor = preference.edit();
        editor.putString(type.name, value);
        editor.commit();
    }

    public void setParam(final Types type, final Set<String> value) {
        final SharedPreferences.Editor editor = preference.edit();
        editor.putStringSet(type.name, value);
        editor.commit();
    }

    /**
     * Serialises the map as JSON object text, the format the Map overload of getParam parses back.
     */
    public void setParam(final Types type, final Map<String, String> value) {
        JSONObject jsonObj = new JSONObject(value);
        String valueToSave = jsonObj.toString();
        final SharedPreferences.Editor editor = preference.edit();
        editor.putString(type.name, valueToSave);
        editor.commit();
    }

    /**
     * Reads a string set, handing the shared empty set as the default for an absent key.
     */
    public Set<String> getParam(final Types type) {
        Set<String> defSet = defaultSetStringValue;
        if (defaultSetStringValue == null) {
            defSet = new HashSet<>();
        }
        return preference.getStringSet(type.name, defSet);
    }
}

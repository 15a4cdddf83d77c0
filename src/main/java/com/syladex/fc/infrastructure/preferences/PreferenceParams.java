/*
 * Wraps one SharedPreferences store behind the Types enum, whose constants carry the stored key
 * string and, for some, a default value. The constructor initializes the wrapper before any read,
 * and every getter and setter then goes through that single store. Most setters write with commit,
 * so the write finishes before the call returns. Beyond plain values, several settings are
 * encoded: per-language font size modifiers as a string set of "code:modifier" entries, string
 * maps as one JSON string, per-game first-run flags under a prefixed key, and the native language
 * as its integer code.
 */
package com.syladex.fc.infrastructure.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.syladex.fc.domain.enums.KeyboardType;
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.util2.Logger;

import org.json.JSONObject;

import com.syladex.core.languages.LanguageType;
import com.syladex.core.languages.LanguageType;

public class PreferenceParams {

	/**
	 * Per-game first-run keys are this prefix followed by the game id. They sit outside Types, so
	 * removeParam and isParam cannot reach them.
	 */
	static private final String PREFERENCE_FIRSTRUNFORGAME = "FirstRunForGame_";
	/**
	 * These two values serve as Types defaults, so getParamInteger returns them while the matching
	 * keys are unset.
	 */
	static private final int DEFAULT_PLAYER_REVIEW_PAUSE = 2000;
	static private final int DEFAULT_PLAYER_REVIEW_PAUSE_BETWEEN_CARDS = 500;

	private final SharedPreferencesWrapper preference;
	/**
	 * One instance is shared by every getParam(Types) call whose key is missing, so callers
	 * receive the same set object.
	 */
	private final Set<String> defaultSetStringValue = new HashSet<>();
	/**
	 * getFontSizeModifier returns this when no modifier is saved for the requested language.
	 */
	private final int DEFAULT_FONT_SIZE = 3;
	/**
	 * Fixed at construction from debugMode(), which returns false, so getDebugMode reports false.
	 */
	private boolean isDebugMode = false;

	/**
	 * Each constant's name string is the actual storage key. It sometimes differs from the
	 * constant's own name, as with "gameOptionGuiTheme" or "SpeakingEnabled".
	 */
	public static enum Types {
		NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER("NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER"),
		RATE_US_WANT_TO_SHOW("RATE_US_WANT_TO_SHOW"),
		RATE_US_COUNTER("RATE_US_COUNTER"),
		RATE_US_LAST_DATE("RATE_US_LAST_DATE"),
		LAST_VERSION_CODE("LAST_VERSION_CODE"),
		NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER("NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER"),
		IMPORT_EXPORT_PATH("IMPORT_EXPORT_PATH"),
		IMPORT_EXPORT_WITH_REMOTE_PATH("IMPORT_EXPORT_WITH_REMOTE_PATH"),
		IMPORT_EXPORT_GOOGLE_SHEETS_PATH("IMPORT_EXPORT_GOOGLE_SHEETS_PATH"),
		FIRST_CATEGORY_HINT_WAS_SHOWED("FIRST_CATEGORY_HINT_WAS_SHOWED"),
		@Deprecated
		NATIVE_LANGUAGE_CODE("NATIVE_LANGUAGE_CODE"),
		DEFAULT_CATEGORIES_FOR_ADDING("DEFAULT_CATEGORIES_FOR_ADDING"),
		CURRENT_MAIN_ACTIVITY_MODE("CURRENT_MAIN_ACTIVITY_MODE"),
		/**
		 * Saved data is found only through this string, so changing it leaves previously stored
		 * values unreachable under the new key.
		 */
		PREFERENCE_GUI_THEME("gameOptionGuiTheme"),
		STATISTIC_NICE_BUTTONS ("STATISTIC_NICE_BUTTONS"),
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

		/**
		 * Constants built with a second argument carry a default. Only getParamBoolean and
		 * getParamInteger read it, and only when its type matches.
		 */
		SCREEN_ON_WHILE_LEARNING("SCREEN_ON_WHILE_LEARNING", true),
		GAME_PLAYER_REVIEW_IT_PAUSE("GAME_PLAYER_REVIEW_IT_PAUSE", DEFAULT_PLAYER_REVIEW_PAUSE),
		GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS ("GAME_PLAYER_REVIEW_IT_PAUSE_BETWEEN_CARDS", DEFAULT_PLAYER_REVIEW_PAUSE_BETWEEN_CARDS),
		GAME_RECALL_IT_TIMER_LIMIT_SET("GAME_RECALL_IT_TIMER_LIMIT_SET"),
		NOTIFY_REMINDERS("NOTIFY_REMINDERS"),
		LAST_NOTIFIED_REMINDERS("LAST_NOTIFIED_REMINDERS"),
		COLORIZED_WORD_IN_GENDER_COLOR("COLORIZED_WORD_IN_GENDER_COLOR", true),
		EXPORT_CATEGORIES_ITEM_WAS_DISCOVERED("EXPORT_CATEGORIES_ITEM_WAS_DISCOVERED", false),
		YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES("YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES"),
		YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES("YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES", true),
		@Deprecated (since = "Deprecated since 4.17.1 (405), replacement ApiKeysRepository")
		YANDEX_DICTIONARY_API_KEY("YANDEX_DICTIONARY_API_KEY"),
		YANDEX_DICTIONARY_FIRST_FREE_TIMES("YANDEX_DICTIONARY_FIRST_FREE_TIMES"),
		TODAY_YANDEX_DICTIONARY_TRANSLATIONS_USING_TIMES("TODAY_YANDEX_DICTIONARY_TRANSLATIONS_USING_TIMES"),
		CHECK_DUPLICATES("CHECK_DUPLICATES"),
		RATE_US_HAS_BEEN_SHOWED("RATE_US_HAS_BEEN_SHOWED"),
		WORD_SELECTION_MODE("WORD_SELECTION_MODE"),
		FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED("FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED"),
		RATE_US_WANT_TO_SHOW_SECOND_TRY("RATE_US_WANT_TO_SHOW_SECOND_TRY"),
		SPACED_NOTIFICATIONS_ENABLED("SPACED_NOTIFICATIONS_ENABLED", true),
		LAST_APP_VISIT_TIME("LAST_APP_VISIT_TIME"),
		CANNOT_REMEMBER_WORD_WHILE_CHECKING("CANNOT_REMEMBER_WORD_WHILE_CHECKING"),
		NATIVE_LANGUAGE_CODE_ID("NATIVE_LANGUAGE_CODE_ID"),
		RATE_US_WANT_TO_SHOW_THIRD_TRY ("RATE_US_WANT_TO_SHOW_THIRD_TRY"),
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
		FILE_PICKER_PENDING_REQUEST("FILE_PICKER_PENDING_REQUEST"),
		LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG("LAST_TIME_DISPLAYED_SYNCHRONIZATION_DIALOG"),
		AUTOMATIC_GUI_THEME_SWITCHING("AUTOMATIC_GUI_THEME_SWITCHING"),
		PREFERABLE_DARK_THEME("PREFERABLE_DARK_THEME"),
		PREFERABLE_LIGHT_THEME("PREFERABLE_LIGHT_THEME"),
		PREFERABLE_APP_ICON("PREFERABLE_APP_ICON"),
		GOOGLE_FREE_FIRST_FREE_TIMES("GOOGLE_FREE_FIRST_FREE_TIMES"),
		GOOGLE_API_ROOT_URL("GOOGLE_API_ROOT_URL"),
		TODAY_GOOGLE_FREE_TRANSLATIONS_USING_TIMES("TODAY_GOOGLE_FREE_TRANSLATIONS_USING_TIMES"),
		FONT_SIZE_MODIFIER("FONT_SIZE_MODIFIER"),
		DEEPL_FREE_FIRST_FREE_TIMES("DEEPL_FIRST_FREE_TIMES"),
		TODAY_DEEPL_TRANSLATIONS_USING_TIMES("TODAY_DEEPL_TRANSLATIONS_USING_TIMES"),
		@Deprecated (since = "Deprecated since 4.17.1 (405), replacement ApiKeysRepository")
		DEEPL_TRANSLATOR_API_KEY("DEEPL_TRANSLATOR_API_KEY"),
		HIDDEN_SETTINGS_ENABLE_YANDEX_API("HIDDEN_SETTINGS_ENABLE_YANDEX_API"),
		HIDDEN_SETTINGS_ENABLE_MULTITRAN_API("HIDDEN_SETTINGS_ENABLE_MULTITRAN_API"),
		HIDDEN_SETTINGS_ENABLE_BOX_PROGRESS_SECTION("HIDDEN_SETTINGS_ENABLE_BOX_PROGRESS_SECTION"),
		SAY_WORD_AUTOMATICALLY_IN_GAMES("SpeakingEnabled"),
		LAST_SPACED_REPETITION_REMINDED_MILLIS_SHOWED("LAST_SPACED_REPETITION_REMINDED_MILLIS_SHOWED"),
		GAME_TYPE_IT_ASK_LEARNING_LANGUAGE("GAME_TYPE_IT_ASK_LEARNING_LANGUAGE"),
		KEY_LAST_BOOT("KEY_LAST_BOOT"),
		SECURED_PREFERENCE_CHECKED_RUN("SECURED_PREFERENCE_CHECKED_RUN");

		/**
		 * The code uses this public field as the key, not Enum.name(). For example,
		 * KEYBOARD_TYPE.name is "gameOptionKeyboardType".
		 */
		public String name;
		/**
		 * Stays null for constants built with the one-argument constructor.
		 */
		public Object defaultValue;

		Types(String name) {
			this.name = name;
		}

		Types(String name, Object defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}
	}

	/**
	 * The wrapper must be initialized with the context before any method below touches the store.
	 */
	public PreferenceParams(Context context) {
		preference = new SharedPreferencesWrapper();
		preference.init(context);
		isDebugMode = debugMode();
	}
	private boolean debugMode() {
		return false;
	}

	/**
	 * Reports whether the key is present at all, regardless of the stored value's type.
	 */
	public Boolean isParam(Types type) {
		return this.preference.contains(type.name);
	}

	/**
	 * Uses the enum default only if it is a Boolean. SCREEN_ON_WHILE_LEARNING therefore yields
	 * true when unset, and RATE_US_COUNTER yields false because its default is null.
	 */
	public Boolean getParamBoolean(Types type) {
		Boolean defaultValue = false;
		if (type.defaultValue instanceof Boolean) {
			defaultValue = (Boolean) type.defaultValue;
		}
		return this.preference.getBoolean(type.name, defaultValue);
	}

	/**
	 * Получить интегер параметр по типу; по умолчанию — default значение типа либо 0
	 */
	public Integer getParamInteger(Types type) {
		// Falls back to 0 when the enum has no Integer default. For example, an unset
		// GAME_PLAYER_REVIEW_IT_PAUSE returns 2000.
		Integer defaultValue = 0;
		if (type.defaultValue instanceof Integer) {
			defaultValue = (Integer) type.defaultValue;
		}
		return this.preference.getInt(type.name, defaultValue);
	}

	/**
	 * Takes the caller's default and ignores the enum's defaultValue.
	 */
	public boolean getParam(Types type, boolean enableSpeaking){
		return this.preference.getBoolean(type.name, enableSpeaking);
	}

	public SharedPreferences getSharedPreference(){
		return this.preference;
	}

	/**
	 * Removes a key that has no Types constant, and writes only when that key is actually present.
	 */
	public void clearOldPreferences() {
		if (this.preference.contains("RateUsWasRun")) {
			SharedPreferences.Editor editor = this.preference.edit();
			editor.remove("RateUsWasRun");
			editor.commit();
		}
	}

	/**
	 * Without an argument, the modifier saved for ENG is used.
	 */
	public int getFontSizeModifier() {
		return getFontSizeModifier(LanguageType.ENG);
	}

	/**
	 * A full read-and-parse runs on every call. Both a missing map entry and an empty map yield
	 * DEFAULT_FONT_SIZE.
	 */
	public int getFontSizeModifier(LanguageType language) {
		Map<LanguageType, Integer> modifiers = readFontSizeModifiers();
		if (!modifiers.isEmpty()) {
			Integer modifier = modifiers.get(language);
			if (modifier != null) {
				return modifier;
			}
		}
		return DEFAULT_FONT_SIZE;
	}

	/**
	 * Read-modify-write of the whole set. Entries for other languages are kept, and an existing
	 * entry for this language is overwritten.
	 */
	public void setFontSizeModifier(LanguageType language, int size) {
		Map<LanguageType, Integer> modifiers = readFontSizeModifiers();
		modifiers.put(language, size);
		saveFontSizeModifiers(modifiers);
	}

	/**
	 * Missing key gives an empty map, not null.
	 */
	private Map<LanguageType, Integer> readFontSizeModifiers() {
		Map<LanguageType, Integer> result = new HashMap<>();
		if (preference.contains(Types.FONT_SIZE_MODIFIER.name)) {
			Set<String> savedValues = preference.getStringSet(Types.FONT_SIZE_MODIFIER.name, Collections.emptySet());
			if (savedValues != null) {
				for (String s : savedValues) {
					try {
						// entries are stored as "<language code>:<modifier>"
						String[] split = s.split(":");
						// Entries without a colon are skipped silently. With more than one colon,
						// only the first two parts are used, so "5:4:9" maps code 5 to modifier 4.
						if (split.length < 2) {
							continue;
						}
						String codeStr = split[0].trim();
						String modifierStr = split[1].trim();
						// A non-numeric part throws here. The entry is then logged and skipped
						// while the rest still load.
						int code = Integer.parseInt(codeStr);
						int modifier = Integer.parseInt(modifierStr);
						result.put(LanguageType.fromCode(code), modifier);
					} catch (Exception exc) {
						Logger.getInstance().error("PreferenceParams.readFontSizeModifiers", exc);
					}
				}
			}
		}
		return result;
	}

	/**
	 * A fresh set is built each time, so the stored set holds exactly one "code:modifier" string
	 * per map key. For example, a language with code 5 and modifier 4 is stored as "5:4".
	 */
	private void saveFontSizeModifiers(Map<LanguageType, Integer> modifiers) {
		Set<String> dataToSave = new HashSet<>();
		for (LanguageType language : modifiers.keySet()) {
			int code = language.code;
			int modifier = modifiers.get(language);
			dataToSave.add(String.format("%d:%d", code, modifier));
		}
		SharedPreferences.Editor edit = preference.edit();
		edit.putStringSet(Types.FONT_SIZE_MODIFIER.name, dataToSave);
		// Unlike the other setters, this uses apply, which returns before the write reaches
		// storage.
		edit.apply();
	}

	/**
	 * Return keyboard value
	 *
	 * @return keyboard type, Android keyboard as default
	 */
	public KeyboardType getKeyboardType() {
		// Reads the string stored under "gameOptionKeyboardType", falls back to the ANDROID
		// keyboard's id, and maps the result back to a KeyboardType.
		return KeyboardType.getKeyboardTypeByName(getParam(Types.KEYBOARD_TYPE, KeyboardType.ANDROID.getId()));
	}

	public boolean getDebugMode() {
		return this.isDebugMode;
	}
	/**
	 * Same check as isParam, but returns a primitive.
	 */
	public boolean paramExist(Types type) {
		return this.preference.contains(type.name);
	}

	public boolean isFirstRunForGame(GameType gameType) {
		// -1 is the not-yet-run marker, and only the key's absence matters. For a game id of 3,
		// the key is "FirstRunForGame_3".
		int year = this.preference.getInt(PreferenceParams.PREFERENCE_FIRSTRUNFORGAME + gameType.getId(), -1);
		return -1 == year;
	}

	public void setFirstRunForGame(GameType gameType) {
		// Writes 1 only on the first call; later calls leave the store untouched.
		int year = this.preference.getInt(PreferenceParams.PREFERENCE_FIRSTRUNFORGAME + gameType.getId(), -1);
		if (-1 == year) {
			SharedPreferences.Editor editor = this.preference.edit();
			editor.putInt(PreferenceParams.PREFERENCE_FIRSTRUNFORGAME + gameType.getId(), 1);
			editor.commit();
		}
	}

	/**
	 * Deletes the key, so later reads fall back to their defaults.
	 */
	public void removeParam(Types type){
		SharedPreferences.Editor editor = this.preference.edit();
		editor.remove(type.name);
		editor.commit();
	}

    public void setParam(Types type,boolean value) {
        SharedPreferences.Editor editor = this.preference.edit();
        editor.putBoolean(type.name, value);
        editor.commit();
    }
	/**
	 * putInt takes a primitive, so a null value throws NullPointerException on unboxing. The Long
	 * overload below behaves the same way.
	 */
	public void setParam(Types type,Integer value) {
		SharedPreferences.Editor editor = this.preference.edit();
		editor.putInt(type.name,value);
		editor.commit();
	}
	public void setParam(Types type, Long value) {
		SharedPreferences.Editor editor = this.preference.edit();
		editor.putLong(type.name,value);
		editor.commit();
	}
	/**
	 * The default is unboxed as well, so it must not be null. As with the other typed reads, a key
	 * holding a different type makes SharedPreferences throw ClassCastException.
	 */
	public Integer getParam(Types type, Integer variableDefault) {
		return this.preference.getInt(type.name, variableDefault);
	}
	public Long getParam(Types type, Long variableDefault) {
		return this.preference.getLong(type.name, variableDefault);
	}

	public void setParam(Types type, String value) {
		SharedPreferences.Editor editor = this.preference.edit();
		editor.putString(type.name, value);
		editor.commit();
	}

	public String getParam(Types type, String variableDefault) {
		return this.preference.getString(type.name, variableDefault);
	}

	public void setParam(Types type, Set<String> values) {
		SharedPreferences.Editor editor = this.preference.edit();
		editor.putStringSet(type.name, values);
		editor.commit();
	}

	/**
	 * The null branch does not run, because the field is final and initialized. A missing key
	 * returns the shared empty set.
	 */
	public Set<String> getParam(Types type) {
		Set<String> defaultValue = this.defaultSetStringValue;
		if (defaultValue == null) {
			defaultValue = new HashSet<>();
		}
		return this.preference.getStringSet(type.name, defaultValue);
	}
	public Set<String> getParam(Types type, Set<String> variableDefault) {
		return this.preference.getStringSet(type.name, variableDefault);
	}

    public void setParam(Types type, Map<String, String> value) {
        // The whole map becomes one JSON object string, so {a=b} is stored as {"a":"b"}.
        JSONObject json = new JSONObject(value);
        String jsonStr = json.toString();

        SharedPreferences.Editor editor = this.preference.edit();
        editor.putString(type.name, jsonStr);
        editor.commit();
    }

    /**
     * Returns a new map on success. Any parse failure returns null, not the default.
     */
    public Map<String, String> getParam(Types type, Map<String, String> defaultMap){
        Map<String, String> outputMap = new HashMap<String, String>();
        Map<String, String> defMap = new HashMap<String, String>();

        if(defaultMap != null){
            defMap.putAll(defaultMap);
        }

        // When the key is missing, the defaults' JSON is parsed instead, so the result is a copy
        // of defaultMap. A null defaultMap gives an empty map.
        JSONObject defJson =  new JSONObject(defMap);

        try {

            String jsonString = this.preference.getString(type.name, defJson.toString());
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                // A stored value that is not a JSON string, such as a number, fails this cast, and
                // the method then returns null.
                String value = (String)jsonObject.get(key);
                outputMap.put(key, value);
            }

            return outputMap;
        } catch (Exception e){
            return null;
        }
    }

	public boolean isNativeLanguageSettingsExist(){
		return isParam(Types.NATIVE_LANGUAGE_CODE_ID);
	}

	/**
	 * An unset key reads as ENG's code, so an unset key yields ENG.
	 */
	public LanguageType getNativeLanguage() {
		LanguageType languageDefault = LanguageType.ENG;
		int defaultValue = languageDefault.code;
		int currentValue = getParam(Types.NATIVE_LANGUAGE_CODE_ID, defaultValue);
		LanguageType retval = languageDefault;
		// Linear scan by code. A stored code that matches no language also falls back to ENG.
		for (LanguageType language : LanguageType.values()) {
			if (currentValue == language.code) {
				retval = language;
				break;
			}
		}
		return retval;
	}

	public void setNativeLanguage(LanguageType language) {
		// The int is boxed and goes through the Integer overload of setParam, so it is committed
		// immediately.
		int code = ((LanguageType) language).code;
		setParam(Types.NATIVE_LANGUAGE_CODE_ID, code);
	}
}

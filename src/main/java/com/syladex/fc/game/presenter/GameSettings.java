/*
 * Lazily builds one shared wrapper that does two jobs: it copies game preferences into the
 * database's game option object, and it serves general app settings through ISettings. The wrapper
 * registers itself as a preference listener. A change to any game-related key sets a dirty flag,
 * and the next getGameOption call writes window size, random-word order and each game's enabled
 * flag into the option, then commits it. The other getters and setters read or write preferences
 * directly on every call. Both static accessors are synchronized on the class, so only one wrapper
 * is ever created.
 */
package com.syladex.fc.game.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.interfaces.ISettings;
import com.syladex.fc.interfaces.KeyboardType;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGameOption;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameSettings {
	/**
	 * Created by whichever static accessor runs first and shared by both, so the listener
	 * registration in the constructor happens once.
	 */
	private static volatile GameOptionWrapper optionWrapper = null;

	/**
	 * Returns null while the database is not yet available, because tryGetOption leaves the option
	 * unset and the dirty flag stays raised for the next call.
	 */
	public static synchronized IGameOption getGameOption(Activity activity) {
		if (optionWrapper == null)
			optionWrapper = new GameOptionWrapper();

		return optionWrapper.getOption(activity);
	}

	public static synchronized ISettings getGeneralSettings() {
		if (optionWrapper == null)
			optionWrapper = new GameOptionWrapper();

		return optionWrapper;
	}

	static class GameOptionWrapper implements SharedPreferences.OnSharedPreferenceChangeListener, ISettings {
		private String themeName;

		/**
		 * Comma and semicolon are the separators returned when the preference has never been
		 * stored.
		 */
		private Set<String> mDefaultTranslationSeparators = new HashSet<>();
		/**
		 * Left empty, so with no stored value getFieldVisualization returns an empty map.
		 */
		private Set<String> mDefaultFieldVisualization = new HashSet<>();

		public GameOptionWrapper() {
			mDefaultTranslationSeparators.add(",");
			mDefaultTranslationSeparators.add(";");

			// If registration fails, the error is logged and reported and construction still
			// completes. Later preference edits then never raise the dirty flag, so the option
			// keeps the values from its last update.
			try {
				PreferenceParams.getInstance().registerOnSharedPreferenceChangeListener(this);
			} catch (Exception e) {
				Log.e("GameOptionWrapper", "GameOptionWrapper", e);
				Crashlytics.log(Log.ERROR, "GameOptionWrapper::GameOptionWrapper", e.getMessage());
				Crashlytics.logException(e);
			}

		}

		/**
		 * Each constant carries a SharedPreferences key, and toString returns that key so the
		 * constants can be passed straight to the preference getters.
		 */
		protected enum GAME_SETTINGS {
			WINDOW_SIZE("gameOptionWindowSize"), RANDOM_WORDS("gameOptionRandomWords"), LEARN_IT(
					"gameOptionLearnIt"), PAIR_IT(
							"gameOptionPairIt"), SELECT_IT("gameOptionSelectIt"), CHECK_IT("gameOptionCheckIt"), TYPE_IT(
									"gameOptionTypeIt");

			private String name;

			private GAME_SETTINGS(String name) {
				this.name = name;
			}

			/**
			 * Linear search on the key string; returns null for any key not listed here, such as
			 * the theme key.
			 */
			public static GAME_SETTINGS getByName(String val) {
				for (GAME_SETTINGS r : GAME_SETTINGS.values())
					if (r.name.equals(val))
						return r;
				return null;
			}

			@Override
			public String toString() {
				return name;
			}
		}

		private IGameOption mOption = null;
		/**
		 * Starts true so the first getOption call fills the option from preferences.
		 */
		private volatile boolean mChanged = true;

		private PreferenceParams getPreference() {
			return PreferenceParams.getInstance();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Only game keys mark the option stale; other settings changes do not trigger a
			// reload.
			if (GAME_SETTINGS.getByName(key) != null)
				mChanged = true;
		}

		/**
		 * The option is fetched once and then cached. While DataBaseList or the entire database is
		 * missing it stays null, and each update tries again.
		 */
		private void tryGetOption() {
			if (mOption == null) {
				DataBaseList databaseList = DataBaseList.getInstance();
				if (null == databaseList)
					return;
				IEntireDataBase entireDatabase = databaseList.getEntireDataBase().getEntireDataBase();
				if (null == entireDatabase)
					return;

				mOption = entireDatabase.getGameOption();
			}
		}

		private void updateOptions(Context context) {
			try {
				// When nothing has changed, the cached option is returned as is, without touching
				// the database.
				if (!mChanged)
					return;

				SharedPreferences settings = getPreference().getSharedPreference();
				tryGetOption();
				if (mOption != null) {
					// The setters are placed between setTuningMode and commit; any new setter
					// belongs inside that pair.
					mOption.setTuningMode();
					// Window size is stored as a string and defaults to 5. A non-numeric value
					// throws inside the try, which is logged, and the dirty flag stays true, so
					// the next call retries.
					mOption.setWindowSize(Integer.parseInt(settings.getString(GAME_SETTINGS.WINDOW_SIZE.toString(), String.valueOf(5))));
					mOption.setRandomWords(settings.getBoolean(GAME_SETTINGS.RANDOM_WORDS.toString(), true));
					mOption.getGameById(GameType.LEARN_IT.getId()).setEnabled(settings.getBoolean(GAME_SETTINGS.LEARN_IT.toString(), true));
					mOption.getGameById(GameType.PAIR_IT.getId()).setEnabled(settings.getBoolean(GAME_SETTINGS.PAIR_IT.toString(), true));
					mOption.getGameById(GameType.SELECT_IT.getId()).setEnabled(settings.getBoolean(GAME_SETTINGS.SELECT_IT.toString(), true));
					mOption.getGameById(GameType.CHECK_IT.getId()).setEnabled(settings.getBoolean(GAME_SETTINGS.CHECK_IT.toString(), true));
					mOption.getGameById(GameType.TYPE_IT.getId()).setEnabled(settings.getBoolean(GAME_SETTINGS.TYPE_IT.toString(), true));
					mOption.commit();
				}
				// The flag is cleared only when an option was actually updated; with no database
				// it stays true so the values are applied later.
				mChanged = (mOption != null ? false : true);
			} catch (Exception e) {
				Log.e("GameSettigs", "updateOptions", e);
				Crashlytics.log(Log.ERROR, "GameSettigs::updateOptions", e.getMessage());
				Crashlytics.logException(e);
			}
		}

		public IGameOption getOption(Context context) {
			updateOptions(context);
			return mOption;
		}

		private void updateTheme(Context context) {
			themeName = PreferenceParams.getInstance().getParam(PreferenceParams.Types.PREFERENCE_GUI_THEME,
					context.getString(R.string.theme_name_light_value));
		}

		/**
		 * An unsupported stored value is replaced by the light theme and written back, so the
		 * preference is normalised. For example, a stored unknown name returns the light value and
		 * saves it.
		 */
		@Override
		public String getTheme(Context context) {
			updateTheme(context);

			boolean isInSupportedThemes = (themeName != null
					&& (themeName.equals(context.getString(R.string.theme_name_light_value))
							|| themeName.equals(context.getString(R.string.theme_name_dark_value))));
			if (themeName != null && !isInSupportedThemes) {
				themeName = context.getString(R.string.theme_name_light_value);
				getPreference().setParam(PreferenceParams.Types.PREFERENCE_GUI_THEME, themeName);
			}
			return themeName != null ? themeName : context.getString(R.string.theme_name_light_value);
		}

		@Override
		public KeyboardType getKeyboardType() {
			// The keyboard is looked up by the stored id, which defaults to the ANDROID id.
			return KeyboardType.getKeyboardTypeByName(
					getPreference().getParam(PreferenceParams.Types.KEYBOARD_TYPE, KeyboardType.ANDROID.getId()));
		}

		@Override
		public Map<GameType, FieldVisualizationType> getFieldVisualization() {
			Map<GameType, FieldVisualizationType> result = new HashMap<>();
			// Each entry has the form "gameId|visualizationId", for example "2|1". Entries without
			// exactly two parts are skipped, and an entry like "3|x" fails to parse and is
			// silently ignored.
			Set<String> fv = getPreference().getParam(PreferenceParams.Types.FIELD_VISUALIZATION, mDefaultFieldVisualization);
			for (String entry : fv) {
				String[] pair = entry.split("\\|");
				if (pair.length == 2) {
					try {
						GameType gameType = GameType.getTypeById(Integer.parseInt(pair[0]));
						FieldVisualizationType visualizationType = FieldVisualizationType
								.getById(Integer.parseInt(pair[1]));
						result.put(gameType, visualizationType);
					} catch (Exception e) {
					}
				}
			}
			return result;
		}

		@Override
		public void setFieldVisualization(Map<GameType, FieldVisualizationType> fieldsInfo) {
			// Writes the same "gameId|visualizationId" format that getFieldVisualization parses. A
			// null visualization value in the map throws a NullPointerException when its id is
			// read.
			Set<String> fv = new HashSet<>();
			for (GameType gameType : fieldsInfo.keySet()) {
				FieldVisualizationType visType = fieldsInfo.get(gameType);
				fv.add(String.format("%d|%d", gameType.getId(), visType.getId()));
			}
			getPreference().setParam(PreferenceParams.Types.FIELD_VISUALIZATION, fv);
		}

		@Override
		public void setExtendedViewItemIndex(boolean isExtended) {
			getPreference().setParam(PreferenceParams.Types.MAINVIEW_EXTENDED_ITEM, isExtended);
		}

		@Override
		public Boolean getExtendedViewItemIndex() {
			return getPreference().getParam(PreferenceParams.Types.MAINVIEW_EXTENDED_ITEM, false);
		}

		@Override
		public Boolean isHelpAnimation() {
			return getPreference().getParam(PreferenceParams.Types.IS_HELP_ANIMATION, true);
		}

		@Override
		public Set<String> getTranslationSeparators() {
			return getPreference().getParam(PreferenceParams.Types.TRANSLATION_SEPARATORS, mDefaultTranslationSeparators);
		}

		@Override
		public void setTranslationSeparators(Set<String> translationSeparators) {
			getPreference().setParam(PreferenceParams.Types.TRANSLATION_SEPARATORS, translationSeparators);
		}

		@Override
		public String getTTSPackage() {
			return getPreference().getParam(PreferenceParams.Types.TTS_PACKAGE, "");
		}

		@Override
		public void setTTSPackage(String ttsPackage) {
			getPreference().setParam(PreferenceParams.Types.TTS_PACKAGE, ttsPackage);
		}

		@Override
		public Boolean getShowOnlyLearnedWordsInRepeatMode() {
			return getPreference().getParam(PreferenceParams.Types.SHOW_ONLY_LEARNED_WORDS_IN_REPEAT_MODE, true);
		}
	}
}

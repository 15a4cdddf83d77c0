/*
 * Runs a word-repeat session for one card base in either of two modes, RecallIt or TypeIt, and
 * wires the toolbar, progress widgets and text-to-speech around it. Each Modes constant holds one
 * view and one presenter linked to each other, and the activity drives whichever mode is current.
 * onCreate reads the saved mode, the base index and the display settings, then starts database
 * setup. onAfterDatabaseCreation loads the base, hands it to the presenter, posts a fragment swap
 * and then starts the game. The presenter reports each word back through onBeforeShow, and dialogs
 * pause the current fragment's view until they are closed.
 */
package com.syladex.fc.repeat;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.controls.LearningStatus;
import com.syladex.fc.controls.ProgressSeekBar;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.dialogs.SyladexGameSettingsDialog;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.game.interfaces.IShouldSpeak;
import com.syladex.fc.game.presenter.GameSettings;
import com.syladex.fc.game.view.FontSizePopupWindow;
import com.syladex.fc.game.view.GameActivity;
import com.syladex.fc.interfaces.ISettings;
import com.syladex.fc.main.AbstractThemeActivityAppCompat;
import com.syladex.fc.main.MainApplication;
import com.syladex.fc.main_auxiliary.ActivitiesHelper;
import com.syladex.fc.repeat.interfaces.IRepeatPresenter;
import com.syladex.fc.repeat.interfaces.IRepeatPresenterResultListener;
import com.syladex.fc.repeat.presenters.RepeatBasePresenter;
import com.syladex.fc.repeat.presenters.RepeatRecallItPresenter;
import com.syladex.fc.repeat.presenters.RepeatTypeItPresenter;
import com.syladex.fc.repeat.views.RepeatBaseView;
import com.syladex.fc.repeat.views.RepeatRecallItView;
import com.syladex.fc.repeat.views.RepeatTypeItVeiw;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.IUserStatistic;
import com.syladex.fc.tts.ITTSManager;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;
import android.util.Log;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Listens to its presenter for word events and to the shared TTS manager for engine start-up; the
 * listeners are added in startGame and onRestart and removed in onStop.
 */
public class RepeatActivity extends AbstractThemeActivityAppCompat implements IShouldSpeak, IRepeatPresenterResultListener, ITTSManager.ITTSManagerListener 
{
	/**
	 * Keys of the launching intent's extras; only BASEINDEX and TTS_INSTALLED are read here.
	 */
	public enum ACTIVITY_PARAM { GAMENAME, BASENAME, BASEINDEX, GAMEPRESENTER, TTS_INSTALLED }
	/**
	 * Kept as a string from the intent extra and parsed to an int only when the base is looked up
	 * after database creation.
	 */
	private String baseIndex; 

	/**
	 * Help text resource per mode, keyed first by isRepeatMode(): true picks the
	 * learned-words-only texts and false the simple-mode texts.
	 */
	private static Map<Boolean, Map<Modes, Integer>> helpDialogIds = new HashMap<Boolean, Map<Modes, Integer>>();

	private IBase currentBase;
	private Localizer localizer = new Localizer(this);
	private FrameLayout frameLayout;
	private Toolbar main_toolbar;
	private Menu mMenu;
	private FontSizePopupWindow popupWindow;
	private ProgressSeekBar sbCurrentWord = null;
	private LearningStatus vLearningStatus = null;
	private TextView gameProgressText;
	private TextView tvScores = null;
	private boolean ttsInstalled;
	/**
	 * Replaced in onCreate by the mode saved in preferences, so the initializer only holds until
	 * init runs.
	 */
	private Modes currentMode = Modes.RecallIt;
	/**
	 * Set by getCurrentMode on the very first launch and read later in the posted fragment
	 * runnable to show the mode hint once.
	 */
	private Boolean showRepeatModeGameDialog = false;
	/**
	 * One settings object shared with the presenter; the settings dialog edits it in place and
	 * pushes it again.
	 */
	private GameVisualizationSettings visualizationSettings = new GameVisualizationSettings();
	/**
	 * Used as the RecallIt timer limit when no value was saved in preferences yet.
	 */
	private final int DEFAULT_TIMER_LIMIT_IN_SECONDS = 10;
	
	/**
	 * Boolean.equals compares values, so lookups by any true or false hit these entries even
	 * though new Boolean instances are used as keys.
	 */
	static  
	{
		helpDialogIds.put(new Boolean(true), new EnumMap<Modes, Integer>(Modes.class));
		helpDialogIds.get(new Boolean(true)).put(Modes.RecallIt, R.string.dialog_repeat_recallit_help);
		helpDialogIds.get(new Boolean(true)).put(Modes.TypeIt, R.string.dialog_repeat_typeit_help);

		helpDialogIds.put(new Boolean(false), new EnumMap<Modes, Integer>(Modes.class));
		helpDialogIds.get(new Boolean(false)).put(Modes.RecallIt, R.string.dialog_repeat_recallit_simple_mode_help);
		helpDialogIds.get(new Boolean(false)).put(Modes.TypeIt, R.string.dialog_repeat_typeit_simple_mode_help);
	}


	/**
	 * Forwards the size picked in the font popup straight to the current mode's view.
	 */
	private void changeFontSize(int newFontSize)
	{
		currentMode.getView().onSetFontModifier(newFontSize);
	}

	/**
	 * Looks the fragment up by the same tag, the mode name, that onAfterDatabaseCreation passes to
	 * replace; returns null before that transaction has run.
	 */
	private RepeatFragment getCurrentFragment()
	{
		return (RepeatFragment)getFragmentManager().findFragmentByTag(currentMode.toString());
	}

	// Only the first ActionMenuView of the toolbar is searched for the font size button
	private View getFontSize() 
	{
		// Stays null if the toolbar has no ActionMenuView or the font button is not in the first
		// one, and showFontSize then skips showing the popup.
		View result = null;
		for (int i = 0; i < main_toolbar.getChildCount(); i++)
		{
			View v = main_toolbar.getChildAt(i);
			if (v instanceof ActionMenuView)
			{
				ActionMenuView amv = (ActionMenuView) v;
				for (int j = 0; j < amv.getChildCount(); j++)
				{
					View av = amv.getChildAt(j);
					if (av.getId()==R.id.action_font_size)
					{
						result = av;
						break;
					}
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Both item getters go through the toolbar's menu and return null if the toolbar was not
	 * found.
	 */
	private MenuItem getHideWordMenuItem() {
		return main_toolbar != null? main_toolbar.getMenu().findItem(R.id.action_hide_the_word) : null;
	}

	private MenuItem getTTSMenuItem() {
		return main_toolbar != null? main_toolbar.getMenu().findItem(R.id.action_enable_disable_tts) : null;
	}

	/**
	 * Starts the speaker in the language of the base's second index, picked by the saved language
	 * direction; it dereferences currentBase, and the manager's answer replaces ttsInstalled.
	 */
	private void initSpeaker(ITTSManager ttsManager)
	{
		if (ttsInstalled)
		{
			PreferenceParams preferenceParams = PreferenceParams.getInstance();
			boolean languageDirection = preferenceParams.getLanguageDirection();
			ttsInstalled = ttsManager.runInitSpeaker(this,currentBase.getLanguage(IndexType.SECOND.getType(languageDirection)));               
		}
	}	

	/**
	 * Reads whether only learned words are shown; on any failure it logs and falls back to true,
	 * which selects the learned-words-only help text and title.
	 */
	private boolean isRepeatMode() 
	{
		try
		{
			return GameSettings.getGeneralSettings().getShowOnlyLearnedWordsInRepeatMode();
		}
		catch (Exception ex)
		{
			Log.e("RepeatActivity::", "isRepeatMode", ex);
			Crashlytics.logException(ex);
			return true;
		}
	}

	private boolean isVisibleHideWordMenuItem() {
		return true;
	}

	private boolean isVisibleTTSMenuItem() {
		return this.ttsInstalled;
	}

	/**
	 * Runs when the overflow sub menu opens, so the hide-word item's tint reflects the record that
	 * is on screen at that moment.
	 */
	private void prepareSubMenu()
	{
		visibleHideWordMenuItem (getHideWordMenuItem());
		updateHideWordMenuItem (getHideCurrentRecordIndex());
	}

	/**
	 * Tells the user the repeat game type can be changed; the view is paused right after the
	 * dialog is shown and resumed from its positive button.
	 */
	private void showCanChangeRepeatGameDialog()
	{
		try {
			SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
			builder.content(localizer.getStringFromHtml(R.string.dialog_repeat_can_change_game_type));
			builder.onPositive(new SyladexPopupDialog.OnDialogClickListener() {

				@Override
				public void onClick(Dialog dialog, SyladexPopupDialog.DialogResult dialogResult) 
				{
					resume();
				}
			});

			builder.show();		
			pause();

		}
		catch (Exception ex)
		{
			Log.e(getClass().getName(), "showHelpDialog", ex);
			Crashlytics.log(Log.ERROR, "RepeatActivity::showHelpDialog", ex.getMessage());
			Crashlytics.logException(ex);
		}		
	}

	/**
	 * Acts as a toggle: a tap while the popup is open dismisses it, otherwise a new popup is
	 * built; the dismiss listener clears the field so the next tap opens a fresh one.
	 */
	private void showFontSize()
	{
		if (popupWindow!=null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		else {
			popupWindow = new FontSizePopupWindow(this);
			popupWindow.setDismissListener(new FontSizePopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					popupWindow = null;
				}
			});

			popupWindow.setFontSizeListener(new FontSizePopupWindow.OnFontSizeChangeListener() {

				@Override
				public void OnFontSizeChanged(int fontSize) {
					changeFontSize (fontSize);
				}
			});


			View v= getFontSize();
			if (v!=null)
				popupWindow.show(main_toolbar, v);  
		}
	}

	/**
	 * Picks the help text from the two-level map; if a lookup fails, unboxing the missing Integer
	 * throws and the catch block only logs it.
	 */
	private void showHelpDialog()
	{
		try
		{
			int stringId = helpDialogIds.get(isRepeatMode()).get(currentMode);
			SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
			builder.content(localizer.getStringFromHtml(stringId));
			builder.onPositive(new SyladexPopupDialog.OnDialogClickListener() {

				@Override
				public void onClick(Dialog dialog, SyladexPopupDialog.DialogResult dialogResult) 
				{
					resume();
				}
			});

			builder.show();		
			pause();
		}
		catch (Exception ex)
		{
			Log.e(getClass().getName(), "showHelpDialog", ex);
			Crashlytics.log(Log.ERROR, "RepeatActivity::showHelpDialog", ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	/**
	 * Maps the current mode to the matching game type so the settings dialog shows the options for
	 * that game.
	 */
	private void showSettingsDialog()
	{
		GameActivity.GAME game = currentMode == Modes.RecallIt ? GameActivity.GAME.RecallIt : GameActivity.GAME.TypeIt;
		SyladexGameSettingsDialog.Builder builder = new SyladexGameSettingsDialog.Builder(this, visualizationSettings, localizer, game);
		builder.onResultPositive(new SyladexGameSettingsDialog.OnDialogClickListener() {


			@Override
			public void onClick(SyladexGameSettingsDialog.DialogResult dialogResult) 
			{
				// Settings are applied only on OK with a non-null settings object, but resume runs
				// for every result so the view never stays paused.
				if (dialogResult != null && dialogResult.result == SyladexGameSettingsDialog.RESULT_ENUM.OK)
				{

					if (dialogResult != null && dialogResult.settings != null)
					{
						// Separators and field visualization are written to the general settings
						// and the timer limit to preferences, so later sessions start with them
						// too.
						GameSettings.getGeneralSettings().setTranslationSeparators(dialogResult.settings.getTranslationSeparator());
						
						visualizationSettings.setTranslationSeparator(dialogResult.settings.getTranslationSeparator());
						visualizationSettings.setRecallItTimerLimit(dialogResult.settings.getRecallItTimerLimit());
						visualizationSettings.setFieldVisualization(dialogResult.settings.getFieldVisualization());
						PreferenceParams.getInstance().setParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT, visualizationSettings.getRecallItTimerLimit()) ;
						GameSettings.getGeneralSettings().setFieldVisualization(dialogResult.settings.getFieldVisualization());
						// The presenter gets the updated settings before
						// updateAfterSettingsChanging so the refresh uses the new values.
						currentMode.getPresenter().setGameVisualizationSettings(visualizationSettings);
						currentMode.getPresenter().updateAfterSettingsChanging();
					}			
				}
				resume();
			}
		});

		builder.show();		
		pause();
	}

	/**
	 * Reads the user's speech toggle from preferences; it does not check whether an engine is
	 * installed.
	 */
	private boolean speakButton()
	{
		PreferenceParams preferenceParams = PreferenceParams.getInstance();
		return preferenceParams.getSpeakingEnabled();
	}

	/**
	 * Flips the current record between excluded and normal and tints the item to match; with no
	 * current record nothing is stored and the item is tinted as excluded anyway.
	 */
	private void switchHideWordMenu() {
		boolean currentValue = getHideCurrentRecordIndex();
		setHideCurrentRecordIndex(!currentValue);
		updateHideWordMenuItem(!currentValue);
	}

	/**
	 * Flips the saved speaking preference and tints the TTS item pressed when speech is now on.
	 */
	private void switchTTSMenu() {
		boolean currentValue = PreferenceParams.getInstance().getSpeakingEnabled();
		PreferenceParams.getInstance().setSpeakingEnabled(!currentValue);
		updateTTSMenuItem(!currentValue);
	}

	/**
	 * Gives the settings and help icons the theme's default font color each time the menu is
	 * prepared.
	 */
	private void updateAllMenuItems(Menu menu)
	{
		if (menu != null)
		{
			MenuItem iconSettings = menu.findItem(R.id.action_settings);
			MenuItem iconHelp = menu.findItem(R.id.action_help);
			int defaultColor = Helper.getAttrColor(this, R.attr.main_font_color_default);
			Helper.tintMenuItem(iconSettings, defaultColor);
			Helper.tintMenuItem(iconHelp, defaultColor);
		}
	}	

	/**
	 * Pressed color when the value is true, default color otherwise; the TTS variant below follows
	 * the same rule.
	 */
	private void updateHideWordMenuItem (MenuItem menuItem, boolean value) {
		if (menuItem != null) {
			int attr = value ? R.attr.main_font_color_pressed : R.attr.main_font_color_default;
			int color = Helper.getAttrColor(this, attr);	
			Helper.tintMenuItem(menuItem, color);
		}
	}

	private void updateHideWordMenuItem (boolean value) {
		MenuItem menuItem = getHideWordMenuItem();
		if (menuItem != null) {
			updateHideWordMenuItem (menuItem, value);
		}
	}

	private void updateTTSMenuItem (MenuItem menuItem, boolean value) {
		if (menuItem != null) {
			int attr = value ? R.attr.main_font_color_pressed : R.attr.main_font_color_default;
			int color = Helper.getAttrColor(this, attr);	
			Helper.tintMenuItem(menuItem, color);
		}
	}

	private void updateTTSMenuItem (boolean value) {
		MenuItem menuItem = getTTSMenuItem();
		if (menuItem != null) {
			updateTTSMenuItem(menuItem, value);
		}
	}

	private void visibleHideWordMenuItem (MenuItem menuItem) {
		if (menuItem != null) {
			menuItem.setVisible(this.isVisibleHideWordMenuItem());	
		}
	}


	private void visibleTTSMenuItem (MenuItem menuItem) {
		if (menuItem != null) {
			menuItem.setVisible(this.isVisibleTTSMenuItem());	
		}
	}


	/**
	 * True only when the engine was flagged installed and, once started, reported ready.
	 */
	@Override
	public boolean canSpeak() 
	{
		return ttsInstalled;
	}

	/**
	 * Besides returning the saved mode, this sets the one-time hint flag on the first run and
	 * saves that the hint was seen, so the hint dialog appears only once per install.
	 */
	protected Modes getCurrentMode()
	{
		PreferenceParams prefParams = PreferenceParams.getInstance();
		if (!prefParams.isParam(PreferenceParams.Types.GAME_IN_REPEAT_MODE_HINT_DIALOG))
		{
			this.showRepeatModeGameDialog = true;
			prefParams.setParam(PreferenceParams.Types.GAME_IN_REPEAT_MODE_HINT_DIALOG, true);
			 
		}
		// The mode is stored as its numeric id in string form; with no saved value the RecallIt id
		// is used.
		String modeId = prefParams.getParam(PreferenceParams.Types.GAME_IN_REPEAT_MODE,String.valueOf(Modes.RecallIt.getId() ));
		return Modes.findMode(Integer.parseInt(modeId));
	}

	/**
	 * True when the record on screen is marked EXCLUDED_FROM_LEARNING; false when there is no
	 * presenter or no current record.
	 */
	protected boolean getHideCurrentRecordIndex()
	{
		IRepeatPresenter presenter = this.currentMode.getPresenter();
		if (presenter != null)
		{
			IRecord currentRecord = presenter.getCurrentRecord();
			if (currentRecord != null)
				return currentRecord.getState().getExtraStatus().equals(IState.ExtraStatus.EXCLUDED_FROM_LEARNING);
		}
		return false;
	}


	/**
	 * Builds the colored counter shown in tvScores: in repeat mode only the learned count,
	 * otherwise not-learned, learning and learned counts each with its own color.
	 */
	protected SpannableString getScoreString()
	{
		int colorLearned = Helper.getAttrColor(this, R.attr.main_font_color_repeat_mode_learned);
		int colorIsLearning = Helper.getAttrColor(this, R.attr.main_font_color_repeat_mode_is_learning);
		int colorNotLearned = Helper.getAttrColor(this, R.attr.main_font_color_repeat_mode_not_learned);
		SpannableString resultStr;
		StringBuilder result = new StringBuilder();
		if (isRepeatMode())
		{
			String r = String.valueOf(currentBase.getNumberOf(IState.STATUS.HAVE_LEARNED));
			// For 7 learned words this yields "✓7", and the one span below colors the whole text.
			result.append("\u2713");
			result.append(r);
			resultStr = new SpannableString(result.toString());

			resultStr.setSpan(new ForegroundColorSpan(colorLearned), 0, result.length(), 0);
		}
		else
		{
			int position = 0;
			String nl = String.valueOf(currentBase.getNumberOf(IState.STATUS.NOT_LEARNED));

			String il =  String.valueOf(currentBase.getNumberOf(IState.STATUS.IS_LEARNING));
			String l = String.valueOf(currentBase.getNumberOf(IState.STATUS.HAVE_LEARNED));
			// For counts 5, 3 and 7 this builds "5 ↻3 ✓7", where the digits of each count sit at
			// indices 0, 3 and 6.
			result.append(nl).append(" \u21bb").append(il).append(" \u2713").append(l);
			resultStr = new SpannableString(result.toString());
			// Colors the not-learned digits, indices 0 to 1 in the example.
			resultStr.setSpan(new ForegroundColorSpan(colorNotLearned), position, position + nl.length(), 0);

			// Skips the count, the space and the arrow: 0+1+2 = 3, so the span runs from 3-1 = 2
			// to 4 and covers "↻3".
			position +=nl.length()+2;
			resultStr.setSpan(new ForegroundColorSpan(colorIsLearning), position - "\u21bb".length(), position + il.length(), 0);

			// Skips the second count, the space and the check mark: 3+1+2 = 6, so the span runs
			// from 5 to 7 and covers "✓7"; these offsets hold only while each symbol is one char
			// long.
			position +=il.length()+1+1;
			resultStr.setSpan(new ForegroundColorSpan(colorLearned), position - "\u2713".length(), position + l.length(), 0);

		} 

		return resultStr;
	}


	/**
	 * Mode views and presenters live in enum constants shared by every instance of this activity,
	 * so the swap and the view's back-reference are set under a lock on the enum class.
	 */
	protected void init(Modes newMode)
	{
		synchronized(Modes.class)
		{
			this.currentMode = newMode;
			this.currentMode.getView().setActivity(this);
		}
	}


	@Override
	protected void onAfterDatabaseCreation()
	{
		// The base must be loaded here before anything else, because onResume, initSpeaker and
		// getScoreString all dereference currentBase.
		currentBase = getDatabase().getBaseById(Integer.valueOf(baseIndex));
		currentBase.resetCurrentWindow();
		try {
			IGameOption gameOptions = this.getDatabase().getEntireDataBase().getGameOption();
			this.currentMode.getPresenter().setCurrentBase(currentBase, gameOptions);
			this.currentMode.getPresenter().setGameVisualizationSettings(this.visualizationSettings);
			// Posting defers the fragment swap to the UI thread's queue, after the current layout
			// work.
			frameLayout.post(new Runnable() {

				@Override
				public void run() {

					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					RepeatFragment newFragment = RepeatFragment.getFragment(currentMode);
					fragmentTransaction.setCustomAnimations(R.animator.open_fragment_animation, R.animator.close_fragment_animation);
					// Replace whatever is in the frame layout with this fragment,
					// and add the transaction to the back stack
					fragmentTransaction.replace(R.id.frameLayout, newFragment, currentMode.toString());                
					fragmentTransaction.addToBackStack(null);
					// Commit the transaction
					fragmentTransaction.commit();
					// Runs the commit at once so getCurrentFragment can already find the fragment
					// when the hint dialog pauses it and when startGame runs.
					getFragmentManager().executePendingTransactions();
					if (showRepeatModeGameDialog) {
						showCanChangeRepeatGameDialog();
					}
					startGame();
				}
			});
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onAfterDatabaseCreation", ex);
			Crashlytics.log(Log.ERROR, "RepeatActivity::onAfterDatabaseCreation", ex.getMessage());
			Crashlytics.logException(ex);
		}
		if (this.getActionBar() != null) { 
			this.getActionBar().setDisplayHomeAsUpEnabled(true);	
		}
	}


	@Override
	public void onAfterShow(IRecord currentWord, Bundle params) 
	{

	}

	/**
	 * Finishes with RESULT_OK instead of popping the fragment back stack entry added during
	 * start-up.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}


	/**
	 * Updates the progress bar, the learning status and the counter for the word about to be
	 * shown; nothing changes unless the bundle carries RECORD_ID.
	 */
	@Override
	public void onBeforeShow(IRecord currentWord, Bundle params) 
	{
		int recordIndex = -1;
		int lengthBase = 0; 

		if (params != null)
		{
			String key = IRepeatPresenterResultListener.BUNDLE_ENUM.RECORD_ID.name();
			recordIndex = params.getInt(key, -1);
			key = IRepeatPresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name();
			lengthBase =  params.getInt(key, 0);
		}

		if (recordIndex!=-1)
		{
			// Seek bar maximum is the word count from ALL_WORDS and its position is the record
			// index, so record 4 of 20 shows as 4 out of 20.
			this.sbCurrentWord.setMax(lengthBase);
			this.sbCurrentWord.setProgress(recordIndex);
			this.vLearningStatus.setStatus (currentWord.getState().getStatus());

			tvScores.setText(getScoreString());
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		Log.i(getClass().getName(), "onConfigurationChanged: orientation "+String.valueOf(newConfig.orientation)+" keybord "+String.valueOf(newConfig.keyboardHidden) );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_repeat);
		initToolbar(R.string.repeat_recallit_title);
		this.init (getCurrentMode());
		// Without extras the base index falls back to "0" and TTS is treated as not installed.
		Bundle extras = getIntent().getExtras();
		if(extras == null)
		{
			Log.e(getClass().getSimpleName(),"Error get base from game" + getClass().getSimpleName());
			baseIndex = "0";	
		}
		else
		{
			baseIndex = extras.getString(ACTIVITY_PARAM.BASEINDEX.name());
		}
		sbCurrentWord = (ProgressSeekBar) findViewById(R.id.sbCurrentWord);
		vLearningStatus = (LearningStatus)findViewById(R.id.vLearningStatus);
		gameProgressText = (TextView)findViewById(R.id.gameProgressText);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		tvScores = (TextView)findViewById(R.id.tvScores);
		main_toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.main_toolbar);

		ttsInstalled = (extras != null) && Boolean.TRUE.equals(extras.getBoolean(ACTIVITY_PARAM.TTS_INSTALLED.name()));
		Set<String> translationSeparators = GameSettings.getGeneralSettings().getTranslationSeparators();
		int recallItTimerLimit = PreferenceParams.getInstance().getParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT, this.DEFAULT_TIMER_LIMIT_IN_SECONDS);
		Map<GameType, FieldVisualizationType> fieldVisualization = GameSettings.getGeneralSettings().getFieldVisualization();
		// The three settings are copied only when separators were found; otherwise the settings
		// object keeps its own defaults.
		if (translationSeparators != null)
		{
			visualizationSettings.setTranslationSeparator(translationSeparators);			
			visualizationSettings.setRecallItTimerLimit(recallItTimerLimit);
			visualizationSettings.setFieldVisualization(fieldVisualization);
		}
		// Database setup later calls onAfterDatabaseCreation, where the base and the game are
		// started.
		this.initilizeDatabase();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_repeat, menu);
		mMenu = menu;
		MenuItem settings = menu.findItem(R.id.action_settings);
		settings.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The view belongs to a shared enum constant that outlives this activity, so it is deactivated
	 * here.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		currentMode.getView().deactivate();

	}

	@Override
	public void onExit(Bundle params) 
	{
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
		case R.id.action_settings :
			showSettingsDialog();
			return true;
		// Returns false so normal processing continues and the sub menu opens after its items are
		// prepared.
		case R.id.sub_menu :
			prepareSubMenu(); 
			return false;
		case R.id.action_hide_the_word :
			switchHideWordMenu ();
			return true;
		case R.id.action_enable_disable_tts :
			switchTTSMenu(); 
			return true;
		case R.id.action_font_size :
			showFontSize(); 
			return true;
		case R.id.action_help :
			showHelpDialog();
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Time counting is stopped here and started again in onResume, tagged as repeating for the
		// base's language pair.
		ActivitiesHelper.stopCountingUserStatistic(this);
	}

	/**
	 * Shows the TTS item only when an engine is available and tints it by the speaking preference
	 * each time the menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		this.updateAllMenuItems(menu);
		MenuItem item = menu.findItem(R.id.action_enable_disable_tts);
		if (item != null)
		{	
			visibleTTSMenuItem(item);
			updateTTSMenuItem (item, speakButton());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() 
	{
		super.onResume(); 
		// Dereferences currentBase, so it relies on the base having been loaded after database
		// creation.
		ActivitiesHelper.startCountingUserStatistic(this, IUserStatistic.TIME_TYPE.REPEATING, this.currentBase.getLanguagePair());		
	}

	@Override
	public void onSpeak (IWord word, boolean bManual)
	{
		// Speech asked for by the user is played only when the speaking preference is on;
		// automatic speech is played without that check.
		if (bManual) {
			if (speakButton() ) 
			{
				((MainApplication)getApplication()).getTTSManager().speak(word.getWord());
			} 
		} 
		else	 {
			((MainApplication)getApplication()).getTTSManager().speak(word.getWord());
		}
	}

	/**
	 * Registers for TTS callbacks before starting the speaker so that onTTSInited can reach this
	 * activity; any failure finishes the activity.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		try {
			ITTSManager ttsManager = ((MainApplication)getApplication()).getTTSManager();
			ttsManager.registerListener(this);
			initSpeaker(ttsManager);
		} catch (Exception ex)
		{
			Log.e(getClass().getName(), "RepeatActivity::onStart", ex);
			Crashlytics.log(Log.ERROR, "RepeatActivity::onStart", ex.getMessage());
			Crashlytics.logException(ex);
			finish();
		}
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// Adds this activity back as a presenter listener, since onStop removed every listener.
		currentMode.getPresenter().addListener(this);
	}

	@Override 
	protected void onStop() 
	{
		super.onStop();
		currentMode.getPresenter().clearListeners();
		((MainApplication)getApplication()).getTTSManager().closeSpeaker(this);
	}

	/**
	 * Stores the engine result, refreshes the TTS item's tint and visibility, and passes the
	 * result to the mode view of the shown fragment.
	 */
	@Override
	public void onTTSInited(ITTSManager ttsManager, boolean ttsInstalled) 
	{
		this.ttsInstalled = ttsInstalled;
		updateTTSMenuItem(speakButton() );
		visibleTTSMenuItem(getTTSMenuItem());
		RepeatFragment cf = getCurrentFragment(); 
		if (cf !=null) {
			cf.getMode().getView().onTTSInited(ttsManager, this.ttsInstalled);
		}
	}

	@Override
	public void onTTSSpeakDone(ITTSManager ttsManager, String utteranceId, boolean ttsSuccess) 
	{
		Log.d(getClass().getSimpleName(), "onTTSSpeakDone lang="+ttsManager.getLanguage() + " utteranceId="+utteranceId+", success="+ttsSuccess);	
	}

	/**
	 * Pauses the shown mode's view only if its fragment exists and is visible; resume below has
	 * the same guard.
	 */
	public void pause() 
	{
		RepeatFragment cf = getCurrentFragment(); 
		if (cf !=null) {
			if (cf!=null && cf.isVisible())
			{
				cf.getMode().getView().pause();
			}
		}
	}

	public void resume() 
	{
		RepeatFragment cf = getCurrentFragment(); 
		if (cf !=null) {
			if (cf!=null && cf.isVisible())
			{
				cf.getMode().getView().resume();
			}
		}
	}

	/**
	 * Marks the current record excluded from learning or normal again; without a presenter or
	 * current record it does nothing.
	 */
	protected void setHideCurrentRecordIndex(boolean hide) 
	{
		IRepeatPresenter presenter = this.currentMode.getPresenter();
		if (presenter != null)
		{
			IRecord currentRecord = presenter.getCurrentRecord();
			if (currentRecord != null) {
				IState state = currentRecord.getState();			
				state.setExtraStatus(hide ? IState.ExtraStatus.EXCLUDED_FROM_LEARNING : IState.ExtraStatus.NORMAL);
			}
		}
	}


	/**
	 * Speech should play only when an engine is available and the user's speech toggle is on.
	 */
	@Override
	public boolean shouldSpeak() 
	{
		return isVisibleTTSMenuItem() && speakButton();
	}

	/**
	 * Must run after the presenter has its base: it sets the repeat flag on presenter and view,
	 * adds this listener, activates the presenter and sets the title; any failure finishes the
	 * activity.
	 */
	protected void startGame()
	{
		try
		{
			ISettings pp = GameSettings.getGeneralSettings();
			this.currentMode.getPresenter().setRepeatMode(pp.getShowOnlyLearnedWordsInRepeatMode());
			this.currentMode.getView().setRepeatMode(pp.getShowOnlyLearnedWordsInRepeatMode());
			this.currentMode.getPresenter().addListener(this);	
			this.currentMode.getPresenter().setActive();
			int titleId = this.isRepeatMode() ? R.string.repeat_recallit_title : R.string.repeat_recallit_simple_mode_title;
			this.setTitle(titleId);
		}
		catch (Exception ex)
		{
			Log.e(getClass().getName(), "RepeatActivity::startGame", ex);
			Crashlytics.log(Log.ERROR, "SyladexCategoryDialog::createBase", ex.getMessage());
			Crashlytics.logException(ex);
			finish();
		}

	}

	/**
	 * Each constant builds its view and presenter once, and both are shared by every activity
	 * instance; id is the value saved in preferences.
	 */
	public enum Modes
	{
		RecallIt(new RepeatRecallItView(R.layout.fragment_repeat_recallit), new RepeatRecallItPresenter(), R.string.game_help_check_it, 1), 
		TypeIt (new RepeatTypeItVeiw(R.layout.fragment_repeat_typeit), new RepeatTypeItPresenter(), R.string.game_help_type_it, 2);
		RepeatBaseView view;
		RepeatBasePresenter presenter;
		int stringId;
		int id;
		Modes(RepeatBaseView view, RepeatBasePresenter presenter,  int stringId, int id)
		{
			this.view = view;
			this.presenter = presenter;
			this.stringId = stringId;
			this.id = id;

			// Links presenter and view both ways so either side can reach the other without going
			// through the activity.
			if (view!=null && presenter!=null)
			{
				presenter.setView(view);
				view.setPresenter(presenter);
			}			
		}
		/**
		 * Linear search over the constants by id; an unknown id gives RecallIt.
		 */
		public static Modes findMode(int id)
		{
			for (Modes m : Modes.values())
			{
				if (m.getId() == id) {
					return m;
				}
			}
			return Modes.RecallIt;
		}
		public int getId() {
			return this.id;
		}

		public RepeatBasePresenter getPresenter() {
			return presenter;
		}

		public RepeatBaseView getView() {
			return view;
		}
	}

}

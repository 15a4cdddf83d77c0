/*
 * Runs a learning game session over one word base. onCreate reads the base id and the TTS flag
 * from the intent extras, builds visualization settings from stored preferences and starts
 * database setup. onAfterDatabaseCreation then gives the base to the shared GamesManager, builds
 * the active game list with one fragment per game, and posts a first progress refresh and game
 * change. The GAME enum holds one view per game, and init binds each view to this activity and its
 * presenter; selectGame swaps the shown fragment. Toolbar items read and change the current
 * record's state, the speaking preference and the game settings, while the help animation timer is
 * stopped on pause and reset on resume.
 */
package com.syladex.fc.game.view;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.containers.CircularList;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.dialogs.SyladexGameSettingsDialog;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.game.interfaces.IGamePresenter;
import com.syladex.fc.game.interfaces.IGamePresenterResultListener;
import com.syladex.fc.game.interfaces.IShouldSpeak;
import com.syladex.fc.game.presenter.GameSettings;
import com.syladex.fc.game.presenter.GamesManager;
import com.syladex.fc.iap.IAPManager;
import com.syladex.fc.main.AbstractThemeActivityAppCompat;
import com.syladex.fc.main.MainApplication;
import com.syladex.fc.main_auxiliary.ActivitiesHelper;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.IUserStatistic;
import com.syladex.fc.tts.ITTSManager;
import com.syladex.fc.util.HelpAnimatorScheduler;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameActivity extends AbstractThemeActivityAppCompat implements IGamePresenterResultListener, IShouldSpeak, ITTSManager.ITTSManagerListener {
    /**
     * Links each game to a view object, its statistics GameType and its help text resource. The
     * views are built in the enum constants, so they exist once per process and every GameActivity
     * instance reuses them. That is why init binds them to the current activity and onDestroy
     * deactivates them.
     */
    public enum GAME {
        ReviewIt(new ReviewItView(R.layout.game_reviewit_fragment), GameType.LEARN_IT, R.string.game_help_learn_it),
        PairIt(new PairItView(R.layout.game_pairit_fragment), GameType.PAIR_IT, R.string.game_help_pair_it),
        GuessIt(new GuessItView(R.layout.game_guessit_fragment), GameType.SELECT_IT, R.string.game_help_select_it),
        RecallIt(new RecallItView(R.layout.game_recallit_fragment), GameType.CHECK_IT, R.string.game_help_check_it),
        TypeIt(new TypeItView(R.layout.game_typeit_fragment), GameType.TYPE_IT, R.string.game_help_type_it);

        GameType gameType;
        GameView game;
        int gameHelpStringId;

        GAME(GameView game, GameType gameType, int gameHelpStringId) {
            this.game = game;
            this.gameType = gameType;
            this.gameHelpStringId = gameHelpStringId;
        }

        /**
         * Linear search over the constants. It returns null when no constant has the given type,
         * for example GameType.NONE, which onDestroy sets, so every caller here checks for null.
         */
        public static GAME get(GameType type) {
            for (GAME g : GAME.values()) {
                if (g.gameType().equals(type)) {
                    return g;
                }
            }
            return null;
        }

        public GameView game() {
            return game;
        }

        public GameType gameType() {
            return gameType;
        }
    }

    /**
     * Names used as intent extra keys through name(); onCreate reads BASEINDEX and TTS_INSTALLED.
     */
    public enum ACTIVITY_PARAM {
        GAMENAME,
        BASENAME,
        BASEINDEX,
        GAMEPRESENTER,
        TTS_INSTALLED
    }
    private Menu menu;
    /**
     * Base id as a string from the extras, parsed to an int in onAfterDatabaseCreation; it is "0"
     * when the intent had no extras.
     */
    private String baseIndex;
    private Localizer localizer = new Localizer(this);
    /**
     * Seconds used for the RecallIt timer when the preference holds no value.
     */
    private final int DEFAULT_TIMER_LIMIT_IN_SECONDS = 10;
    private final GamesManager gameManager = GamesManager.getInstance();
    /**
     * Games available for the current base, filled lazily by getGamesList in the order the manager
     * returns them.
     */
    private final CircularList<GAME> activeGames = CircularList.createArrayList();
    /**
     * One fragment per active game, created together with the list entry and looked up by
     * selectGame.
     */
    private final EnumMap<GAME,GameFragment> fragments = new EnumMap<GAME,GameFragment>(GAME.class);
    private GameFragment currentFragment;
    /**
     * Receives every touch through dispatchTouchEvent; registerOnTouchEvent keeps duplicates out.
     */
    private List<View.OnTouchListener> motionEventListeners = new ArrayList<View.OnTouchListener>();
    private IBase currentBase;
    private ProgressBar gameProgress = null;
    private TextView gameProgressText = null;
    private boolean ttsInstalled;
    private FrameLayout frameLayout = null;
    /**
     * Set by onThemeChange so that the next onResume recreates the activity.
     */
    private boolean themeChanged = false;
    /**
     * Created only when help animation is enabled in the general settings, so every use checks for
     * null.
     */
    private HelpAnimatorScheduler helpScheduler;
    private Toolbar main_toolbar;
    private GameVisualizationSettings visualizationSettings = new GameVisualizationSettings();

    public GameActivity() {
        super();
    }


    /**
     * Applies the font popup's slider value to the view of the game the manager reports as
     * current; nothing happens when that type maps to no GAME.
     */
    private void changeFontSize(int fontSize) {
        GAME game = GAME.get(gameManager.currentGame);
        if (game != null) {
            game.game().onSetFontModifier(fontSize);
        }
    }

    /**
     * Asks the manager to move to the next game; when it returns false, the activity closes with
     * RESULT_OK.
     */
    private void changeGame() {
        if (!gameManager.changeGame()) {
            finishNormal();
        }
    }

    /**
     * The hide-word toggle applies to every game except PairIt, and is hidden when no game is
     * current.
     */
    private boolean isVisibleHideWordMenuItem() {
    	GAME game = GAME.get(gameManager.currentGame);
    	boolean result = game != null && !game.equals(GAME.PairIt) ;
    	return result;
    }
    private boolean isVisibleTTSMenuItem() {
    	return ttsInstalled;
    }

    /**
     * Tints the item with one theme attribute color when speaking is on and another when it is
     * off. Hide-word uses the same pair, and updateAllMenuItems uses the off color as its default
     * tint.
     */
    private void updateTTSMenuItem(MenuItem menuItem, boolean on) {
    	if (menuItem != null) {
            Helper.tintMenuItem(menuItem, Helper.getAttrColor(this, on ? 2130969102 : 2130969101));
    	}
    	
    }
    private void visibleTTSMenuItem(MenuItem menuItem) {
    	if (menuItem != null) {
    		menuItem.setVisible(isVisibleTTSMenuItem());
    	}
    }
    
    /**
     * Gives the settings and help items the same tint as a toggle in its off state.
     */
    private void updateAllMenuItems(Menu menu) {
    	if (menu != null) {
    		MenuItem settingsItem = menu.findItem(R.id.action_settings);
    		MenuItem popup_help = menu.findItem(R.id.popup_help); 
            int color = Helper.getAttrColor(this, 2130969101); 
            Helper.tintMenuItem(settingsItem, color);
            Helper.tintMenuItem(popup_help, color);
    	}
    }
    
    private void updateTTSMenuItem(boolean on) {
    	MenuItem m = getTTSMenuItem();
    	if (m != null) {
    		updateTTSMenuItem(m,on);
    	}
    }
    /**
     * Looks the item up in the toolbar's own menu and returns null before onCreate has found the
     * toolbar.
     */
    private MenuItem getTTSMenuItem() {
    	return main_toolbar != null ? main_toolbar.getMenu().findItem(R.id.action_tts) : null;
    }
    private MenuItem getHideWordMenuItem() {
    	return main_toolbar != null ?main_toolbar.getMenu().findItem(R.id.action_word) : null;
    }
    
    private void updateHideWordMenuItem(MenuItem menuItem, boolean hidden) {
    	if (menuItem != null) {
            Helper.tintMenuItem(menuItem, Helper.getAttrColor(this, hidden ? 2130969102 : 2130969101));
    	}
    }
    private void updateHideWordMenuItem(boolean hidden) {
    	MenuItem m = getHideWordMenuItem();
    	if (m != null) {
    		updateHideWordMenuItem(m,hidden);
    	}
    }
    private void visibleHideWordMenuItem(MenuItem menuItem) {
    	if (menuItem != null) {
    		menuItem.setVisible(isVisibleHideWordMenuItem());
    	}
    }
    private void clearGamesList() {
        activeGames.clear();
    }

    /**
     * Finds the on-screen view of the font size action so the popup can anchor to it. It scans the
     * toolbar's children for an ActionMenuView and searches that one for the item id. It returns
     * null when no child has that id, and showFontSize then shows nothing.
     */
    private View getFontSize() {
        View vFontSize = null;
        for (int i = 0; i < main_toolbar.getChildCount(); i++) {
            View childView = main_toolbar.getChildAt(i);
            if (childView instanceof ActionMenuView) {
                ActionMenuView actionMenuView = (ActionMenuView) childView;
                for (int j = 0; j < actionMenuView.getChildCount(); j++) {
                    View innerView = actionMenuView.getChildAt(j);
                    if (innerView.getId() == R.id.action_fontsize) {
                        vFontSize = innerView;
                        break;
                    }
                }
                // Stops the outer scan at the first ActionMenuView, whether or not the item was
                // found there.
                break;
            }
        }
        return vFontSize;
    }

    /**
     * Fills the list only while it is empty, so repeated calls return the same list and fragments.
     * Each type from getActualGames that maps to a GAME gets an entry and a fragment from
     * GameFragment.getFragment; types without a GAME are skipped. onAfterDatabaseCreation clears
     * the list first so that a new base rebuilds it.
     */
    private CircularList<GAME> getGamesList() {
        if (activeGames.isEmpty()) {
            for (GameType gameType : gameManager.getActualGames()) {
                GAME game = GAME.get(gameType);
                if (game != null) {
                    activeGames.add(game);
                    fragments.put(game, GameFragment.getFragment(game));
                }
            }
        }
        return activeGames;
    }

    /**
     * Runs when the submenu is chosen. It sets the hide-word item's visibility and, once a
     * fragment is shown, tints it from the current record's state.
     */
    private void prepareSubMenu() {

    	MenuItem hideWordSwitchMenuItem = getHideWordMenuItem();
        
        visibleHideWordMenuItem(hideWordSwitchMenuItem);
        if (currentFragment != null) {
        	updateHideWordMenuItem(getHideCurrentRecordIndex());
        }

    }

    /**
     * Marks the presenter's current record as excluded from learning, or back to normal. Nothing
     * changes when there is no presenter or record. It reads currentFragment, so a game must
     * already be shown.
     */
    protected void setHideCurrentRecordIndex(boolean hideRecordIndex) {
        IGamePresenter gamePresenter = ((GameView) currentFragment.getGame().game()).getPresenter();
        if (gamePresenter != null) {
            IRecord record = gamePresenter.getCurrentRecord();
            if (record != null) {
                record.getState().setExtraStatus( hideRecordIndex ? IState.ExtraStatus.EXCLUDED_FROM_LEARNING : IState.ExtraStatus.NORMAL);
            }
        }

    }

    /**
     * Returns true only when the current record's extra status is EXCLUDED_FROM_LEARNING, and
     * false when there is no presenter or record.
     */
    protected boolean getHideCurrentRecordIndex() {
        boolean ret = false;
        IGamePresenter gamePresenter = ((GameView) currentFragment.getGame().game()).getPresenter();
        if (gamePresenter != null) {
            IRecord record = gamePresenter.getCurrentRecord();
            if (record != null) {
                ret = record.getState().getExtraStatus().equals(IState.ExtraStatus.EXCLUDED_FROM_LEARNING);
            }
        }
        return ret;
    }

    /**
     * Binds each shared game view to this activity and to the presenter the manager holds for its
     * type. This runs under a lock on GAME.class because the views are static, and onDestroy takes
     * the same lock to deactivate them. A help scheduler is created once when help animation is
     * enabled, and each tick shows the current game's help animation. An existing scheduler is
     * stopped here instead.
     */
    protected void init() {
        synchronized (GAME.class) {
            for (GAME g : GAME.values()) {
                g.game().setActivity(this);
                IGamePresenter iGamePresenter = gameManager.getGame(g.gameType());
                iGamePresenter.setView(g.game());
                g.game().setPresenter(iGamePresenter);
            }
            if (helpScheduler == null) {
            	 if (GameSettings.getGeneralSettings().isHelpAnimation()) {
            		 helpScheduler = new HelpAnimatorScheduler(this);
            		 helpScheduler.setListener(new HelpAnimatorScheduler.IHelpAnimatorSchedulerListener() {
					
						@Override
						public void onTime() {
							if (currentFragment != null) {
								currentFragment.getGame().game().showHelpAnimation();	
							}
						}
					});          	
            	}
            } else {
            	helpScheduler.stop();
            }

        }
    }   

    /**
     * Used by back, home and the end of the game list, so the caller always gets RESULT_OK.
     */
    public void finishNormal() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Forward every touch to the registered listeners before normal dispatching
        for (View.OnTouchListener listener : motionEventListeners) {
            if (listener != null) {
                // Passes null as the view because the touch is taken at the window level, not from
                // one view.
                listener.onTouch(null, event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        IAPManager iap = IAPManager.getInstance();
        if (iap != null) {
	        iap.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs after the database is ready. Integer.valueOf throws NumberFormatException for a
     * non-numeric baseIndex, before the try block. Visualization settings reach the manager before
     * the base is set.
     */
    @Override
    protected void onAfterDatabaseCreation() {
        currentBase = getDatabase().getBaseById(Integer.valueOf(baseIndex));
        try {
            gameManager.setGameVisualizationSettings(visualizationSettings);
            gameManager.setCurrentBase(currentBase, getDatabase().getEntireDataBase().getGameOption());
            clearGamesList();
            getGamesList();


            // Posted to the frame layout so that both steps run later on the UI thread, after this
            // callback returns. onRecordStateChanged(null) draws the first progress value, and
            // changeGame selects the first game or finishes when there is none.
            frameLayout.post(new Runnable() {

                @Override
                public void run() {
                    onRecordStateChanged(null);
                    changeGame();
                }
            });

        } catch (Exception e) {
            // A failure is only logged, so the activity stays open without a game.
            Log.e(getClass().getSimpleName(), "Exception", e);
        }
        // Turns on the up arrow only when the framework action bar exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        finishNormal();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(this.getClass().getName(), "onConfigurationChanged: orientation " + newConfig.orientation + " keybord "
                + newConfig.keyboardHidden);
    }

    /**
     * init runs before the extras are read. The views are looked up before initilizeDatabase
     * because onAfterDatabaseCreation uses frameLayout, gameProgress and gameProgressText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_game);
        initToolbar(R.string.game_reviewit_title);
        Log.d("GameActivity.onCreate", "GameActivity.onCreate");
        init();
        Bundle extras = this.getIntent().getExtras();

        if (extras == null) {
            Log.e(getClass().getSimpleName(), "Error get base from game" + getClass().getSimpleName());
            // Without extras, the base id falls back to "0".
            baseIndex = "0";
        } else {
            baseIndex = extras.getString(ACTIVITY_PARAM.BASEINDEX.name());
        }

        gameProgress = (ProgressBar) findViewById(R.id.gameProgress);
        gameProgressText = (TextView) findViewById(R.id.gameProgressText);
        frameLayout = (FrameLayout) findViewById(R.id.gameFrameLayout);
        main_toolbar = (Toolbar)findViewById(R.id.main_toolbar);

        // getBoolean returns false for a missing key, and the result is autoboxed for the equals
        // check.
        ttsInstalled = extras != null && Boolean.TRUE.equals(extras.getBoolean(ACTIVITY_PARAM.TTS_INSTALLED.name()));
        
		
        Set<String> translationSeparator = GameSettings.getGeneralSettings().getTranslationSeparators();
		int recallItTimerLimit = PreferenceParams.getInstance().getParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT, DEFAULT_TIMER_LIMIT_IN_SECONDS);
		
		Map<GameType, FieldVisualizationType> fieldVisualization = GameSettings.getGeneralSettings().getFieldVisualization();
		// The timer limit and field visualization are applied only when separators are non-null;
		// otherwise visualizationSettings keeps its defaults.
		if (translationSeparator != null) {
			visualizationSettings.setTranslationSeparator(translationSeparator);
			visualizationSettings.setRecallItTimerLimit(recallItTimerLimit);
			visualizationSettings.setFieldVisualization(fieldVisualization);
		}

         initilizeDatabase();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        // Kept for selectGame, which reads the settings and hide-word items from it.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (popupWindow != null) {
            // Closes an open font popup so it does not outlive the activity.
            popupWindow.dismiss();
        }
        // Done whether or not a font popup was open at destroy time.
        synchronized (GAME.class) {
            for (GAME g : GAME.values()) {
                g.game().deactivate();
            }
        }
        // Resets the manager's current game to NONE, for which GAME.get returns null.
        gameManager.setCurrentGame(GameType.NONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                finishNormal();
                ret = true;
                break;
            case R.id.action_fontsize:
                showFontSize();
                ret = true;
                break;
            case R.id.popup_help:

            	// Shows the current game's help text and pauses the game after the dialog opens;
            	// the positive button resumes it.
            	GAME game = GAME.get(gameManager.currentGame);
                if (game != null) {
                	new SyladexPopupDialog.Builder(GameActivity.this)
                    // Text
                    .content(localizer.getStringFromHtml(game.gameHelpStringId))
                    // Positive result button
                    .onPositive(new SyladexPopupDialog.OnDialogClickListener() {
                        @Override public void onClick(Dialog dialog, SyladexPopupDialog.DialogResult result) {
                        	resume();
                        }
                    })
                    .show();
                	pause();	
                }
                ret = true;
            	break;
            case R.id.action_tts:
                switchTTSMenu();
            	ret = true;
                break;
            case R.id.action_settings:
            	showSettingsDialog();
                ret = true;
                break;
            case R.id.action_word:
            	switchHideWordMenu();
            	ret = true;
                break;
            case R.id.action_submenu:
                prepareSubMenu();
                // Returns false so that normal handling still opens the submenu after
                // prepareSubMenu has adjusted it.
                ret = false;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

	/**
	 * Reads the current record's state, writes the opposite and tints the item to match.
	 */
	private void switchHideWordMenu() {
		boolean hidden = !getHideCurrentRecordIndex();
		setHideCurrentRecordIndex(hidden );
		updateHideWordMenuItem(hidden);
	}

	/**
	 * Flips the stored speaking preference; onPrepareOptionsMenu, onTTSInited, onSpeak and
	 * shouldSpeak all read this same preference.
	 */
	private void switchTTSMenu() {
		boolean on = !PreferenceParams.getInstance().getSpeakingEnabled();
		PreferenceParams.getInstance().setSpeakingEnabled(on);
		updateTTSMenuItem(on);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // The scheduler is stopped here and onResume restarts it.
        if (helpScheduler != null) {
            helpScheduler.stop();
        }
        // Stops the learning time count that onResume starts.
        ActivitiesHelper.stopCountingUserStatistic(this);

    }

    /**
     * Restarts the help timer after a game change; onPrevChangeGame stops it before the change.
     */
    void onPostChangeGame() {
    	if (helpScheduler != null) {
    		helpScheduler.reset();
    	}
    }

    void onPrevChangeGame() {
    	if (helpScheduler != null) {
    		helpScheduler.stop();
    	}
    }

    private boolean speakButton() {
        return PreferenceParams.getInstance().getSpeakingEnabled();
    }
    /**
     * Runs before the menu is shown: it applies the default tints, TTS visibility from
     * ttsInstalled and the TTS tint from the speaking preference.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	updateAllMenuItems(menu);
    	MenuItem ttsMenuItem = menu.findItem(R.id.action_tts);
    	if (ttsMenuItem != null) {
    		visibleTTSMenuItem(ttsMenuItem);
    		updateTTSMenuItem(ttsMenuItem, speakButton());
    	}
    	
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRecordStateChanged(IRecord record) {
        // Casts the base's progress to an int for the bar and the label. The record argument is
        // not read, so onAfterDatabaseCreation can pass null.
        Integer progress = (int) gameManager.getCurrentBase().getProgress();
        gameProgress.setProgress(progress);
        gameProgressText.setText(localizer.getString(R.string.game_main_progress, progress));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a theme change, closes this instance and starts a new one of the same class so
        // that the new theme takes effect.
        if (themeChanged)  {
            themeChanged = false;
            finish();
            startActivity(new Intent(this, this.getClass()));
        }
        if (helpScheduler != null) {
            helpScheduler.reset();
        }
        // Starts counting learning time for the base's language pair. currentBase is set in
        // onAfterDatabaseCreation.
        ActivitiesHelper.startCountingUserStatistic(this, IUserStatistic.TIME_TYPE.LEARNING, currentBase.getLanguagePair());
    }


    @Override
    public void onSpeak(IWord iWord, boolean checkForTTSSettings) {
        if (checkForTTSSettings) {
            if (PreferenceParams.getInstance().getSpeakingEnabled()) {
                MainApplication application = (MainApplication) this.getApplication();
                application.getTTSManager().speak(iWord.getWord());
            }
        } else {
            MainApplication application = (MainApplication) this.getApplication();
            application.getTTSManager().speak(iWord.getWord());
        }
    }

    @Override
    protected void onStart() {
        // Finishes when the manager has no base. It sets the title from the current game's view
        // and registers this activity on every presenter, which onStop undoes. It then registers
        // for TTS callbacks and starts speaker setup. Any exception finishes the activity.
        super.onStart();
        ITTSManager _ttsManager = null;
        try {
            if (gameManager.getCurrentBase() == null) {
                finish();
            }
            if (gameManager.getCurrentGame() != null) {
                this.setTitle(gameManager.getCurrentGame().getView().getTitle());
            }
            Log.d("GameActivity.onStart", "GameActivity.onStart");

            for (IGamePresenter game : gameManager.getGamePresenters()) {
                if (game != null) {
                    game.addListener(this);
                }
            }
            _ttsManager = ((MainApplication) this.getApplication()).getTTSManager();
            _ttsManager.registerListener(this);
            initSpeaker(_ttsManager);
        } catch (Exception e) {
            Log.d("GameActivity.onStart", e.getMessage());
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears each presenter's listeners to undo the addListener calls in onStart, and closes
        // this activity's speaker.
        for (IGamePresenter game : gameManager.getGamePresenters()) {
            if (game != null) {
                game.clearListeners();
            }
        }
        MainApplication application = (MainApplication) this.getApplication();
        application.getTTSManager().closeSpeaker(this);
    }

    /**
     * Runs only when TTS was reported installed. It starts the speaker for the base's second
     * language under the stored language direction and replaces ttsInstalled with the result, so a
     * false result hides the TTS item and makes canSpeak false.
     */
    private void initSpeaker(ITTSManager _ttsManager) {
        if (ttsInstalled) {
            IBase base = gameManager.getCurrentBase();
            ttsInstalled = _ttsManager.runInitSpeaker(this, base.getLanguage(IndexType.SECOND.getType(PreferenceParams.getInstance().getLanguageDirection())));
        }
    }

    @Override
    public void onTTSInited(ITTSManager ttsManager, boolean checked) {
        // Overwrites ttsInstalled with the speaker check, refreshes the TTS item's tint and
        // visibility, and passes the result to the shown game.
        this.ttsInstalled = checked;
        updateTTSMenuItem(PreferenceParams.getInstance().getSpeakingEnabled());
        visibleTTSMenuItem(getTTSMenuItem());

        if (currentFragment != null) {
            currentFragment.getGame().game().onTTSInited(ttsManager, this.ttsInstalled);
        }
    }

    @Override
    public void onTTSSpeakDone(ITTSManager ttsManager, String utteranceId, boolean success) {
        // Only logs the result; speaking does not wait on this callback.
        Log.d(getClass().getSimpleName(), "onTTSSpeakDone lang=" + ttsManager.getLanguage() + " utteranceId="+utteranceId+", success="+success);
    }

    @Override
    public boolean onThemeChange() {
        // Only records the change and returns false; the restart happens in the next onResume.
        themeChanged = true;
        return false;
    }

    /**
     * Pauses the view of the shown fragment, so a fragment must already be selected.
     */
    public void pause() {
        ((GameView) currentFragment.getGame().game()).pause();
    }

    public void registerOnTouchEvent(View.OnTouchListener listener) {
        // Adds a listener only once, so dispatchTouchEvent calls each one a single time per event.
        if (!motionEventListeners.contains(listener)) {
            motionEventListeners.add(listener);
        }
    }

    /**
     * Resumes the view of the shown fragment, the counterpart of pause for the help and settings
     * dialogs.
     */
    public void resume() {
        ((GameView) currentFragment.getGame().game()).resume();
    }

    /**
     * Needs the menu from onCreateOptionsMenu. Item visibility follows the manager's current game,
     * not the gameType argument. A type that is already shown returns early, so the fragment
     * transaction is not repeated. A type with no GAME is only logged.
     */
    public void selectGame(GameType gameType) {
    	GAME currentGame = GAME.get(gameType);
        MenuItem gameSettingsMenuItem = menu.findItem(R.id.action_settings);
        MenuItem hideWordSwitchMenuItem = menu.findItem(R.id.action_word);
    	GAME game = GAME.get(gameManager.currentGame);

        if (gameSettingsMenuItem != null) {
        	gameSettingsMenuItem.setVisible(game != null && SyladexGameSettingsDialog.hasGameSetting(game));
        }
        if (hideWordSwitchMenuItem != null) {
        	hideWordSwitchMenuItem.setVisible(isVisibleHideWordMenuItem());
        }
    	
        if (currentGame != null) {
            if (currentFragment != null && currentGame.equals(this.currentFragment.getGame())) {
                return;
            }
            currentFragment = fragments.get(currentGame);
            switchCurrent();
        } else {
            Log.e(GameActivity.class.getSimpleName(), "Error no current game for select. Type " + gameType);
        }
    }

    @Override
    public boolean canSpeak() {
        return ttsInstalled;
    }

    @Override
    public boolean shouldSpeak() {
        // Combines TTS availability with the stored speaking preference.
        return isVisibleTTSMenuItem() && speakButton();
    }

    /**
     * Returns without a dialog when no game is current or the game has no settings. Otherwise it
     * shows the settings dialog and pauses the game, and the click resumes it in every case.
     */
    private void showSettingsDialog() {
        final GAME game = GAME.get(gameManager.currentGame);

        if (game == null) {
            return;
        }


        if (!SyladexGameSettingsDialog.hasGameSetting(game)) {
            return;
        }

        new SyladexGameSettingsDialog.Builder(this, visualizationSettings, localizer, game)
                .onResultPositive(new SyladexGameSettingsDialog.OnDialogClickListener() {

                    @Override
                    public void onClick(SyladexGameSettingsDialog.DialogResult result) {
                    	if ((result != null) && (result.result == SyladexGameSettingsDialog.RESULT_ENUM.OK)) {
                            if (result != null  && result.settings != null) {
                            	// Settings are applied only for an OK result with settings. They
                            	// are stored in the general settings and preferences, copied into
                            	// the shared visualizationSettings, then pushed to the current
                            	// presenter, which is asked to refresh.
                            	GameSettings.getGeneralSettings().setTranslationSeparators(result.settings.getTranslationSeparator());
                            	visualizationSettings.setTranslationSeparator(result.settings.getTranslationSeparator());
                            	visualizationSettings.setRecallItTimerLimit(result.settings.getRecallItTimerLimit());
                            	visualizationSettings.setFieldVisualization(result.settings.getFieldVisualization());
                            	PreferenceParams.getInstance().setParam(PreferenceParams.Types.GAME_RECALL_IT_TIMER_LIMIT, visualizationSettings.getRecallItTimerLimit());
                            	GameSettings.getGeneralSettings().setFieldVisualization(result.settings.getFieldVisualization());
                            	if (gameManager != null) {
                                    gameManager.getCurrentGame().setGameVisualizationSettings(visualizationSettings);
                            		gameManager.getCurrentGame().updateAfterSettingsChanging();	
                            	}
                            }
                        }
                        GameActivity.this.resume();
                    }
                })
                .show();
        pause();
    }

    /**
     * Acts as a toggle: an open popup is dismissed, otherwise a new one is built. The dismiss
     * listener clears the field so the next tap opens it again, and slider moves go to
     * changeFontSize. The popup is shown only when the anchor view is found.
     */
    private void showFontSize() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            popupWindow = new FontSizePopupWindow(this);
            popupWindow.setDismissListener(new FontSizePopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });

            popupWindow.setFontSizeListener(new FontSizePopupWindow.OnFontSizeChangeListener() {

                @Override
                public void OnFontSizeChanged(int progress) {
                    changeFontSize(progress);
                }
            });
            View vFontSize = getFontSize();

            if (vFontSize != null) {
                popupWindow.show(main_toolbar, vFontSize);
            }
        }
    }

    /**
     * Set while a font popup exists, and cleared on dismiss or by a second tap.
     */
    private FontSizePopupWindow popupWindow;

    /**
     * Replaces the frame layout's content with currentFragment, using a slide animation and a back
     * stack entry. executePendingTransactions applies the change at once, so the fragment is
     * attached when this returns. Failures go to Crashlytics and logcat.
     */
    private void switchCurrent() {
        FragmentTransaction transaction = null;

        try {
            transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.leftin, R.anim.leftout);
            transaction.replace(R.id.gameFrameLayout, currentFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            Crashlytics.log(android.util.Log.ERROR, "GameActivity::switchCurrent", e.getMessage());
            Crashlytics.logException(e);
            Log.e(getClass().getName(), "GameActivity::switchCurrent", e);

        }
    }

    /**
     * Passes the call to the help scheduler's skip when a scheduler exists.
     */
    void touch() {
    	if (helpScheduler != null) {
    		helpScheduler.skip();
    	}
    }
}

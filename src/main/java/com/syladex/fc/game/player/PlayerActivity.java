/*
 * Hosts an auto-playing review game. onCreate reads the dictionary index from the intent extras
 * and binds the ReviewIt mode. When the database is ready, the dictionary, statistics and settings
 * go to the mode's presenter, and a posted fragment transaction shows the game and starts it.
 * Toolbar items open popups and dialogs; each pauses the game while it is open and resumes it
 * afterwards. Speech is initialized in onResume and released in onPause, and view, presenter and
 * speech callbacks update the progress bar and speak words.
 */
package com.syladex.fc.game.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.ImmutableList;
import com.syladex.fc.R;
import com.syladex.fc.controls.ProgressSeekBar;
import com.syladex.fc.game.learn.contract.GameEventListener;
import com.syladex.fc.game.learn.contract.GamePresenterContract;
import com.syladex.fc.game.learn.contract.GameViewListener;
import com.syladex.fc.game.learn.popup.FontSizePopup;
import com.syladex.fc.game.learn.popup.SpeechRatePopup;
import com.syladex.fc.game.learn.presenter.GamePresenter;
import com.syladex.fc.game.learn.settings.GameSettings;
import com.syladex.fc.game.learn.view.GameView;
import com.syladex.fc.game.player.presenter.ReviewItPresenter;
import com.syladex.fc.game.player.view.ReviewItView;
import com.syladex.fc.main.BaseActivity;
import com.syladex.fc.statistic.model.GameStatistics;
import com.syladex.fc.statistic.model.GameType;
import com.syladex.fc.statistic.model.RecordState;

import core.app.domain.data.model.Dictionary;
import core.app.domain.data.model.Record;
import core.app.domain.data.model.Word;
import core.app.domain.dialog.DialogButton;
import core.app.domain.dialog.InfoDialogBuilder;
import core.app.domain.dialog.game.GameSettingsDialog;
import core.app.domain.feature.model.Feature;
import core.app.domain.game.GameOrigin;
import core.app.domain.host.GameHost;
import core.app.domain.premium.PremiumDialogs;
import core.app.domain.premium.listener.PremiumFeatureListener;
import core.app.domain.settings.SettingsStore;
import core.app.domain.speech.playback.mode.SpeechMode;
import core.app.language.Language;
import core.app.language.LanguageSide;
import core.app.speech.SpeechService;
import core.app.util.Localizer;
import app.util2.Logger;
import core.app.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public
class PlayerActivity extends BaseActivity implements GameEventListener, GameViewListener
{
  /**
   * Maps the toolbar actions that anchor popups to their menu item ids, which
   * findToolbarActionView compares against the ids of the ActionMenuView children.
   */
  enum ToolbarAction
  {
    SPEECH_RATE(R.id.game_speech_rate_menu_item),
    FONT_SIZE(R.id.game_font_size_menu_item);

    private int mId;

    private ToolbarAction(int id)
    {
      mId = id;
    }

    public int getId()
    {
      return mId;
    }
  }

  /**
   * Intent extra keys, looked up through name(); onCreate reads only BASEINDEX.
   */
  public enum ExtraKey
  {
    BASENAME,
    BASEINDEX
  }

  /**
   * Each constant builds its view and presenter once, when the enum is initialized, so every
   * instance of this activity in the process shares them.
   */
  public enum GameMode
  {
    ReviewIt(new ReviewItView(R.layout.game_reviewit), new ReviewItPresenter(),
             R.string.game_reviewit_title, GameType.LEARN_IT);

    GameView view;
    GamePresenter presenter;
    int stringId;
    GameType mGameType;

    /**
     * View and presenter are attached to each other only when both are non-null; otherwise the
     * mode keeps them unconnected.
     */
    GameMode(GameView view, GamePresenter presenter, int stringId, GameType mGameType)
    {
      this.view = view;
      this.presenter = presenter;
      this.stringId = stringId;
      this.mGameType = mGameType;
      if (view != null && presenter != null)
      {
        presenter.attachView(view);
        view.attachPresenter(presenter);
      }
    }

    public GamePresenter getPresenter()
    {
      return presenter;
    }

    public GameView getView()
    {
      return view;
    }
  }

  /**
   * Help text per mode; showHelpDialog unboxes the looked-up value, so a mode with no entry throws
   * inside its try block and is only logged.
   */
  static private Map<GameMode, Integer> helpTextIds = new HashMap<>();

  static {
    helpTextIds.put(GameMode.ReviewIt, R.string.game_auto_player);
  }

  /**
   * Items tinted with the main toolbar icon color by tintMenuIcons.
   */
  static private
  List<Integer> toolbarIconMenuItemIds = ImmutableList.of(R.id.game_font_size_menu_item, R.id.game_speech_rate_menu_item);

  /**
   * Items tinted with the toolbar sub-icon color instead.
   */
  static private
  List<Integer> subIconMenuItemIds = ImmutableList.of(R.id.game_settings_menu_item,
                                             R.id.game_help_menu_item,
                                             R.id.game_copy_current_word_menu_item);

  /***********************************************************************************************
   *
   * Members
   *
   **********************************************************************************************/

  private String baseIndex;
  /**
   * Stays null until onAfterDatabaseCreation loads it; getLanguages and initSpeech rely on it.
   */
  private Dictionary dictionary;
  private FrameLayout gamePager;
  private ImageView pauseButton;
  private Toolbar toolbar;
  private Localizer localizer = Localizer.getInstance();

  /***********************************************************************************************
   *
   * Public and private methods (event handler)
   *
   **********************************************************************************************/

  private MenuItem getTtsMenuItem()
  {
    // Always returns null, so updateTtsIcon and toggleTts never tint any item.
    return null;
  }

  /**
   * A call while the popup is open dismisses it, clears the field and returns without pausing;
   * otherwise the game is paused first and onFontSizePopupDismissed resumes it later.
   */
  private void toggleFontSizePopup()
  {
    if (fontSizePopup != null)
    {
      fontSizePopup.dismiss();
      fontSizePopup = null;
      return;
    }
    pauseGame();
    fontSizePopup = new FontSizePopup(this);
    fontSizePopup.setOnDismissListener(() -> onFontSizePopupDismissed());
    fontSizePopup.setOnFontSizeSelectedListener((selectedSpeechRate) -> onFontSizeSelected(selectedSpeechRate));
    // The popup is shown only when its anchor view is found among the toolbar's action views.
    View speechRateChildView = findToolbarActionView(ToolbarAction.FONT_SIZE);
    if (speechRateChildView != null)
    {
      fontSizePopup.show(toolbar, speechRateChildView);
    }
  }

  /**
   * Same toggle as the font size popup; this popup gets the speech settings, the premium listener
   * and both dictionary languages.
   */
  private void toggleSpeechRatePopup()
  {
    if (speechRatePopup != null)
    {
      speechRatePopup.dismiss();
      speechRatePopup = null;
      return;
    }
    pauseGame();
    speechRatePopup = new SpeechRatePopup(getSpeechSettings(), premiumFeatureListener, getLanguages());
    speechRatePopup.setOnDismissListener(() -> onSpeechRatePopupDismissed());
    View speechRateChildView = findToolbarActionView(ToolbarAction.SPEECH_RATE);
    if (speechRateChildView != null)
    {
      speechRatePopup.show(toolbar, speechRateChildView);
    }
  }

  /**
   * Non-null while a font size popup is open; both the toggle and the dismiss callback clear it.
   */
  private FontSizePopup fontSizePopup = null;

  private SpeechRatePopup speechRatePopup;

  /**
   * onCreate replaces this through setGameMode, which also registers this activity as the view's
   * listener.
   */
  private GameMode gameMode = GameMode.ReviewIt;

  /**
   * Subclasses may override this to start in another mode.
   */
  protected GameMode getDefaultGameMode()
  {
    return GameMode.ReviewIt;
  }

  /**
   * Latches to true the first time speech rate is found available and is never reset, which keeps
   * the menu item visible from then on.
   */
  private boolean speechRateAvailable = false;

  private GameSettings gameSettings = GameSettings.getInstance();

  /**
   * True after a pauseGame call that found a visible game fragment; onGamePagerClick uses it to
   * choose between pause and resume.
   */
  private boolean paused = false;

  private View.OnClickListener pagerClickListener = (view) -> onGamePagerClick(view);

  private final Activity activity = this;

  /**
   * A locked feature opens the premium dialog for that feature; an unlocked one needs no action.
   */
  private final PremiumFeatureListener premiumFeatureListener = new PremiumFeatureListener()
  {
    @Override
    public void onFeatureLocked(Feature type)
    {
      PremiumDialogs.showFeatureDialog(activity, type);
    }

    @Override
    public void onFeatureUnlocked(Feature type)
    {

    }
  };

  /**
   * onSpeechServiceInitialized pops the most recently pushed entry in selection mode and speaks
   * its word.
   */
  private Stack<Pair<Word, Language>> speechQueue = new Stack<>();

  /**
   * Reads the record position and the total word count from the bundle. With no bundle, or a
   * record id of -1, the progress bar is left as it was. Example: RECORD_ID 3 and ALL_WORDS 20 set
   * max to 20 and progress to 3.
   */
  @Override
  public void onRecordShown(Record group, Bundle bundle)
  {
    int recordId = -1;
    int allWordsCount = 0;
    if (bundle != null)
    {
      recordId = bundle.getInt(BundleKey.RECORD_ID.name(), -1);
      allWordsCount = bundle.getInt(BundleKey.ALL_WORDS.name(), 0);
    }

    if (recordId != -1)
    {
      progressBar.setMax(allWordsCount);
      progressBar.setProgress(recordId);
    }
  }

  @Override
  public void onRecordHidden(Record group, Bundle bundle)
  {

  }

  @Override
  public void onWordClicked(Word clickedRecord, boolean canSelect)
  {
    // Each click speaks the word, whatever canSelect says.
    speakWord(clickedRecord);
  }

  @Override
  public void setGameTouchListener(View.OnTouchListener onTouchListener)
  {

  }

  @Override
  public GameHost getGameHost()
  {
    return this;
  }

  @Override
  public void onGameFinished(Bundle bundle)
  {
    finish();
  }

  @Override
  public void onGameTypeSelected(GameType action)
  {

  }

  @Override
  public void onSpeechServiceError(SpeechService learnItService, String str)
  {
    // The base class handles the error first; the presenter is told only if the game fragment
    // exists.
    super.onSpeechServiceError(learnItService, str);
    if (getReviewItPresenter() != null)
    {
      getReviewItPresenter().onSpeechServiceError(learnItService, str);
    }
  }

  @Override
  public void onSpeechServiceInitialized(SpeechService learnItService, boolean isInSelectionMode)
  {
    super.onSpeechServiceInitialized(learnItService, isInSelectionMode);
    if (getReviewItPresenter() != null)
    {
      getReviewItPresenter().onSpeechServiceInitialized(learnItService, isInSelectionMode);
    }

    // In selection mode the newest queued word is spoken in the service's current language; with
    // an empty queue playback is stopped.
    if (isInSelectionMode)
    {
      Language successor = learnItService.getCurrentLanguage();
      if (!speechQueue.empty())
      {
        learnItService.speak(speechQueue.pop().first.getText(), successor);
      }
      else
      {
        learnItService.stop();
      }
    }

    // Toolbar state is refreshed here because speech rate counts as available only once the
    // service is ready and has voices.
    updateTtsIcon(SettingsStore.getInstance().isTtsEnabled());
    updateSpeechRateMenuItem(getToolbarMenu());
  }

  private Menu getToolbarMenu()
  {
    return toolbar != null ? toolbar.getMenu() : null;
  }

  /**
   * Index 0 holds the FIRST side language and index 1 the SECOND; a call before the dictionary is
   * loaded throws NullPointerException.
   */
  private List<Language> getLanguages()
  {
    List<Language> languages = new ArrayList<>();
    languages.add(dictionary.getLanguage(LanguageSide.FIRST));
    languages.add(dictionary.getLanguage(LanguageSide.SECOND));
    return languages;
  }

  // Finds the view of a toolbar action inside the first ActionMenuView of the toolbar
  private View findToolbarActionView(ToolbarAction action)
  {
    // Only the first ActionMenuView child is searched; if the id is not among its children, the
    // method returns null without looking further.
    for (int i = 0; i < toolbar.getChildCount(); i++)
    {
      View child = toolbar.getChildAt(i);
      if (child instanceof ActionMenuView)
      {
        ViewGroup menuView = (ActionMenuView) child;
        for (int j = 0; j < menuView.getChildCount(); j++)
        {
          View menuChild = menuView.getChildAt(j);
          if (menuChild.getId() == action.getId())
          {
            return menuChild;
          }
        }
        return null;
      }
    }
    return null;
  }

  protected void setGameMode(GameMode mode)
  {
    // The assignment and the listener registration both happen while holding the GameMode class
    // lock.
    synchronized (GameMode.class)
    {
      gameMode = mode;
      mode.getView().setGameListener(this);
    }
  }

  @Override
  protected boolean isGameActivity()
  {
    return true;
  }

  @Override
  protected boolean hasNavigationDrawer()
  {
    return false;
  }

  /**
   * Runs when the settings overflow opens: it shows the hide-word item, hides the copy and TTS
   * items and tints the hide-word icon for the current record's state.
   */
  private
  void prepareSettingsMenu()
  {
    updateHideWordMenuItem(getHideWordMenuItem());
    setMenuItemVisible(R.id.game_copy_current_word_menu_item, false);
    setMenuItemVisible(R.id.game_tts_menu_item, false);
    updateHideWordIcon(isCurrentRecordExcluded());
  }

  private
  MenuItem getHideWordMenuItem()
  {
    return toolbar != null ? toolbar.getMenu().findItem(R.id.game_hide_word_menu_item) : null;
  }

  private
  void updateHideWordIcon(boolean isOn)
  {
    MenuItem item = getHideWordMenuItem();
    if (item != null)
    {
      setHideWordIconState(item, isOn);
    }
  }

  private
  void setHideWordIconState(MenuItem item, boolean isOn)
  {
    if (item != null)
    {
      // The on state uses the highlighted sub-icon color attribute and the off state the normal
      // one, both resolved against this activity's theme.
      int iconId = isOn ? R.attr.toolbarSubIconOnColor : R.attr.toolbarSubIconColor;
      int color= Utils.INSTANCE.getAttrColor(this, iconId);

      Utils.INSTANCE.tintMenuItem(item, color);
    }
  }

  private
  void updateTtsIcon(boolean isOn)
  {
    MenuItem item = getTtsMenuItem();
    if (item != null)
    {
      setTtsIconState(item, isOn);
    }
  }

  private
  void setTtsIconState(MenuItem item, boolean isOn)
  {
    if (item != null)
    {
      int iconId = isOn ? R.attr.toolbarSubIconOnColor : R.attr.toolbarSubIconColor;
      int color= Utils.INSTANCE.getAttrColor(this, iconId);

      Utils.INSTANCE.tintMenuItem(item, color);
    }
  }

  private
  void updateHideWordMenuItem(MenuItem item)
  {
    if (item != null)
    {
      item.setVisible(isHideWordItemVisible());
    }
  }

  private
  boolean isHideWordItemVisible()
  {
    return true;
  }

  private
  boolean isSpeechRateAvailable()
  {
    // Needs the speech service from the base class to be both ready and holding voices.
    boolean isReady = getSpeechService().isReady();
    return getSpeechService().hasVoices() && isReady;
  }

  private
  void setMenuItemVisible(int itemId, boolean value)
  {
    if (toolbar != null)
    {
      MenuItem item = toolbar.getMenu().findItem(itemId);
      if (item != null)
      {
        item.setVisible(value);
      }
    }
  }

  private void tintMenuIcons(Menu menu)
  {
    if (menu != null)
    {
      Utils utils = Utils.INSTANCE;

      int toolbarSubIconColor = utils.getAttrColor(this, R.attr.toolbarSubIconColor);
      int toolbarIconColor = utils.getAttrColor(this, R.attr.toolbarIconColor);

      for (Integer id : toolbarIconMenuItemIds)
      {
        MenuItem item = menu.findItem(id);
        if (item != null)
        {
          Utils.INSTANCE.tintMenuItem(item, toolbarIconColor);
        }
      }

      for (Integer id : subIconMenuItemIds)
      {
        MenuItem item = menu.findItem(id);
        if (item != null)
        {
          Utils.INSTANCE.tintMenuItem(item, toolbarSubIconColor);
        }
      }
    }
  }

  /**
   * Shows the speech rate item when it is available now or has been available before.
   */
  private void updateSpeechRateMenuItem(Menu menu)
  {
    if (menu != null)
    {
      MenuItem speechRateMenuItem = menu.findItem(R.id.game_speech_rate_menu_item);
      boolean isVisible = isSpeechRateAvailable();
      // once speech rate became available, the item stays visible
      if (isSpeechRateAvailable())
      {
        speechRateAvailable = true;
      }

      // Amounts to speechRateAvailable || isVisible; the latch was set just above whenever
      // isVisible is true, so the result equals speechRateAvailable.
      isVisible = !speechRateAvailable && !isVisible ? false : true;

      if (speechRateMenuItem != null)
      {
        speechRateMenuItem.setVisible(isVisible);
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.game_menu, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Runs each time the menu is prepared, so the tints and the speech rate visibility are applied
    // again after every invalidation.
    tintMenuIcons(menu);
    updateSpeechRateMenuItem(menu);
    return super.onPrepareOptionsMenu(menu);
  }

  private ProgressSeekBar progressBar = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.player_view_pager);
    setToolbarTitle(R.string.repeat_player_title);

    //get extras
    Bundle extras = getIntent().getExtras();

    // Without extras the dictionary index falls back to "0"; with extras but no BASEINDEX,
    // baseIndex is null and Integer.valueOf throws NumberFormatException in
    // onAfterDatabaseCreation.
    if(extras == null)
    {
      Logger2.error("Error get base from game" + getClass().getSimpleName());
      baseIndex = "0";
    }
    else
    {
      baseIndex = extras.getString(ExtraKey.BASEINDEX.name());
    }

    // Must run before onStart and onAfterDatabaseCreation use the mode's presenter.
    setGameMode(getDefaultGameMode());

    progressBar = (ProgressSeekBar)findViewById(R.id.pb_current_word);

    gamePager = (FrameLayout)findViewById(R.id.game_pager);

    toolbar = (Toolbar)findViewById(R.id.main_toolbar);
    pauseButton = (ImageView)findViewById(R.id.game_reviewit_pause_button);

    // Settings are loaded here and again in onStart on each restart.
    gameSettings.load();
    PremiumDialogs.init(this, true);
    setupToolbar();
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    Logger2.debug("onConfigurationChanged: orientation " + String.valueOf(configuration.orientation) + " keybord "
            + String.valueOf(configuration.keyboardHidden));
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    gameSettings.load();
    if (gameMode.getPresenter() != null)
    {
      gameMode.getPresenter().setGameListener(this);
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Speech is released on every pause and rebuilt in onResume, so the service lives only while
    // the activity is in the foreground.
    releaseSpeechService();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // initSpeech does nothing until the dictionary has been loaded.
    initSpeech();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // The presenter is stopped before it is released; closeGame then finishes the activity, so a
    // stopped activity does not come back to the game.
    gameMode.getPresenter().stop();
    gameMode.getPresenter().release();
    gameMode.getView().deactivate();
    closeGame();
  }

  private
  void initSpeech()
  {
    if (dictionary != null)
    {
      initSpeechService(SpeechMode.REPEATING, dictionary.getLanguagePair());
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Only one branch runs: an open speech rate popup wins over the font size popup, and the view
    // is deactivated here only when neither popup is open.
    if (speechRatePopup != null)
    {
      speechRatePopup.dismiss();
    }
    else if (fontSizePopup != null)
    {
      fontSizePopup.dismiss();
    }
    else
    {
      gameMode.getView().deactivate();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();

    switch (itemId)
    {
      case R.id.action_settings_item:
        prepareSettingsMenu();
        // Returning false leaves the overflow item to normal handling after the settings entries
        // are prepared.
        return false;
      case R.id.game_font_size_menu_item:
        toggleFontSizePopup();
        return true;
      case R.id.game_speech_rate_menu_item:
        toggleSpeechRatePopup();
        return true;
      case R.id.game_hide_word_menu_item:
        toggleHideWord();
        return true;
      case R.id.game_help_menu_item:
        showHelpDialog();
        return true;
      case R.id.game_settings_menu_item:
        showSettingsDialog();
        return true;
      case R.id.game_tts_menu_item:
        toggleTts();
        return true;
      case android.R.id.home:
        // Up navigation goes through onBackPressed, which closes the game.
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private
  void onSpeechRatePopupDismissed()
  {
    // Clearing the field lets the next toggle create a new popup; the game resumes as the popup
    // closes.
    speechRatePopup = null;
    resumeGame();
  }

  private
  void onFontSizePopupDismissed()
  {
    fontSizePopup = null;
    resumeGame();
  }

  private
  void onFontSizeSelected(int selectedItemId)
  {
    setFontSize(selectedItemId);
  }

  private
  void setFontSize(int fontSize)
  {
    gameMode.getView().setFontSize(fontSize);
  }

  private
  void showHelpDialog()
  {
    try
    {
      // A missing entry fails when it is unboxed and is caught below; the game is paused only
      // after the dialog has been shown.
      int conditionDescriptionResId = helpTextIds.get(gameMode);
      new InfoDialogBuilder(this)
              .setText(localizer.getString(this, conditionDescriptionResId))
              .setSize(Utils.INSTANCE.getDimenValue(this, R.dimen.popupInfoDialogSize).getFloat())
              .setCancelable(true)
              .setOnCloseListener((dialog, which) -> onHelpDialogClosed(dialog, which))
              .show();
      pauseGame();
    }
    catch (Exception e)
    {
      Logger2.exception("showHelpDialog", e);
    }
  }

  @Override
  public void closeGame()
  {
    // Caches are cleared before the result is set; the activity then finishes with RESULT_OK.
    com.bumptech.glide.b_2.c(this).b();
    Utils.INSTANCE.clearCache();

    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onBackPressed()
  {
    // Back always closes the game with RESULT_OK, whatever fragment back stack exists.
    closeGame();
  }

  private
  void onHelpDialogClosed(Dialog dialog, DialogButton paramf_2)
  {
    resumeGame();
  }

  private
  void toggleHideWord()
  {
    // Reads the current state, flips it, saves it through setCurrentRecordExcluded and then tints
    // the icon to match.
    boolean isGoingToBeHided = !isCurrentRecordExcluded();
    setCurrentRecordExcluded(isGoingToBeHided);
    updateHideWordIcon(isGoingToBeHided);
  }

  private
  void toggleTts()
  {
    // The flag is stored in the shared settings store, so it outlives this activity.
    boolean isEnabled = !SettingsStore.getInstance().isTtsEnabled();
    SettingsStore.getInstance().setTtsEnabled(isEnabled);
    updateTtsIcon(isEnabled);
  }

  private GamePagerFragment findGameFragment()
  {
    // Looks up the fragment by the mode's toString(), the tag showGameFragment uses; before the
    // fragment is added this returns null, and pause and resume do nothing.
    return (GamePagerFragment)getSupportFragmentManager().findFragmentByTag(gameMode.toString());
  }

  private
  void showSettingsDialog()
  {
    new GameSettingsDialog.Builder(this, gameSettings, localizer,
                                      GameType.LEARN_IT,
                                      GameOrigin.PLAYER,
                                      getAppSettings())
            .setOnResultListener(c -> onSettingsDialogResult(c)).show();
    pauseGame();
  }

  private
  void onSettingsDialogResult(GameSettingsDialog.Result result)
  {
    // The presenter gets the settings again only for an OK result with a non-null change set; the
    // game resumes in every case, cancel included.
    if (result != null && result.code == GameSettingsDialog.ResultCode.OK)
    {
      if(result.changes != null)
      {
        gameMode.getPresenter().setSettings(gameSettings);
        gameMode.getPresenter().applySettings();
      }
    }
    resumeGame();
  }

  @Override
  protected
  void onAfterDatabaseCreation()
  {
    super.onAfterDatabaseCreation();
    // Runs after the base class has created the database; baseIndex must parse as an integer.
    dictionary = getDatabaseHelper().getDatabase().getDictionary(Integer.valueOf(baseIndex));
    dictionary.load();

    try
    {
      GameStatistics arguments = getDatabaseHelper().getDatabase().getGameStatistics();
      // The reversal flag from the settings store is applied to the language pair before the
      // presenter loads the game.
      languagePair = dictionary.getLanguagePair();
      reversedOrder = SettingsStore.getInstance().isReversedOrder();
      languagePair.setReversed(reversedOrder);
      gameMode.getPresenter().loadGame(dictionary, arguments);
      gameMode.getPresenter().setSettings(gameSettings);
      // Posting to the pager moves the fragment transaction to a later turn of the main thread's
      // message queue.
      gamePager.post(() -> showGameFragment());
    }
    catch (Exception e)
    {
      Logger2.exception("PlayerActivity::onAfterDatabaseCreation", e);
    }

    if (getActionBar() != null)
    {
      // Only applied when a framework action bar is present.
      getActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  private
  void showGameFragment()
  {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().i();
    GamePagerFragment viewPagerFragment = GamePagerFragment.newInstance(gameMode);

    fragmentTransaction.setCustomAnimations(R.animator.scale_in, R.animator.scale_out);
    // The fragment is tagged with the mode name, which findGameFragment looks up; startGame runs
    // only after the fragment manager call that follows the commit.
    fragmentTransaction.s(R.id.game_pager, viewPagerFragment, gameMode.toString());
    fragmentTransaction.h(null);
    fragmentTransaction.j();

    getSupportFragmentManager().U();

    startGame();
  }

  protected
  void startGame()
  {
    try
    {
      // The presenter is prepared before the view is initialized, and the listener is set before
      // start so early events reach this activity.
      gameMode.presenter.prepare();
      gameMode.view.initialize();
      gameMode.view.setOrigin(GameOrigin.PLAYER);
      gameMode.getPresenter().setGameListener(this);
      gameMode.getPresenter().start();
      setTitle(R.string.repeat_player_title);
      gamePager.setOnClickListener(pagerClickListener);
    }
    catch (Exception e)
    {
      // Any failure while starting is logged and ends the activity.
      Logger2.exception("PlayerActivity::startGame", e);
      finish();
    }
  }

  /**
   * Reports not excluded when there is no presenter or no current record.
   */
  protected boolean isCurrentRecordExcluded()
  {
    GamePresenterContract presenter = gameMode.getPresenter();
    if (presenter != null)
    {
      Record record = presenter.getCurrentRecord();
      if (record != null)
      {
        return record.getState().getStatus().equals(RecordState.Status.EXCLUDED_FROM_LEARNING);
      }
    }
    return false;
  }

  protected
  void setCurrentRecordExcluded(boolean result)
  {
    GamePresenterContract presenter = gameMode.getPresenter();
    if (presenter != null)
    {
      Record record = presenter.getCurrentRecord();
      if (record != null)
      {
        // true maps to EXCLUDED_FROM_LEARNING and false to NORMAL; the state is saved at once.
        RecordState.Status recordState = result ? RecordState.Status.EXCLUDED_FROM_LEARNING : RecordState.Status.NORMAL;
        record.getState().setStatus(recordState);
        record.getState().save();
      }
    }
  }

  public
  void pauseGame()
  {
    GamePagerFragment pagerFragment = findGameFragment();
    // Acts only when the game fragment is present and visible; otherwise the paused flag and the
    // pause button stay as they are.
    if (pagerFragment != null && pagerFragment.isVisible())
    {
      pagerFragment.getGameMode().getView().pause();
      pagerFragment.getGameMode().getPresenter().pause();
      paused = true;
      pauseButton.setVisibility(View.VISIBLE);
    }
  }

  public
  void resumeGame()
  {
    GamePagerFragment pagerFragment = findGameFragment();
    // Mirrors pauseGame: the view resumes before the presenter, then the pause button is hidden.
    if (pagerFragment != null && pagerFragment.isVisible())
    {
      pagerFragment.getGameMode().getView().resume();
      pagerFragment.getGameMode().getPresenter().resume();
      paused = false;
      pauseButton.setVisibility(View.GONE);
    }
  }

  private
  void onGamePagerClick(View view)
  {
    if (gamePager != null)
    {
      // A pager click flips between pause and resume according to the paused flag.
      if (paused)
      {
        resumeGame();
      }
      else
      {
        pauseGame();
      }
    }
  }

  private ReviewItPresenter getReviewItPresenter()
  {
    // Returns null until the game fragment has been added; the cast assumes the fragment's mode
    // uses a ReviewItPresenter.
    if (findGameFragment() != null)
    {
      return (ReviewItPresenter) findGameFragment().getGameMode().getPresenter();
    }
    return null;
  }

  private
  void speakWord(Word clickedRecord)
  {
    Language record = clickedRecord.getLanguage();
    // An undefined word language is resolved through the parent record's language pair.
    if (record.isUndefined())
    {
      Record parent = (Record)clickedRecord.getParent();
      record = parent.getLanguagePair().resolve(record);
    }

    if (getSpeechService().isLanguageSupported(record))
    {
      getSpeechService().speak(clickedRecord.getText(), record);
    }
    else if (getReviewItPresenter() != null)
    {
      // The presenter is told about the word's own language, not the resolved one, when the
      // service cannot speak it.
      getReviewItPresenter().onLanguageNotSupported(getSpeechService(), clickedRecord.getLanguage());
    }
  }

}

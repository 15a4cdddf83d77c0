/*
 * Runs five learning games in one screen, swapping the active game's fragment into a single
 * container as the LearnViewModel signals. Each game is a BaseGameMode that pairs a view with a
 * presenter, and every lookup finds a mode by its GameType, using either the view model's current
 * type or the shown fragment's type. After onCreate wires the controls and subscribes to view
 * model signals, onAfterDatabaseCreation gives every presenter the category, options and settings,
 * then posts startGame. Presenters get this activity as a listener from onStart until onStop.
 * Speech, menu and dialog callbacks are routed to whichever mode is current.
 */
package com.syladex.fc.presentation.features.games.learn

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.WordEditDialog
import com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameActivity
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenterResultListener
import com.syladex.fc.presentation.features.games.learn.presenter.GuessItPresenter
import com.syladex.fc.presentation.features.games.learn.presenter.PairItPresenter
import com.syladex.fc.presentation.features.games.learn.presenter.RecallItPresenter
import com.syladex.fc.presentation.features.games.learn.presenter.ReviewItPresenter
import com.syladex.fc.presentation.features.games.learn.presenter.TypeItPresenter
import com.syladex.fc.presentation.features.games.learn.view.GuessItView
import com.syladex.fc.presentation.features.games.learn.view.PairItView
import com.syladex.fc.presentation.features.games.learn.view.RecallItView
import com.syladex.fc.presentation.features.games.learn.view.ReviewItViewNew
import com.syladex.fc.presentation.features.games.learn.view.TypeItView
import com.syladex.fc.presentation.features.games.learn.viewmodels.LearnViewModel
import com.syladex.fc.presentation.features.games.learn.window.FontSizeWindow
import com.syladex.fc.presentation.features.games.simple_mode.BaseGameMode
import com.syladex.fc.presentation.features.games.simple_mode.FirstTimeHint
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import com.syladex.core.languages.LanguageType as Language
import app.tts.TtsManager
import tts.TtsSettingsMode
import app.util2.getResourceValue
import app.util2.getThemeColor
import app.util2.Logger.logException
import app.util2.tintMenuIcon

class GameActivity: AbstractThemeActivityAppCompat(), IGamePresenterResultListener, IGameActivity {
    /**
     * Ties each popup kind to the toolbar menu item id that getPopupWindowMenuItemView compares
     * with child view ids, so a popup can be anchored to that item's on-screen view.
     */
    enum class PopupWindowType(val id:Int){
        SPEECH_RATE(R.id.game_speech_rate_menu_item),
        FONT_SIZE(R.id.game_font_size_menu_item);
    }

    /**
     * Assigned in onCreate before any observer is subscribed; being lateinit, reading it earlier
     * throws.
     */
    lateinit var _viewModel: LearnViewModel

    lateinit var frameLayout: FrameLayout
    lateinit var main_toolbar: Toolbar
    /**
     * Set only in onCreateOptionsMenu; selectGame checks isInitialized before touching the menu,
     * while switchAutoSpeakMenuItem reads it directly.
     */
    lateinit var mMenu: Menu

    private lateinit var gameProgress : ProgressBar
    private lateinit var gameProgressText : TextView

    /**
     * Stays null until the first selectGame; pause and resume dereference it with !!, so they
     * throw if called before any game has been selected.
     */
    private var currentFragment: GameFragmentNew? = null
    /**
     * Made true by onSpeakByButton and reset by onSpeak and after every skip, so a skipped
     * utterance shows the toast only when the user asked for speech.
     */
    private var speakByButtonPress: Boolean = false

    override fun getSpeakable(): ISpeakable = this

    override val ttsSettingsMode: TtsSettingsMode get() {
        return TtsSettingsMode.GAMES
    }

    /**
     * Built once in init; lookups use find, which returns the first mode with a matching gameType,
     * so each GameType is registered once.
     */
    val _gameInfos: MutableList<BaseGameMode> = mutableListOf()

    val menu: Menu
        get() = this.main_toolbar.menu

    /**
     * Runs at construction, before onCreate, so views and presenters exist but have no activity
     * until onAfterDatabaseCreation calls setActivity. The id is read before each add: the first
     * add sees size 0 and ReviewIt gets 1, PairIt 2, GuessIt 3, RecallIt 4 and TypeIt 5.
     */
    init {
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                ReviewItViewNew(R.layout.game_reviewit),
                ReviewItPresenter(),
                R.string.game_reviewit_title,
                GameType.LEARN_IT,
                R.string.game_help_learn_it
            )
        )
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                PairItView(R.layout.game_pairit),
                PairItPresenter(),
                R.string.game_pairit_title,
                GameType.PAIR_IT,
                R.string.game_help_pair_it
            )
        )
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                GuessItView(R.layout.game_guessit),
                GuessItPresenter(),
                R.string.game_guessit_title,
                GameType.SELECT_IT,
                R.string.game_help_select_it
            )
        )
        // RecallIt is the only mode given a FirstTimeHint, and with showHintFirstTime true it is
        // the only one for which selectGame calls showFirstTimeGameHint.
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                RecallItView(R.layout.game_recallit),
                RecallItPresenter(),
                R.string.game_recallit_title,
                GameType.CHECK_IT,
                R.string.game_help_check_it,
                FirstTimeHint(true, HintManager.Types.SHOW_RECALL_IT_GAME_FIRST_TIME_HINT)
            )
        )
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                TypeItView(R.layout.game_typeit),
                TypeItPresenter(),
                R.string.game_typeit_title,
                GameType.TYPE_IT,
                R.string.game_help_type_it
            )
        )
    }

    /**
     * The order matters: the layout must be set before assignControls looks up views, and the view
     * model must exist before attachObservers subscribes to its signals. Observers are attached
     * before initializeDatabase, so they are in place when the game starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getActivityLayoutId())
        _viewModel = getViewModel()
        assignControls()
        assignListeners()
        adjustControls()
        attachObservers()
        initializeDatabase()
    }

    fun getViewModel(): LearnViewModel {
        return viewModelsProvider.learnViewModel
    }

    fun getActivityLayoutId(): Int {
        return R.layout.game_view_pager
    }

    fun initToolbar() {
        this.initToolbar(R.string.game_reviewit_title)
    }

    /**
     * initToolbar runs before main_toolbar is looked up; the title starts as the ReviewIt title
     * and selectGame replaces it with the selected game's title.
     */
    fun assignControls() {
        initToolbar()

        this.frameLayout = findViewById(R.id.game_pager)
        this.main_toolbar = findViewById(R.id.main_toolbar)

        this.gameProgress = findViewById(R.id.game_progress)
        this.gameProgressText = findViewById(R.id.game_progress_text)
    }

    fun assignListeners() {
        // The callback is enabled from the start and bound to this activity's lifecycle, so a back
        // press finishes with RESULT_OK rather than popping the fragments that switchCurrent adds
        // to the back stack.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackButtonPressed()
            }
        })
    }

    fun adjustControls() {
        ActivityHelper.adjustScreenOnWhileLearning(this)
    }

    /**
     * Each game-specific signal carries a GameType and goes to the presenter of the matching mode;
     * a type with no mode matches nothing and the safe calls drop it.
     */
    fun attachObservers() {
        subscribe(_viewModel.updateWordSignal) { onWordUpdated() }
        subscribe(_viewModel.closeSignal) { onClose() }
        subscribe(_viewModel.setGameActive) { gameType ->
            _gameInfos.find { it.gameType == gameType }?.presenter?.setActive()
        }
        subscribe(_viewModel.setGameInActive) { gameType ->
            _gameInfos.find { it.gameType == gameType }?.presenter?.setInactive()
        }
        subscribe(_viewModel.allWordsLearnedSignal) { gameType ->
            _gameInfos.find { it.gameType == gameType }?.presenter?.sayThatAllWordsLearned()
        }
        subscribe(_viewModel.showPurchaseDialog) { isActed ->
            if (isActed) {
                showPurchaseDialog()
            }
        }
        subscribe(_viewModel.askForLearningNewWordsSet) { actionState ->
            actionState.runIfActed {
                askForLearningNewWordSet()
            }
        }
    }

    fun getHideWordMenuItem(): MenuItem? {
        return this.main_toolbar.menu.findItem(R.id.game_hide_word_menu_item)
    }
    /**
     * The positive button continues and the negative button stops through the view model; any
     * other click id that reaches the listener changes nothing.
     */
    private fun askForLearningNewWordSet(){
        val message = this.localizer.getString(R.string.dialog_message_continue_learning_next_word_set)

        SyladexCustomLayoutDialog.Builder(this)
            .restrictWidth(getResourceValue(R.dimen.popupInfoDialogSize).float)
            .layout(R.layout.dialog_next_round)
            .setResultListener { dialog, clickedButtonId ->
                if (clickedButtonId == R.id.btPositive)
                    _viewModel.onContinueLearningPressed()
                else if (clickedButtonId == R.id.btNegative) {
                    _viewModel.onCancelLearningPressed()
                }
            }
            .addClickableView(R.id.btPositive)
            .addClickableView(R.id.btNegative)
            .setImageResourceForView(R.id.imageview_picture, R.drawable.continue_words_learning)
            .setTextForView(R.id.btPositive, this.localizer.getString(R.string.dialog_button_learn))
            .setTextForView(R.id.btNegative, this.localizer.getString(R.string.dialog_button_stop))
            .setTextForView(R.id.textview_message, message)
            .build().show()
    }

    /**
     * Without a language pair the activity logs and finishes before any presenter is set up.
     * Otherwise every mode, not only the current one, gets the activity, the current category with
     * the game options, and the game and spaced repetition settings. startGame is posted to the
     * frame layout's queue, so it runs after this method has returned.
     */
    override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()

        _viewModel.onCreate()
        val languagePair = _viewModel.getCurrentLanguagePair()
        if (languagePair == null) {
            log.error(
                "GameActivity::onAfterDatabaseCreation, currentCategetCurrentLanguagePair == null",
                Exception("GameActivity::onAfterDatabaseCreation, currentCategetCurrentLanguagePair == null")
            )
            finish()
            return
        }

        this.languagePair = languagePair

        try {
            val gameOption = getEntireDataseBase()!!.getGameOption()
            _gameInfos.forEach { mode ->
                mode.view.setActivity(this)
                mode.presenter.setCurrentBase(_viewModel.getCurrentCategory(), gameOption)
                mode.presenter.setGameSettings(_viewModel.getGameSettings())
                mode.presenter.setSpacedRepetitionSettings(_viewModel.getSpacedRepetitionSettings())
            }
            frameLayout.post {
                _viewModel.startGame()
            }
        } catch (ex: Exception) {
            logException("GameActivityNew", ex)
            finish()
        }

        // This is the framework action bar; when it is null the safe call leaves the home-as-up
        // setting untouched.
        val actionBar = this.actionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Called from FontSizeWindow for each change; throws if no mode matches the current game type.
     */
    fun changeFontSize(language: Language, modifier: Int) {
        getCurrentMode()!!.presenter.updateFontSize(language, modifier)
    }

    /**
     * Averages each record's gameLearningProgress and scales it to a percentage: states of 0.5,
     * 1.0 and 0.0 sum to 1.5, and 1.5 / 3 * 100 gives 50. An empty list returns 0 instead of
     * dividing by zero, and toInt truncates, so 33.3 becomes 33.
     */
    private fun getGameLearningProgress(records: List<IRecord>): Int{
        return if(records.isNotEmpty()){
            val sum = records.fold(0.0) { acc, record ->
                acc + record.state.gameLearningProgress
            }
            (sum / records.size * 100f).toInt()
        }else 0
    }

    fun onBackButtonPressed() {
        finishNormal()
    }

    /**
     * Back, the home button and the view model's close signal all end here with RESULT_OK.
     */
    override fun finishNormal() {
        setResult(RESULT_OK)
        finish()
    }

    private fun onClose() {
        finishNormal()
    }

    private fun onWordUpdated() {
        getCurrentMode()!!.presenter.afterEditUpdateView()
    }

    /**
     * Shows the hint at most once per hint type, marking it displayed before the dialog opens. The
     * text is the mode's help text, the same one showHelpDialog uses. The game is paused right
     * after show and resumed when the dialog is dismissed.
     */
    private fun showFirstTimeGameHint() {
        getCurrentMode()!!.let {mode ->
            mode.firstTimeHint?.takeIf { !hintManager.isDisplayed(it.hintType) }?.let {firstTimeHint ->
                hintManager.setDisplayed(firstTimeHint.hintType, true)
                val gameHint = getCurrentMode()!!.helpDialogId

                OneButtonDialog.Builder(this@GameActivity)
                    .content(
                        this@GameActivity.localizer.getStringFromHtml(this@GameActivity, gameHint)
                    )
                    .restrictWidth(this@GameActivity.getResourceValue(R.dimen.popupInfoDialogSize).float)
                    .setListener(object : OneButtonDialog.Listener {
                        override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                            resume()
                        }
                    })
                    .build()
                    .show()
                pause()
            }
        }
    }

    fun startCountingUserStatistic() {
        startCountingUserStatistic(TIME_TYPE.LEARNING, _viewModel.getCurrentCategory().languagePair)
    }

    /**
     * The settings item is forced visible here; selectGame later hides it for games that have no
     * settings.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.game_menu, menu)
        this.mMenu = menu

        menu.findItem(R.id.game_settings_menu_item).isVisible = true

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs each time the menu is prepared, so tints and speech item visibility follow the current
     * TTS state and the auto-speak setting.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateAllMenuItems(menu)
        updateMenuItemVisibility(menu)
        updateTTSMenuItem(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    fun copyCurrentWordIntoClipboard() {
        val record = getCurrentMode()!!.presenter.currentRecord
        ActivityHelper.copyCurrentWordIntoClipboard(this, record, this.langDirection)
    }


    /**
     * The settings overflow item returns false so normal menu processing continues after
     * prepareSubMenu has refreshed the hide-word item; every other handled item returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.game_help_menu_item) {
            showHelpDialog()
            return true
        } else if (item.itemId == android.R.id.home) {
            onBackButtonPressed()
            return true
        } else if (item.itemId == R.id.action_settings_item) {
            prepareSubMenu()
            return false
        } else if (item.itemId == R.id.game_hide_word_menu_item) {
            switchHideWordMenu()
            return true
        } else if (item.itemId == R.id.game_auto_speak_menu_item) {
            switchAutoSpeakMenuItem()
            return true
        } else if (item.itemId == R.id.game_speech_rate_menu_item) {
            showSpeechRate()
            return true
        } else if (item.itemId == R.id.game_font_size_menu_item) {
            showFontSize()
            return true
        } else if (item.itemId == R.id.game_settings_menu_item) {
            showSettingsDialog()
            return true
        } else if (item.itemId == R.id.game_copy_current_word_menu_item) {
            copyCurrentWordIntoClipboard()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The mediator is given the current TTS language in GAMES mode before the dialog opens.
     */
    private fun showSpeechRate() {
        mainApplication.provider.presentation.mediatorsProvider.ttsSettingsMediator.checkTtsLanguages =
            TtsSettingsMediator.CheckInfo(listOf(Language.getById(this@GameActivity.ttsLanguage.id)), TtsSettingsMode.GAMES)

        TtsSettingsDialog().show(
            this@GameActivity.supportFragmentManager,
            TtsSettingsDialog::class.java.name
        )
    }

    // Looks for the menu item view inside the first ActionMenuView of the toolbar
    fun getPopupWindowMenuItemView(type: PopupWindowType):View?{
        // Searches only the first ActionMenuView child: if it holds no view with the item's id the
        // method returns null without looking at later children, and a toolbar without an
        // ActionMenuView also gives null.
        val toolbar = this.main_toolbar
        (0 until toolbar.childCount).forEach { childIndex ->
            val child = toolbar.getChildAt(childIndex)
            if (child is ActionMenuView) {
                (0 until child.childCount).forEach { itemIndex ->
                    val itemView = child.getChildAt(itemIndex)
                    if (itemView.id == type.id) {
                        return itemView
                    }
                }
                return null
            }
        }
        return null
    }

    /**
     * Does nothing when the anchor view or the language pair is missing; the window is anchored to
     * the toolbar and the item view and reports each change for one language.
     */
    private fun showFontSize() {
        getPopupWindowMenuItemView(PopupWindowType.FONT_SIZE)?.let { view ->
            getViewModel().getCurrentLanguagePair()?.let { languagePair ->
                val learningLanguage = Language.getById(languagePair.getFirstLanguage().id)
                val translationLanguage = Language.getById(languagePair.getSecondLanguage().id)

                FontSizeWindow.newInstance(
                    this,
                    learningLanguage,
                    translationLanguage,
                    object : FontSizeWindow.OnChangeListener {
                        override fun onChange(language: Language, modifier: Int) {
                            changeFontSize(language, modifier)
                        }
                    }
                ).show(
                    main_toolbar,
                    view
                )
            }
        }
    }

    private fun showPurchaseDialog(){
        this.purchaseDialogManager.start(this.supportFragmentManager)
    }

    override fun onPurchase() {
        _viewModel.onPurchaseForEnfOfGameSelected()
    }

    /**
     * The current game is paused while help is shown and resumed on dismiss; if there is no
     * current mode, the !! throws and the exception is only logged.
     */
    fun showHelpDialog() {
        try {
            val helpDialogId = getCurrentMode()!!.helpDialogId

            OneButtonDialog.Builder(this)
                .content(this.localizer.getStringFromHtml(this, helpDialogId))
                .restrictWidth(getResourceValue(R.dimen.popupInfoDialogSize).float)
                .setListener(object : OneButtonDialog.Listener {
                    override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                        resume()
                    }
                })
                .build()
                .show()
            pause()
        } catch (ex: Exception) {
            logException("showHelpDialog", ex)
        }
    }

    /**
     * The game is paused while the dialog edits the shared game settings. On an OK result with
     * settings, the current presenter reloads both settings from the view model and refreshes.
     * resume runs for every positive callback, whatever its result.
     */
    fun showSettingsDialog() {
        val gameSettings = _viewModel.getGameSettings()
        val gameType = getCurrentMode()!!.gameType
        val gameTypeMode = getGameTypeMode()
        val learningLanguage = getLearningLanguage()
        SyladexGameSettingsDialog.Builder(this, gameSettings, gameType, gameTypeMode, learningLanguage)
            .onResultPositive { dialogResult ->
                if (dialogResult != null && dialogResult.result == SyladexGameSettingsDialog.RESULT_ENUM.OK && dialogResult.settings != null) {
                    getCurrentMode()!!.presenter.setGameSettings(_viewModel.getGameSettings())
                    getCurrentMode()!!.presenter.setSpacedRepetitionSettings(_viewModel.getSpacedRepetitionSettings())
                    getCurrentMode()!!.presenter.updateAfterSettingsChanging()
                }
                resume()
            }
            .show()
        pause()
    }

    /**
     * Refreshes the hide-word item's visibility and tint just before the settings submenu opens.
     */
    fun prepareSubMenu() {
        visibleHideWordMenuItem(getHideWordMenuItem())
        updateHideWordMenuItem(getHideCurrentRecordIndex())
    }

    /**
     * Returns null when no mode matches the view model's current game type; most callers
     * dereference the result with !!.
     */
    fun getCurrentMode(): BaseGameMode? {
        return _gameInfos.find { it.gameType == _viewModel.getCurrentGameType() }
    }

    /**
     * True only when there is a current record and it is excluded from learning; the inner return
     * leaves the function directly, and no record gives false.
     */
    fun getHideCurrentRecordIndex() : Boolean {
        return getCurrentMode()!!.presenter.currentRecord?.let {
            return it.state.extraStatus == IState.ExtraStatus.EXCLUDED_FROM_LEARNING
        }?:false
    }

    /**
     * Writes the status on the record's state and saves it; with no current record nothing
     * happens.
     */
    fun setHideCurrentRecordIndex(value : Boolean) {
        getCurrentMode()!!.presenter.currentRecord?.let {record ->
            record.state.extraStatus = if (value)
                IState.ExtraStatus.EXCLUDED_FROM_LEARNING
            else
                IState.ExtraStatus.NORMAL
            record.state.save()
        }
    }

    fun visibleHideWordMenuItem(mi: MenuItem?) {
        val visible = isVisibleHideWordMenuItem()
        mi?.isVisible = visible
    }

    /**
     * Reads the flag, stores its inverse and tints the icon to the new value.
     */
    fun switchHideWordMenu() {
        val hide = !getHideCurrentRecordIndex()
        setHideCurrentRecordIndex(hide)
        updateHideWordMenuItem(hide)
    }

    fun updateHideWordMenuItem(value: Boolean) {
        getHideWordMenuItem()?.let {
            updateHideWordMenuItem(it, value)
        }
    }
    /**
     * The selected color marks an excluded word; otherwise the normal toolbar icon color is used.
     */
    fun updateHideWordMenuItem(mi: MenuItem?, value: Boolean) {
        mi?.let { menuItem ->
            tintMenuIcon(getThemeColor(if (value) R.attr.toolbarIconSelected else R.attr.toolbarIconColor), menuItem)
        }
    }

    /**
     * Both colors are resolved from toolbarIconColor, so the top-level and submenu items get the
     * same tint; ids missing from the menu are skipped.
     */
    fun updateAllMenuItems(menuInstance: Menu?) {
        menuInstance?.let { menu ->
            getThemeColor(R.attr.toolbarIconColor).let {primaryColorId ->
                getThemeColor(R.attr.toolbarIconColor).let {secondaryColorId ->
                    get_gameMenuSettingsItems().forEach {
                        menu.findItem(it)?.let { item -> tintMenuIcon(secondaryColorId, item) }
                    }
                    get_gameMenuSettingSubItems().forEach {
                        menu.findItem(it)?.let { item -> tintMenuIcon(primaryColorId, item) }
                    }
                }
            }
        }
    }

    fun updateMenuItemVisibility(menuInstance: Menu?) {
        menuInstance?.let { menu ->
            menu.findItem(R.id.game_speech_rate_menu_item)?.let { ttsMenuItem ->
                ttsMenuItem.isVisible = isVisibleTTSMenuItem()
            }
        }
    }
    /**
     * The auto-speak item is shown only when speech is usable, and is then tinted selected when
     * words are spoken automatically.
     */
    fun updateTTSMenuItem(menuInstance: Menu?) {
        menuInstance?.let { menu ->
            menu.findItem(R.id.game_auto_speak_menu_item)?.let { autoSpeakMenuItem ->
                autoSpeakMenuItem.isVisible = isVisibleTTSMenuItem()
                if (isVisibleTTSMenuItem()) {
                    val colorId = when(get_gameSettings().sayWordAutomatically){
                        true -> R.attr.toolbarIconSelected
                        false ->  R.attr.toolbarIconColor
                    }
                    tintMenuIcon(getThemeColor(colorId), autoSpeakMenuItem)
                }
            }
        }
    }

    /**
     * Flips the stored auto-speak setting and re-tints the item from mMenu.
     */
    fun switchAutoSpeakMenuItem() {
        get_gameSettings().sayWordAutomatically = !get_gameSettings().sayWordAutomatically
        updateTTSMenuItem(mMenu)
    }

    fun getGameTypeMode(): GameTypeMode {
        return GameTypeMode.GAME
    }

    /**
     * Goes by the shown fragment's type, not the view model's current type; throws when no
     * fragment is shown or no mode has that type.
     */
    fun resume() {
        currentFragment!!.let { fragment ->
            _gameInfos.find { it.gameType == fragment.type }!!.let { mode ->
                mode.view.resume()
            }
        }
    }

    fun pause() {
        currentFragment!!.let { fragment ->
            _gameInfos.find { it.gameType == fragment.type }!!.let { mode ->
                mode.view.pause()
            }
        }
    }

    /**
     * The new fragment replaces the container content and is added to the back stack.
     * executePendingTransactions commits it at once, so it is attached before selectGame goes on
     * to the hint and title. Failures are only logged.
     */
    private fun switchCurrent() {
        try {
            this@GameActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.game_pager, currentFragment!!)
                .addToBackStack(null)
                .commit()
            this@GameActivity.supportFragmentManager.executePendingTransactions()
        } catch (ex: Exception) {
            logException("GameActivity::switchCurrent", ex)
        }
    }

    /**
     * Menu visibility is updated only when the menu exists. Selecting the type already shown
     * leaves the fragment, hint and title untouched; a new type creates a fresh fragment.
     */
    override fun selectGame(type: GameType) {
        if (this::mMenu.isInitialized) {
            val settingsMI = this.menu.findItem(R.id.game_settings_menu_item)
            val hiddenWordMI = this.menu.findItem(R.id.game_hide_word_menu_item)

            settingsMI?.setVisible(SyladexGameSettingsDialog.hasGameSetting(type))
            hiddenWordMI?.setVisible(isVisibleHideWordMenuItem())
        }

        if (this.currentFragment?.type != type) {
            this.currentFragment = GameFragmentNew.newInstance(type)
            switchCurrent()

            if (_gameInfos.find { it.gameType == type }?.firstTimeHint?.showHintFirstTime == true) {
                showFirstTimeGameHint()
            }

            _gameInfos.find { it.gameType == type }?.view?.getTitle()?.let { title ->
                setTitle(title)
            }
        }
    }

    fun speakButton() : Boolean {
        return get_gameSettings().sayWordAutomatically
    }

    /**
     * The speech rate item's visibility depends on speaker readiness, so it is refreshed once the
     * engine reports.
     */
    override fun onSpeakerInited(manager: TtsManager, ready: Boolean) {
        super.onSpeakerInited(manager, ready)
        updateMenuItemVisibility(menu)
        getCurrentMode()?.presenter?.onSpeakInit(manager, ready)
    }

    /**
     * The toast appears only when the skipped speech came from a button press; the flag is cleared
     * in every case and the presenter is told of the skip.
     */
    override fun onSpeakSkipped(manager: TtsManager, utteranceId: String?) {
        if (speakByButtonPress) {
            SyladexToast.makeText(this@GameActivity,
                localizer.getString(R.string.tts_say_word_disabled),
                0,
                SeverityType.SUCCESS).show()
        }
        speakByButtonPress = false
        getCurrentMode()?.presenter?.onSpeakSkipped(manager, utteranceId)
    }

    /**
     * Needs a ready speaker, a supported TTS language and auto-speak turned on.
     */
    override fun shouldSpeak() : Boolean {
        return isVisibleTTSMenuItem() && speakButton()
    }

    override val isEnableMemoryChecker: Boolean get() {
        return false
    }
    override fun onAskForChangeGame() {
        this._viewModel.onChangeGame()
    }

    override fun onSpeakDone(manager: TtsManager, utteranceId : String?) {
        super.onSpeakDone(manager, utteranceId)
        getCurrentMode()?.presenter?.onSpeakDone(manager, utteranceId)
    }

    /**
     * Marking the press first lets onSpeakSkipped tell the user why nothing was spoken.
     */
    override fun onSpeakByButton(word: IWord) {
        speakByButtonPress = true
        speak(word)
    }

    /**
     * The hint is anchored to the speech rate item's view and is attempted only when that item is
     * visible, its view exists and the hint has not been displayed.
     */
    override fun showTtsVoiceHint() {
        val menu = this.menu
        menu?.let { itMenu ->
            itMenu.findItem(R.id.game_speech_rate_menu_item)?.let { speechRateMenuItem ->
                if (speechRateMenuItem.isVisible) {
                    findViewById<View>(R.id.game_speech_rate_menu_item)?.let { settingsMenuItemView ->
                        if (!hintManager.isDisplayed(HintManager.Types.SHOW_TTS_VOICES_HINT)) {
                            hintManager.checkHint(
                                HintManager.Types.SHOW_TTS_VOICES_HINT,
                                this,
                                settingsMenuItemView
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * With muteBasedOnSettings false the word is always spoken; with true it is spoken only when
     * auto-speak is on, otherwise the presenter is told it was muted.
     */
    override fun onSpeak(word: IWord, muteBasedOnSettings: Boolean) {
        speakByButtonPress = false
        if (!muteBasedOnSettings || get_gameSettings().sayWordAutomatically) {
            speak(word)
        } else {
            getCurrentMode()?.presenter?.onSpeakMuted()
        }
    }

    /**
     * Speaks only when the current engine supports the resolved language, passing the premium
     * state; otherwise the presenter is told the word's own language is unsupported.
     */
    fun speak(word: IWord) {
        var language = Language.getById(word.language.id)
        if (language.isUndefined()) {
            // Fall back to the language resolved by the record's language pair
            val parent = word.parent
            // The cast requires the word's parent to be an IRecord; any other parent throws
            // ClassCastException.
            language = Language.getById((parent as IRecord).languagePair.getPartner(language).id)
        }
        val engine = ttsManager.currentSettings
        if (engine != null && engine.isLanguageSupported(language)) {
            ttsManager.speakWordWithSample(word, language, ttsSettingsMode, billingService.isPremium())
            return
        }
        getCurrentMode()?.presenter?.onSpeakLanguageNotSupported(ttsManager, word.language)
    }

    override fun onEditCard() {
        showWordEditDialog()
    }

    fun showWordEditDialog() {
        WordEditDialog.newInstance().show(this.supportFragmentManager, "WordEditDialog")
    }

    override fun onExit(data: Bundle?) {
        finish()
    }

    /**
     * Submenu item ids that updateAllMenuItems tints with the first color.
     */
    private val _gameMenuSettingSubItems = listOf<Int>(R.id.game_settings_menu_item, R.id.game_help_menu_item, R.id.game_copy_current_word_menu_item, R.id.game_auto_speak_menu_item)
    fun get_gameMenuSettingSubItems(): List<Int> {
        return this._gameMenuSettingSubItems
    }

    /**
     * Top-level toolbar item ids that updateAllMenuItems tints with the second color.
     */
    private val _gameMenuSettingsItems = listOf<Int>(R.id.game_font_size_menu_item, R.id.game_speech_rate_menu_item, R.id.action_settings_item)
    fun get_gameMenuSettingsItems(): List<Int> {
        return this._gameMenuSettingsItems
    }

    fun getSpeakByButtonPress(): Boolean {
        return speakByButtonPress
    }

    fun setSpeakByButtonPress(speakByButtonPress: Boolean) {
        this.speakByButtonPress = speakByButtonPress
    }

    /**
     * The hide-word item is hidden only in PAIR_IT.
     */
    fun isVisibleHideWordMenuItem(): Boolean {
        return _viewModel.getCurrentGameType() != GameType.PAIR_IT
    }
    fun isVisibleTTSMenuItem(): Boolean {
        // With no current TTS settings the language counts as unsupported, so the item stays
        // hidden.
        val isLanguageSupported = this.ttsManager.currentSettings?.isLanguageSupported(ttsLanguage) ?: false
        return this.ttsManager.isSpeakerReady() && isLanguageSupported
    }

    fun get_gameSettings(): GameSettings {
        return this.dependencies.infrastructure.configurations.settings.gameSettings
    }

    /**
     * Every presenter, not only the current one, is registered as listening to this activity and
     * started; onStop undoes both in reverse.
     */
    override fun onStart() {
        super.onStart()

        _gameInfos.forEach { mode ->

            mode.presenter.addListener(this)
            mode.presenter.onStart()
        }

    }

    override fun onStop() {
        super.onStop()
        _gameInfos.forEach { mode ->
            mode.presenter.onStop()
            mode.presenter.clearListeners()
        }
    }

    /**
     * Views are deactivated, the view model is released and Glide's requests bound to this
     * activity are ended.
     */
    override fun onDestroy() {
        super.onDestroy()
        _gameInfos.forEach { mode ->
            mode.view.deactivate()
        }

        _viewModel.onDestroy()

        Glide.with(this).onDestroy()
    }

    /**
     * Learning time is counted only while the screen is in the foreground, from onResume to
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        startCountingUserStatistic()
    }

    override fun onPause() {
        super.onPause()
        stopCountingUserStatistic()
    }

    /**
     * The bar shows the current game's average progress over its presenter's records, for example
     * 50 for states 0.5, 1.0 and 0.0; with no matching mode the list is empty and the bar shows 0.
     * A non-null record is passed to the view model.
     */
    override fun onBeforeShow(record: IRecord?, bundle : Bundle?) {
        val currentGameType = _viewModel.getCurrentGameType()
        val records = _gameInfos.find {it.gameType == currentGameType }?.presenter?.currentRecords ?: listOf()

        val progress = getGameLearningProgress(records)
        gameProgress.progress = progress
        gameProgressText.text = localizer.getString(R.string.game_main_progress, progress)

        record?.let {
            _viewModel.setRecord(it)
        }
    }
    override fun onAfterShow(record: IRecord?, bundle : Bundle?) {

    }

}

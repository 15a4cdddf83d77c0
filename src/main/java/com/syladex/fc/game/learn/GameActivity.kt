/*
 * Runs the learning-games screen. The initializer builds five game modes, and each pairs a view
 * with a presenter. Whenever the screen has to act on one game, it finds the mode whose GameType
 * equals the view model's current game type. onCreate wires the controls, the back handling and
 * the view-model subscriptions, then calls initializeDatabase. onAfterDatabaseCreation gives every
 * presenter its category, game options and settings, then posts startGame. Any dialog opened over
 * a game pauses that game's view and resumes it when dismissed. The toolbar items' visibility and
 * tint follow TTS availability, the auto-say setting and whether the current record is excluded
 * from learning.
 */
package com.syladex.fc.game.learn

import U2.b_2
import app.util2.Logger as h_2
import P2.c_2

import S2.b_2 as TtsSettingsMode

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.v_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.t_2

import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator
import com.syladex.fc.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.dialogs.gamesettings.SyladexGameSettingsDialog
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.editing_dialog.WordEditDialog
import com.syladex.fc.game.learn.interfaces.IGameActivity
import com.syladex.fc.game.learn.interfaces.IGamePresenterResultListener
import com.syladex.fc.game.learn.presenter.GuessItPresenter
import com.syladex.fc.game.learn.presenter.PairItPresenter
import com.syladex.fc.game.learn.presenter.RecallItPresenter
import com.syladex.fc.game.learn.presenter.ReviewItPresenter
import com.syladex.fc.game.learn.presenter.TypeItPresenter
import com.syladex.fc.game.learn.view.GuessItView
import com.syladex.fc.game.learn.view.PairItView
import com.syladex.fc.game.learn.view.RecallItView
import com.syladex.fc.game.learn.view.ReviewItView
import com.syladex.fc.game.learn.view.TypeItView
import com.syladex.fc.game.learn.viewmodels.LearnViewModel
import com.syladex.fc.game.learn.window.FontSizeWindow
import com.syladex.fc.game.simple_mode.BaseGameMode
import com.syladex.fc.game.simple_mode.FirstTimeHint
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.main.AbstractThemeActivityAppCompat
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.containers.StateDisposableContainer
import com.syladex.fc.mvp.states.ViewState
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

import kotlin.NoWhenBranchMatchedException

import q3.q_2

import z2.p_2

/**
 * Serves two roles: it is the result listener that each presenter gets in onStart, and it is the
 * IGameActivity those presenters call back into for speaking, editing and exiting.
 */
class GameActivity : AbstractThemeActivityAppCompat(), IGamePresenterResultListener,
    IGameActivity {

    /**
     * Holds the fragment of the game on screen, or null before the first selectGame. selectGame
     * compares its type to skip rebuilding. pause and resume dereference it with !!, so they may
     * only run after a game has been selected.
     */
    private var currentFragment: GameFragmentNew?=null
    lateinit var  main_toolbar: Toolbar
    lateinit var frameLayout: FrameLayout

    /**
     * Assigned in onCreate before attachObservers. Every observer, lookup and settings read goes
     * through it, so any use before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var _viewModel: LearnViewModel
    /**
     * Holds the subscriptions made in attachObservers for the activity's whole life. Only
     * onDestroy clears it.
     */
    val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
    /**
     * Holds the ViewState subscriptions made through subscribe(). clearDisposable empties it at
     * the start of onCreate and again in onDestroy.
     */
    protected val _stateDisposable: StateDisposableContainer = StateDisposableContainer.factory.create()
    /**
     * Set in onCreateOptionsMenu. selectGame checks isInitialized because a game can be selected
     * before the menu is inflated. switchAutoSpeakMenuItem uses it directly, and it is only
     * reached from a menu click.
     */
    lateinit var mMenu: Menu

    private lateinit var gameProgress: ProgressBar
    private lateinit var gameProgressText: TextView

    /**
     * The add order fixes each mode's number: size + 1 at the time of each add gives ReviewIt 1,
     * PairIt 2, GuessIt 3, RecallIt 4 and TypeIt 5. Lookups use firstOrNull on gameType, so if a
     * type were listed twice, only its first mode would ever be used.
     */
    val _gameInfos: MutableList<BaseGameMode> = arrayListOf()

    /**
     * Menu ids re-tinted with toolbarIconColor by the second loop of updateAllMenuItems.
     */
    val _gameMenuSettingSubItems: List<Int> = q_2.m(
        R.id.game_settings_menu_item,
        R.id.game_help_menu_item,
        R.id.game_copy_current_word_menu_item,
        R.id.game_auto_speak_menu_item
    )

    /**
     * Menu ids re-tinted by the first loop of updateAllMenuItems.
     */
    val _gameMenuSettingsItems: List<Int> = q_2.m(
        R.id.game_font_size_menu_item,
        R.id.game_speech_rate_menu_item,
        R.id.action_settings_item
    )

    /**
     * onSpeakByButton sets it true and onSpeak sets it false. onSpeakSkipped reads it to decide on
     * the "disabled" toast, then resets it.
     */
    protected open var speakByButtonPress = false

    /**
     * Runs at construction, before onCreate, so views and presenters exist before there is any
     * database or activity context for them. onAfterDatabaseCreation later gives each view the
     * activity. Only the RecallIt mode carries a FirstTimeHint.
     */
    init {
        _gameInfos.add(BaseGameMode(_gameInfos.size + 1, ReviewItView(R.layout.game_reviewit),
            ReviewItPresenter(), R.string.game_reviewit_title,
            GameType.LEARN_IT, R.string.game_help_learn_it)
        )
        _gameInfos.add(
            BaseGameMode(_gameInfos.size + 1, PairItView(R.layout.game_pairit),
                PairItPresenter(), R.string.game_pairit_title,
                GameType.PAIR_IT, R.string.game_help_pair_it)
        )
        _gameInfos.add(
            BaseGameMode(_gameInfos.size + 1, GuessItView(R.layout.game_guessit),
                GuessItPresenter(), R.string.game_guessit_title,
                GameType.SELECT_IT, R.string.game_help_select_it)
        )
        _gameInfos.add(
            BaseGameMode(_gameInfos.size + 1, RecallItView(R.layout.game_recallit),
                RecallItPresenter(), R.string.game_recallit_title,
                GameType.CHECK_IT, R.string.game_help_check_it,
                FirstTimeHint(true, HintManager.Types.SHOW_RECALL_IT_GAME_FIRST_TIME_HINT)
            ),
        )
        _gameInfos.add(
            BaseGameMode(_gameInfos.size + 1, TypeItView(R.layout.game_typeit),
                TypeItPresenter(), R.string.game_typeit_title,
                GameType.TYPE_IT, R.string.game_help_type_it)
            )
    }

    /**
     * The order matters. The layout is set before assignControls so its findViewById calls can
     * succeed. Stale state subscriptions are dropped before attachObservers adds new ones.
     * _viewModel is assigned before any observer reads it. initializeDatabase runs last, once
     * every listener is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityLayoutId)
        clearDisposable()
        _viewModel = viewModel
        assignControls()
        assignListeners()
        adjustControls()
        attachObservers()
        initializeDatabase()
    }

    fun adjustControls() {
        ActivityHelper.adjustScreenOnWhileLearning(this)
    }

    fun assignControls() {
        initToolbar()
        frameLayout = findViewById(R.id.game_pager)
        main_toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        gameProgress = findViewById(R.id.game_progress)
        gameProgressText = findViewById(R.id.game_progress_text)
    }


    val activityLayoutId: Int
        get() = R.layout.game_view_pager

    val gameTypeMode: GameTypeMode
        get() = GameTypeMode.GAME

    /**
     * The anonymous callback is registered with this activity as owner. Its handleOnBackPressed
     * routes every system back press to onBackButtonPressed, which finishes the activity with
     * RESULT_OK.
     */
    fun assignListeners() {
        onBackPressedDispatcher.h(this, object : v_2(true) {
            override fun handleOnBackPressed() {
                onBackButtonPressed()
            }
        })
    }

    private fun onClose() {
        finishNormal()
    }

    /**
     * Uses !! on the current mode, so it throws if the view model's current game type matches no
     * mode.
     */
    private fun onWordUpdated() {
        getCurrentMode()!!.presenter.afterEditUpdateView()
    }

    /**
     * Sets RESULT_OK before finishing. The close signal, the system back press and the toolbar
     * home button all end here.
     */
    override fun finishNormal() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * The three game-type signals each find the mode whose gameType equals the emitted value and
     * call its presenter. A type with no matching mode is ignored through the safe calls. The
     * purchase signal acts only on true. The new-word-set prompt goes through subscribe, so it
     * lands in _stateDisposable rather than _disposables.
     */
    fun attachObservers() {
        _disposables.add(_viewModel.updateWordSignal.subscribe({
            onWordUpdated()
        }, t_2.a(this)))
        _disposables.add(_viewModel.closeSignal.subscribe({
            onClose()
        }, t_2.a(this)))
        _disposables.add(_viewModel.setGameActive.subscribe({
            val mode = _gameInfos.firstOrNull { gameMode->
                gameMode.gameType==it
            }
            mode?.presenter?.setActive()
        }, t_2.a(this)))
        _disposables.add(_viewModel.setGameInActive.subscribe({
            val mode =  _gameInfos.firstOrNull { gameMode->
                gameMode.gameType==it
            }

            mode?.presenter?.setInactive()
        }, t_2.a(this)))
        _disposables.add(_viewModel.allWordsLearnedSignal.subscribe({
            val mode =  _gameInfos.firstOrNull { gameMode->
                gameMode.gameType==it
            }
            mode?.presenter?.sayThatAllWordsLearned()
        }, t_2.a(this)))
        _disposables.add(_viewModel.showPurchaseDialog.subscribe({
            if (it){
                showPurchaseDialog()
            }
        }, t_2.a(this)))
        subscribe(_viewModel.askForLearningNewWordsSet) { state ->
            state.runIfActed {
                askForLearningNewWordSet()
            }
        }
    }

    /**
     * The positive button continues learning and the negative button cancels it. Any other result
     * code does nothing. message!! throws if the localizer returns null for the prompt string.
     */
    private fun askForLearningNewWordSet(){
        val message = localizer.d(R.string.dialog_message_continue_learning_next_word_set)
        SyladexCustomLayoutDialog.Builder(this)
            .restrictWidth(b_2.R(this, R.dimen.popupInfoDialogSize).float)
            .layout(R.layout.dialog_next_round)
            .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                override fun onClick(dialog: Dialog, resultCode: Int) {
                    if (resultCode == R.id.btPositive){
                        _viewModel.onContinueLearningPressed()
                    }else{
                        if (resultCode == R.id.btNegative){
                            _viewModel.onCancelLearningPressed()
                        }
                    }
                }
            })
            .addClickableView(R.id.btPositive)
            .addClickableView(R.id.btNegative)
            .setImageResourceForView(R.id.imageview_picture, R.drawable.continue_words_learning)
            .setTextForView(R.id.btPositive, localizer.d(R.string.dialog_button_learn))
            .setTextForView(R.id.btNegative, localizer.d(R.string.dialog_button_stop))
            .setTextForView(R.id.textview_message, message!!)
            .build()
            .show()
    }

    override fun onAfterShow(record: IRecord?, args: Bundle?) {
    }

    /**
     * Before a record is shown, recomputes the progress bar from the records of the mode matching
     * the view model's game type. An empty list is used when there is no such mode or its records
     * are null, which gives 0%. A non-null record is then passed to the view model.
     */
    override fun onBeforeShow(record: IRecord?, args: Bundle?) {
        val mode =  _gameInfos.firstOrNull { gameMode->
            gameMode.gameType==_viewModel.currentGameType
        }
        val records: List<IRecord> = mode?.presenter?.currentRecords?: q_2.j()
        val progress: Int = getGameLearningProgress(records)
        gameProgress.progress = progress
        gameProgressText.text = getLocalizer().e(R.string.game_main_progress, progress)
        record?.let { _viewModel.setRecord(it) }
    }

    // average learning progress of the records, in percent
    private fun getGameLearningProgress(records: List<IRecord>): Int {
        if (records.isNotEmpty()) {
            var sum = 0.0
            for (record in records) {
                sum += record.state.gameLearningProgress.toDouble()
            }
            return (sum / records.size * 100.0f).toInt()
        }
        return 0
    }

    override fun onEditCard() {
        showWordEditDialog()
    }

    override fun onExit(args: Bundle?) {
        finish()
    }

    override fun getSpeakable(): ISpeakable {
        return this
    }

    /**
     * Menu updates happen only once the menu is inflated. The settings item is shown only for
     * types that hasGameSetting accepts. Hide-word visibility reads the view model's current game
     * type, not the type parameter. A new fragment is built only when the type differs, so
     * re-selecting the game on screen keeps its fragment. The hint check and the title use the
     * mode matching the requested type.
     */
    override fun selectGame(type: GameType) {
        if (::mMenu.isInitialized){
            val settingsItem = menu!!.findItem(R.id.game_settings_menu_item)
            val hideWordItem = menu!!.findItem(R.id.game_hide_word_menu_item)

            settingsItem?.isVisible = SyladexGameSettingsDialog.hasGameSetting(type)
            hideWordItem?.isVisible = isVisibleHideWordMenuItem
        }

        if (currentFragment?.type != type){
            currentFragment = GameFragmentNew.newInstance(type)

            switchCurrent()

            val gameMode = _gameInfos.firstOrNull{
                it.gameType==type
            }

            if(gameMode?.firstTimeHint?.showHintFirstTime==true){
                showFirstTimeGameHint()
            }
            gameMode?.view?.title?.let { setTitle(it) }
        }
    }

    fun onBackButtonPressed(){
        finishNormal()
    }

    private fun showPurchaseDialog() {
        getPurchaseDialogHelper().start(supportFragmentManager)
    }


    /**
     * Uses the mode for the view model's current game type. It marks the hint as displayed before
     * showing the dialog, so the hint appears at most once. The view is paused after the dialog is
     * shown, and onDismiss resumes it.
     */
    private fun showFirstTimeGameHint() {
        val mode = getCurrentMode()!!
        val firstTimeHint = mode.firstTimeHint
        if (firstTimeHint != null && !HintManager.getInstance().isDisplayed(firstTimeHint.hintType)){
            HintManager.getInstance().setDisplayed(firstTimeHint.hintType, true)
            val builder = OneButtonDialog.Builder(this)
            val gameType = getCurrentMode()!!.helpDialogId
            builder.content(localizer.n(this, gameType))
                .restrictWidth(b_2.R(this, R.dimen.popupInfoDialogSize).float)
                .setListener(object : OneButtonDialog.Listener {
                    override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                        resume()
                    }
                }).build().show()
            pause()
        }
    }

    override fun onPurchase() {
        _viewModel.onPurchaseForEnfOfGameSelected()
    }

    override fun onAskForChangeGame() {
        _viewModel.onChangeGame()
    }

    /**
     * The view model's onCreate runs first, so the language pair, category and settings read below
     * are available. Each presenter gets the same category, game options and settings. startGame
     * is posted to frameLayout's queue, so it runs after this call returns. Any exception in the
     * setup is logged and finishes the activity, but the display-home line still runs.
     */
    override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()
        _viewModel.onCreate()
        languagePair = _viewModel.currentLanguagePair

        try {
            val gameOption = getDatabase().entireDataBase!!.gameOption
            _gameInfos.forEach {
                it.view.setActivity(this)
                it.presenter.setCurrentBase(_viewModel.currentCategory, gameOption)
                it.presenter.setGameSettings(_viewModel.gameSettings)
                it.presenter.setSpacedRepetitionSettings(_viewModel.spacedRepetitionSettings)
            }
            frameLayout.post {
                _viewModel.startGame()
            }
        } catch (e: Exception) {
            h_2.error("GameActivityNew", e)
            finish()
        }
        // sets a back button (arrow like type) in the action bar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Pauses the current game right after showing the dialog. On a positive callback, the
     * presenter is refreshed only when the result is OK and carries settings. resume runs for
     * every positive callback, whatever the result.
     */
    fun showSettingsDialog() {
        val settings = _viewModel.gameSettings


        SyladexGameSettingsDialog.Builder(
            this, settings,
            getCurrentMode()!!.gameType, gameTypeMode,
            learningLanguage
        )
            .onResultPositive(doOnResultPositive = {result ->
                if (result!=null && result.result== SyladexGameSettingsDialog.RESULT_ENUM.OK && result.settings!=null){
                    getCurrentMode()!!.presenter.setGameSettings(_viewModel.gameSettings)
                    getCurrentMode()!!.presenter.setSpacedRepetitionSettings(_viewModel.spacedRepetitionSettings)
                    getCurrentMode()!!.presenter.updateAfterSettingsChanging()
                }

                resume()
            })
            .show()
        pause()
    }

    /**
     * Installs currentFragment in the game_pager container through a fragment transaction. Any
     * exception is logged and swallowed, and currentFragment keeps its new value.
     */
    private fun switchCurrent() {
        try {
            val transaction =supportFragmentManager.p()
            transaction.p(R.id.game_pager, currentFragment!!)
            transaction.g(null)
            transaction.h()
            supportFragmentManager.g0()
        } catch (e: Exception) {
            h_2.error("GameActivity::switchCurrent", e)
        }
    }

    val viewModel: LearnViewModel
        get() = viewModelsProvider.learnViewModel

    fun initToolbar() {
        initToolbar(R.string.game_reviewit_title)
    }

    /**
     * True only when the current mode has a current record and that record's extraStatus is
     * EXCLUDED_FROM_LEARNING.
     */
    val hideCurrentRecordIndex: Boolean
        get(){
            val currentRecord = getCurrentMode()!!.presenter.currentRecord
            return currentRecord!=null && currentRecord.state.extraStatus === IState.ExtraStatus.EXCLUDED_FROM_LEARNING
        }

    /**
     * Writes the status and saves the record's state at once. With no current record, nothing
     * happens.
     */
    fun setHideCurrentRecordIndex(hide: Boolean){
        val currentRecord = getCurrentMode()!!.presenter.currentRecord
        if (currentRecord!=null){
            val status = if (hide)
                IState.ExtraStatus.EXCLUDED_FROM_LEARNING
            else
                IState.ExtraStatus.NORMAL
            currentRecord.state.extraStatus = status
            currentRecord.state.save()
        }
    }

    /**
     * Hidden only while the view model's current game is PAIR_IT.
     */
    val isVisibleHideWordMenuItem: Boolean
        get() = _viewModel.currentGameType != GameType.PAIR_IT

    /**
     * The elvis makes the language check false when the ttsManager.z() chain yields null. The item
     * is visible only when both ttsManager checks pass.
     */
    val isVisibleTTSMenuItem: Boolean
        get(){
            val lang = ttsManager.z()?.h(ttsLanguage)?:false
            return ttsManager.E() && lang
        }

    /**
     * Speech is automatic only when the TTS item would be visible and the sayWordAutomatically
     * setting is on.
     */
    override fun shouldSpeak(): Boolean {
        return isVisibleTTSMenuItem && speakButton()
    }

    fun speakButton(): Boolean {
        return _gameSettings.sayWordAutomatically
    }

    fun showWordEditDialog() {
        WordEditDialog.newInstance().show(supportFragmentManager, "WordEditDialog")
    }

    /**
     * Forwards activity results to the edit dialog found by the tag "WordEditDialog". That tag
     * must stay equal to the one used in showWordEditDialog, or results stop reaching the dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val dialogFragment = supportFragmentManager.k0("WordEditDialog")
        if (dialogFragment != null) {
            (dialogFragment as WordEditDialog).onActivityResultCall(requestCode, resultCode, data)
        }
    }

    val menu: Menu?
        get() = main_toolbar.menu

    /**
     * Stores the menu for later visibility updates. The settings item is forced visible here, and
     * selectGame narrows it per game type.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.game_menu, menu)
        mMenu = menu
        menu.findItem(R.id.game_settings_menu_item).isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Puts the subscription in _stateDisposable, so clearDisposable can drop these subscriptions
     * apart from _disposables.
     */
    protected fun<T> subscribe(viewState: ViewState<T>, onUpdate: (value: T) -> Unit){
        _stateDisposable.add(viewState.subscribe({
            onUpdate(it)
        }, t_2.a(this)))
    }

    /**
     * The action_settings_item branch returns false after preparing its submenu, which lets
     * Android's normal menu processing go on. Every other handled id returns true. Unknown ids
     * fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.game_help_menu_item) {
            showHelpDialog()

            return true
        } else if (id == android.R.id.home) {
            onBackButtonPressed()
            return true
        } else if (id == R.id.action_settings_item) {
            prepareSubMenu()
            return false
        } else if (id == R.id.game_hide_word_menu_item) {
            switchHideWordMenu()
            return true
        } else if (id == R.id.game_auto_speak_menu_item) {
            switchAutoSpeakMenuItem()
            return true
        } else if (id == R.id.game_speech_rate_menu_item) {
            showSpeechRate()
            return true
        } else if (id == R.id.game_font_size_menu_item) {
            showFontSize()
            return true
        } else if (id == R.id.game_settings_menu_item) {
            showSettingsDialog()
            return true
        } else if (id == R.id.game_copy_current_word_menu_item) {
            copyCurrentWordIntoClipboard()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the TTS voices hint only when the speech-rate item is visible, its view exists in the
     * hierarchy and the hint has not been displayed before.
     */
    override fun showTtsVoiceHint() {
        val m = menu
        val mi = m?.findItem(R.id.game_speech_rate_menu_item)
        if (mi!=null && mi.isVisible){
            val hintManager = HintManager.getInstance()
            val view = findViewById<View>(R.id.game_speech_rate_menu_item)
            if (view!=null && !
                hintManager.isDisplayed(HintManager.Types.SHOW_TTS_VOICES_HINT)){
                hintManager.checkHint(
                    HintManager.Types.SHOW_TTS_VOICES_HINT, this,
                    view
                )
            }
        }
    }

    /**
     * Registers the TTS language with the TTS settings mediator in GAMES mode before showing the
     * settings dialog under its class name.
     */
    private fun showSpeechRate() {
        mainApplication.generalProvider.mediatorsProvider.ttsSettingsMediator.setCheckTtsLanguages(
            TtsSettingsMediator.CheckInfo(
                q_2.e(p_2.j(ttsLanguage.id)),
                TtsSettingsMode.GAMES
            )
        )
        TtsSettingsDialog().show(supportFragmentManager, TtsSettingsDialog::class.java.name)
    }

    /**
     * Each constant maps a popup kind to the menu item id whose toolbar view anchors the popup.
     */
    enum class PopupWindowType(val id: Int) {
        SPEECH_RATE(R.id.game_speech_rate_menu_item),
        FONT_SIZE(R.id.game_font_size_menu_item)
    }
    /**
     * Does nothing when the font-size item has no view in the toolbar. The window gets both
     * languages of the current pair, and each change goes to the current presenter through
     * changeFontSize.
     */
    private fun showFontSize() {
        val view = getPopupWindowMenuItemView(PopupWindowType.FONT_SIZE)
        if (view !== null) {
            val current = viewModel.currentLanguagePair
            val first = p_2.j(current.j1().id)
            val second = p_2.j(current.A0().id)
            val window = FontSizeWindow.newInstance(
                this,
                first,
                second,
                object : FontSizeWindow.OnChangeListener {
                    override fun onChange(language: p_2, modifier: Int) {
                        changeFontSize(language, modifier)
                    }
                })
            window.show(main_toolbar, view)
        }
    }

    /**
     * Searches only the first ActionMenuView among the toolbar's children: the break ends the
     * outer loop after it. Returns the child whose id matches the type's id, or null.
     */
    fun getPopupWindowMenuItemView(type: PopupWindowType): View?{
        val n = main_toolbar.childCount
        for (i in 0 until n) {
            val child = main_toolbar.getChildAt(i)
            if (child !is ActionMenuView)
                continue

            val actionMenuView: ActionMenuView = child
            val count = actionMenuView.childCount
            for (j in 0 until count) {
                val grandChild = actionMenuView.getChildAt(j)
                if (grandChild.id==type.id){
                    return grandChild
                }
            }
            break
        }
        return null
    }
    open fun copyCurrentWordIntoClipboard() {
        ActivityHelper.copyCurrentWordIntoClipboard(this, getCurrentMode()!!.presenter.currentRecord, langDirection)
    }


    /**
     * Flips the global sayWordAutomatically setting, then re-tints the auto-speak item through
     * mMenu.
     */
    open fun switchAutoSpeakMenuItem() {
        val settings = _gameSettings
        val oldValue = settings.sayWordAutomatically
        settings.sayWordAutomatically = !oldValue
        updateTTSMenuItem(menu = mMenu)
    }

    val _gameSettings: GameSettings
        get() = generalProvider.settingsProvider.gameSettings

    /**
     * Flips the current record's exclusion and tints the hide-word item with the new value.
     */
    fun switchHideWordMenu() {
        val oldValue = hideCurrentRecordIndex
        setHideCurrentRecordIndex(!oldValue)
        updateHideWordMenuItem(!oldValue)
    }

    /**
     * Before the settings submenu opens, refreshes the hide-word item's visibility and its tint
     * from the current record.
     */
    fun prepareSubMenu() {
        visibleHideWordMenuItem(hideWordMenuItem)

        updateHideWordMenuItem(hideCurrentRecordIndex)
    }

    /**
     * Learning-time statistics stop counting whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopCountingUserStatistic()
    }

    /**
     * Counting restarts on each resume, under LEARNING, for the current category's language pair.
     */
    override fun onResume() {
        super.onResume()
        startCountingUserStatistic()
    }

    open fun startCountingUserStatistic() {
        startCountingUserStatistic(TIME_TYPE.LEARNING, _viewModel.currentCategory.languagePair)
    }

    fun showHelpDialog() {
        try {
            val builder = OneButtonDialog.Builder(this)
            val gameType = getCurrentMode()!!.helpDialogId
            builder.content(localizer.n(this, gameType))
                .restrictWidth(b_2.R(this, R.dimen.popupInfoDialogSize).float)
                .setListener(object : OneButtonDialog.Listener {
                    override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                        resume()
                    }
                }).build().show()
            pause()
        } catch (e: Exception) {
            h_2.error("showHelpDialog", e)
        }
    }

    fun changeFontSize(language: p_2, modifier: Int) {
        getCurrentMode()!!.presenter.updateFontSize(language, modifier)
    }

    /**
     * Finds the mode by currentFragment's type, unlike getCurrentMode, which uses the view model's
     * type. Both !! throw if no fragment or no matching mode exists.
     */
    open fun pause() {
        val type = currentFragment!!.type
        _gameInfos.firstOrNull { it.gameType == type }!!.view.pause()
    }

    open fun resume() {
        val type = currentFragment!!.type
        _gameInfos.firstOrNull { it.gameType == type }!!.view.resume()
    }

    /**
     * When muteBasedOnSettings is set and auto-say is off, the presenter's onSpeakMuted is called
     * instead of speaking. The button-press flag is cleared either way.
     */
    override fun  onSpeak(word: IWord, muteBasedOnSettings: Boolean){
        speakByButtonPress = false
        if (muteBasedOnSettings && !_gameSettings.sayWordAutomatically){
            getCurrentMode()?.presenter?.onSpeakMuted()
        }else{
            speak(word)
        }
    }

    override fun onSpeakByButton(word: IWord){
        speakByButtonPress = true
        speak(word)
    }

    /**
     * The superclass handles the event first, then the current presenter, if any, is notified.
     */
    override fun onSpeakDone(speakableManager: c_2, utteranceId: String?) {
        super.onSpeakDone(speakableManager, utteranceId)
        getCurrentMode()?.presenter?.onSpeakDone(speakableManager, utteranceId)
    }

    /**
     * Speech-rate visibility is refreshed once the speaker reports readiness, because
     * isVisibleTTSMenuItem depends on it.
     */
    override fun onSpeakerInited(speakableManager: c_2, isReady: Boolean) {
        super.onSpeakerInited(speakableManager, isReady)
        updateMenuItemVisibility(menu)
        getCurrentMode()?.presenter?.onSpeakInit(speakableManager, isReady)
    }

    /**
     * In the lang.u() case, the language is taken from the parent record's language pair instead.
     * This casts word.parent to IRecord and throws if it is anything else. The word is spoken only
     * when ttsManager.z() is non-null and its h check accepts the language. Otherwise the
     * presenter is told the word's original language is unsupported.
     */
    open fun speak(word: IWord){
        var lang = p_2.j(word.language.id)
        if (lang.u()){
            lang = p_2.j((word.parent as IRecord).languagePair.L0(lang).id)
        }
        val availableLanguages = ttsManager.z()

        if (availableLanguages!=null && availableLanguages.h(lang)){
            ttsManager.R(word, lang, ttsSettingsMode)
        }else {
            getCurrentMode()?.presenter?.onSpeakLanguageNotSupported(ttsManager, word.language)
        }
    }

    override val ttsSettingsMode: TtsSettingsMode
        get() = TtsSettingsMode.GAMES
    /**
     * Each presenter gets this activity as listener before its onStart, so callbacks fired during
     * start reach the activity.
     */
    override fun onStart() {
        super.onStart()
        for (gameInfo in _gameInfos) {
            gameInfo.presenter.addListener(this)
            gameInfo.presenter.onStart()
        }
    }

    /**
     * Presenters stop before their listeners are cleared, so callbacks sent while stopping still
     * arrive.
     */
    override fun onStop() {
        super.onStop()
        for (gameInfo in _gameInfos) {
            gameInfo.presenter.onStop()
            gameInfo.presenter.clearListeners()
        }
    }


    override fun isEnableMemoryChecker(): Boolean {
        return false
    }

    /**
     * The "say word disabled" toast appears only when the skipped speech came from a button press.
     * The flag is then reset, and the presenter is notified.
     */
    override fun onSpeakSkipped(speakableManager: c_2, utteranceId: String?) {
        if (speakByButtonPress){
            val msg = localizer.d(R.string.tts_say_word_disabled)
            SyladexToast.makeText(this, msg, Toast.LENGTH_SHORT, SeverityType.SUCCESS).show()
        }
        speakByButtonPress = false
        getCurrentMode()?.presenter?.onSpeakSkipped(speakableManager, utteranceId)
    }
    /**
     * Null when the view model's current game type matches no mode. Many callers apply !! and
     * would throw in that case.
     */
    fun getCurrentMode(): BaseGameMode? {
        return _gameInfos.firstOrNull {
            it.gameType== _viewModel.currentGameType
        }
    }

    /**
     * Deactivates every view, tells the view model, and empties both subscription containers.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (gameInfo in _gameInfos) {
            gameInfo.view.deactivate()
        }
        _viewModel.onDestroy()
        clearDisposable()
        _disposables.clear()
        com.bumptech.glide.c_2.d(this).b()
        b_2.w0()
    }

    protected open fun clearDisposable() {
        _stateDisposable.clear()
    }

    /**
     * The order matters: updateAllMenuItems first resets every tint, including auto-speak.
     * updateTTSMenuItem then applies the selected tint when auto-say is on. Reversing them would
     * always show auto-speak unselected.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateAllMenuItems(menu)
        updateMenuItemVisibility(menu)
        updateTTSMenuItem(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    open fun visibleHideWordMenuItem(mi: MenuItem?){
        mi?.isVisible = isVisibleHideWordMenuItem
    }

    /**
     * Uses the selected icon color when newValue is true and the normal toolbar color otherwise. A
     * null item is ignored.
     */
    open fun updateHideWordMenuItem(mi: MenuItem?, newValue: Boolean) {
        if (mi != null) {
            val color: Int = if (newValue) {
                R.attr.toolbarIconSelected
            } else {
                R.attr.toolbarIconColor
            }
            b_2.v0(mi, b_2.l(this, color))
        }
    }

    open fun updateHideWordMenuItem(newValue: Boolean) {
        updateHideWordMenuItem(hideWordMenuItem, newValue)
    }

    /**
     * Null when the toolbar menu has no hide-word item.
     */
    open val hideWordMenuItem: MenuItem?
        get() = main_toolbar.menu.findItem(R.id.game_hide_word_menu_item)

    /**
     * Shows the auto-speak item only when TTS is available. While visible, it is tinted selected
     * if sayWordAutomatically is on and normal otherwise.
     */
    open fun updateTTSMenuItem(menu: Menu?) {
        if (menu != null) {
            val item = menu.findItem(R.id.game_auto_speak_menu_item)
            if (item != null) {
                item.isVisible = isVisibleTTSMenuItem
                if (isVisibleTTSMenuItem) {
                    val value = _gameSettings.sayWordAutomatically
                    var res = 0
                    res = if (value) {
                        R.attr.toolbarIconSelected
                    } else if (!value) {
                        R.attr.toolbarIconColor
                    } else {
                        throw NoWhenBranchMatchedException()
                    }
                    b_2.v0(item, b_2.l(this, res))
                }
            }
        }
    }

    /**
     * The speech-rate item follows the same TTS availability as the auto-speak item.
     */
    open fun updateMenuItemVisibility(menu: Menu?) {
        if (menu != null) {
            val item = menu.findItem(R.id.game_speech_rate_menu_item)
            if (item != null) {
                item.isVisible = isVisibleTTSMenuItem
            }
        }
    }

    /**
     * Tints every listed id with toolbarIconColor. Ids missing from the menu are skipped through
     * continue.
     */
    fun updateAllMenuItems(menu: Menu?) {
        if (menu != null) {
            val toolbarIconColor = b_2.l(this, R.attr.toolbarIconColor)
            val iconColor = b_2.l(this, R.attr.toolbarIconColor)
            for (id in _gameMenuSettingsItems) {
                val item = menu.findItem(id) ?: continue
                b_2.v0(item, iconColor)
            }
            for (id in _gameMenuSettingSubItems) {
                val item = menu.findItem(id)?:continue
                b_2.v0(item, toolbarIconColor)
            }
        }
    }

}

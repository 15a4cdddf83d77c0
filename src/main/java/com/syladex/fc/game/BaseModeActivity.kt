/*
 * Runs a learning-game screen that hosts one game mode at a time, chosen from _gameInfos by the
 * view model's current game type, and connects the toolbar menu, text-to-speech and dialogs to
 * that mode's presenter and view. onCreate inflates the layout, takes the view model and assigns
 * controls, finishing early if no mode matches the current type; it then adds listeners and
 * observers and starts database setup. onAfterDatabaseCreation configures the presenter and posts
 * the inflation of the mode's view followed by startGame. The activity registers itself as the
 * presenter's listener, so presenter callbacks drive the progress bar, status view and speech.
 * Dialogs pause the mode's view and resume it on dismissal, and view-model subscriptions live in
 * _disposables until onDestroy.
 */
package com.syladex.fc.game

import S2.b_2 as TtsSettingsMode
import P2.c_2 as TtsManager
import app.util2.Logger
import U2.b_2 as ViewUtils
import z2.p_2 as Language
import com.bumptech.glide.c_2 as Glide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.activity.v_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.t_2

import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.controls.bars.ProgressSeekBar
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator
import com.syladex.fc.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.dialogs.gamesettings.SyladexGameSettingsDialog
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.editing_dialog.WordEditDialog
import com.syladex.fc.game.learn.interfaces.IGameActivity
import com.syladex.fc.game.learn.interfaces.IGamePresenterResultListener
import com.syladex.fc.game.learn.window.FontSizeWindow
import com.syladex.fc.game.simple_mode.BaseGameMode
import com.syladex.fc.game.simple_mode.BaseModeViewModel
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.main.AbstractThemeActivityAppCompat
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IState

/**
 * Subclasses supply the view model, toolbar setup, game type mode and statistics start, and must
 * fill _gameInfos before onCreate reaches assignControls, or the activity finishes straight away.
 */
abstract class BaseModeActivity: AbstractThemeActivityAppCompat(), IGamePresenterResultListener, IGameActivity {

    /**
     * Each popup type carries the menu item id whose toolbar view anchors its window;
     * getPopupWindowMenuItemView matches child views against this id.
     */
    enum class PopupWindowType(val id: Int) {
        SPEECH_RATE(R.id.game_speech_rate_menu_item),
        FONT_SIZE(R.id.game_font_size_menu_item)
    }

    /**
     * Holds the subscriptions made in attachObservers; onDestroy clears them.
     */
    val _disposables = ClosableDisposables.factory.create()

    /**
     * Set to true by onSpeakByButton and to false by onSpeak; onSpeakSkipped reads it to decide on
     * the toast and then resets it.
     */
    protected var speakByButtonPress = false

    /**
     * Candidate modes; getCurrentMode returns the first one whose game type equals the view
     * model's current game type.
     */
    val _gameInfos: MutableList<BaseGameMode> = ArrayList()

    /**
     * Items tinted in updateAllMenuItems; the second list holds the settings sub-menu entries.
     */
    val _gameMenuSettingsItems = listOf(
        R.id.game_font_size_menu_item, R.id.game_speech_rate_menu_item, R.id.action_settings_item)
    val _gameMenuSettingSubItems = listOf(
        R.id.game_settings_menu_item, R.id.game_help_menu_item, R.id.game_copy_current_word_menu_item, R.id.game_auto_speak_menu_item
    )

    /**
     * Runs on each emission of the view model's update-word signal, so the current mode redraws
     * after a word edit.
     */
    private fun onWordUpdated() {
        getCurrentMode().getPresenter().afterEditUpdateView()
    }

    /**
     * Shows the help text at most once per hint type: the hint is marked displayed before the
     * dialog opens, and the mode's view is paused until dismissal. A mode with no first-time hint
     * shows nothing.
     */
    private fun showFirstTimeGameHint() {
        val firstTimeHint = getCurrentMode().getFirstTimeHint()
        firstTimeHint?.run {
            if (HintManager.getInstance().isDisplayed(this.getHintType()) == false) {
                HintManager.getInstance().setDisplayed(this.getHintType(), true)
                val str = getCurrentMode().getHelpDialogId()
                OneButtonDialog.Builder(this@BaseModeActivity)
                    .content(getLocalizer().n(this@BaseModeActivity,str))
                    .restrictWidth(ViewUtils.R(this@BaseModeActivity, R.dimen.popupInfoDialogSize).getFloat())
                    .setListener(object: OneButtonDialog.Listener {
                        override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                            resume()
                        }
                    })
                    .build().show()
                pause()
            }
        }
    }

    private fun showPurchaseDialog() {
        getPurchaseDialogHelper().start(getSupportFragmentManager())
    }

    /**
     * Called in onCreate, where the result is stored in _viewModel, and again in showFontSize.
     */
    abstract fun getViewModel(): BaseModeViewModel

    private val activityLayoutId: Int = R.layout.repeat_view_pager

    abstract fun initToolbar()

    lateinit var mMenu: Menu
    lateinit var frameLayout: FrameLayout

    lateinit var _viewModel: BaseModeViewModel

    lateinit var main_toolbar: Toolbar

    lateinit var sbCurrentWord: ProgressSeekBar

    lateinit var _learningStatusView: LearningStatusView

    fun adjustControls() {
        ActivityHelper.adjustScreenOnWhileLearning(this)
    }

    /**
     * initToolbar runs first; then, if the current game type is not among the modes' types, the
     * activity logs and finishes with RESULT_OK, and onCreate sees isFinishing and stops. For
     * example, with modes of type PAIR_IT only and any other current type, the screen closes.
     */
    open fun assignControls() {
        initToolbar()
        sbCurrentWord = this.findViewById(R.id.pb_current_word)
        this._learningStatusView = LearningStatusView(this,this.getLocalizer())
        frameLayout = this.findViewById(R.id.game_pager)
        main_toolbar = findViewById(R.id.main_toolbar)
        val supportedGameType = _gameInfos.map { gameInfo -> gameInfo.getGameType() }
        val currentGameType = _viewModel.getCurrentGameType()
        if (supportedGameType.contains(currentGameType) == false) {
            Logger.getInstance().debug("BaseModeActivity ${javaClass}, currentGameType = ${currentGameType}, supportedGameType = ${supportedGameType}")
            finishNormal()
            return
        }
        // The check above guarantees a match, so the non-null assertion in getCurrentMode cannot
        // fail here.
        getCurrentMode().getView().setActivity(this)
    }

    fun assignListeners() {
        // Back presses go to onBackButtonPressed, which subclasses may override; by default it
        // finishes with RESULT_OK.
        getOnBackPressedDispatcher().h(this, object: v_2(true) {
            override fun handleOnBackPressed() {
                onBackButtonPressed()
            }
        })
    }

    fun attachObservers() {
        // The close and purchase signals carry booleans, and only true triggers the action.
        _disposables.add(_viewModel.getUpdateWordSignal().subscribe(
            { onWordUpdated() }, t_2.a(this)))
        _disposables.add(_viewModel.getCloseSignal().subscribe(
            { if (it) finishNormal() }, t_2.a(this)))
        _disposables.add(_viewModel.getShowPurchaseDialog().subscribe(
            {if (it) showPurchaseDialog()}, t_2.a(this)))
    }

    fun changeFontSize(language: Language, modifier: Int) {
        getCurrentMode().getPresenter().updateFontSize(language, modifier)
    }

    fun copyCurrentWordIntoClipboard() {
        ActivityHelper.copyCurrentWordIntoClipboard(this, getCurrentMode().getPresenter().getCurrentRecord(), langDirection)
    }

    /**
     * Setting RESULT_OK before finish lets the caller tell a normal close from startGame's failure
     * path, which calls finish without it.
     */
    override fun finishNormal() {
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    open fun getActivityLayoutId(): Int {
        return activityLayoutId
    }

    /**
     * Throws when no mode matches the current game type; code after assignControls relies on the
     * check made there, while onDestroy searches with firstOrNull to avoid this.
     */
    fun getCurrentMode(): BaseGameMode {
        return _gameInfos.firstOrNull { it.getGameType() == _viewModel.getCurrentGameType() }!!
    }

    abstract fun getGameTypeMode(): GameTypeMode

    /**
     * True only when a current record exists and its state's extra status is
     * EXCLUDED_FROM_LEARNING; false when there is no record.
     */
    fun getHideCurrentRecordIndex(): Boolean {
        val presenter = getCurrentMode().getPresenter()
        val currentRecord = presenter.getCurrentRecord()
        if (currentRecord != null) {
            val state = currentRecord.getState()
            return state.getExtraStatus() == IState.ExtraStatus.EXCLUDED_FROM_LEARNING
        }
        return false
    }

    /**
     * Reads the toolbar's menu, not the mMenu captured in onCreateOptionsMenu.
     */
    fun getHideWordMenuItem(): MenuItem? {
        return main_toolbar.menu.findItem(R.id.game_hide_word_menu_item)
    }

    fun getMenu(): Menu? {
        return main_toolbar.menu
    }

    // Looks up the toolbar's action view of the menu item that anchors the given popup window
    fun getPopupWindowMenuItemView(popupWindowType: PopupWindowType): View? {
        // Scans the toolbar for its first ActionMenuView and searches that view's children for the
        // id; the result stays null when no child has it, and showFontSize then does nothing.
        var target: View? = null
        val childCount = main_toolbar.childCount
        for (i in 0 until childCount) {
            val childView = main_toolbar.getChildAt(i)
            if (childView is ActionMenuView) {
                for (k in 0 until childView.childCount) {
                    val innerView = childView.getChildAt(k)
                    if (innerView.id == popupWindowType.id) {
                        target = innerView
                        break
                    }
                }
                // The search stops after the first ActionMenuView whether or not a match was
                // found.
                break
            }
        }

        return target
    }

    /**
     * The activity acts as its own speakable source.
     */
    override fun getSpeakable(): ISpeakable? {
        return this
    }

    override fun getTtsSettingsMode(): TtsSettingsMode? {
            return TtsSettingsMode.GAMES
    }

    fun get_gameSettings(): GameSettings {
        return getGeneralProvider().getSettingsProvider().getGameSettings()
    }

    override fun isEnableMemoryChecker(): Boolean {
        return false
    }

    fun isVisibleHideWordMenuItem(): Boolean {
        return getCurrentMode().getGameType() != GameType.PAIR_IT
    }

    /**
     * The TTS items show only when both manager checks pass; a null from z() counts as
     * unsupported.
     */
    open fun isVisibleTTSMenuItem(): Boolean {
        val manager = ttsManager
        val isSupportedLanguage = manager.z()?.h(ttsLanguage) ?: false
        return manager
            .E() && isSupportedLanguage
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Looks the dialog up by the same tag that showWordEditDialog uses and forwards the result
        // to it, assuming the fragment under that tag is a WordEditDialog.
        val dialog = getSupportFragmentManager().k0("WordEditDialog")
        if (dialog != null) {
            (dialog as WordEditDialog).onActivityResultCall(requestCode, resultCode, data)
        }
    }

    override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()
        // The view model must finish onCreate before the language pair and presenter settings are
        // read from it.
        _viewModel.onCreate()

        languagePair = _viewModel.getCurrentLanguagePair()
        try {
            setGamePresenter()
            // Posting defers inflating the mode's view and starting the game until the frame
            // layout's queued work runs; the surrounding try covers only the presenter setup and
            // the scheduling, not the posted block.
            frameLayout.post {
                val inflater = LayoutInflater.from(getActivity())
                val view: View = getCurrentMode().getView().inflate(inflater, frameLayout)
                frameLayout.addView(view)
                startGame()
            }
        } catch (e: Exception) {
            Logger.error("onAfterDatabaseCreation", e)
        }

        val actionBar = getActionBar()
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onAfterShow(record: IRecord?, bundle: Bundle?) {

    }

    override fun onAskForChangeGame() {

    }

    open fun onBackButtonPressed() {
        finishNormal()
    }

    /**
     * Reads RECORD_ID and ALL_WORDS from the bundle, and nothing changes when the bundle is null
     * or RECORD_ID is missing (-1). For example, RECORD_ID 4 with ALL_WORDS 20 sets the seek bar
     * to 4 of 20 and updates the status view with those numbers; a null record hides the status
     * and is not passed to the view model.
     */
    override fun onBeforeShow(current: IRecord?, bundle: Bundle?) {
        var recordId = -1
        var allWords = 0
        if (bundle != null) {
            recordId = bundle.getInt("RECORD_ID", -1)
            allWords = bundle.getInt("ALL_WORDS", 0)
        }
        
        if (recordId != -1) {
            sbCurrentWord.setMax(allWords)
            sbCurrentWord.setProgress(recordId)
            if (current != null) {
                _learningStatusView.updateStatus(current.getState(), recordId, allWords)
            } else {
                _learningStatusView.showLearningStatus(false)
            }
            if (current != null) {
                _viewModel.setRecord(current)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getActivityLayoutId())
        _viewModel = getViewModel()
        assignControls()
        // assignControls may already have finished the activity for an unsupported mode, so the
        // rest of setup is skipped.
        if (isFinishing) return
        assignListeners()
        adjustControls()
        attachObservers()
        initializeDatabase()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.game_menu, menu)
        // Captured for selectGame and switchAutoSpeakMenuItem; selectGame checks isInitialized
        // because it can run before the menu exists.
        mMenu = menu
        // The settings item starts visible; selectGame may hide it later for game types that have
        // no settings.
        menu.findItem(R.id.game_settings_menu_item).setVisible(true)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses firstOrNull rather than getCurrentMode so teardown does not throw after an early
        // finish.
        _gameInfos.firstOrNull { it.getGameType() == _viewModel.getCurrentGameType() }?.getView()?.deactivate()
        _viewModel.onDestroy()
        _disposables.clear()
        Glide.d(this).b()
        ViewUtils.w0()
    }

    override fun onEditCard() {
        showWordEditDialog()
    }

    override fun onExit(bundle: Bundle?) {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.game_help_menu_item) {
            showHelpDialog()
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
            this.showSpeechRate()
            return true
        } else if (id == R.id.game_font_size_menu_item) {
            showFontSize()
            return true
        } else if (id == R.id.game_settings_menu_item) {
            this.showSettingsDialog()
            return true
        } else if (id == R.id.game_copy_current_word_menu_item) {
            copyCurrentWordIntoClipboard()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        // Statistics counting runs only while the activity is in the foreground, started in
        // onResume and stopped here.
        stopCountingUserStatistic()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs before each display of the menu, reapplying tints, speech-rate visibility and the
        // auto-speak state.
        updateAllMenuItems(menu)
        updateMenuItemVisibility(menu)
        updateTTSMenuItem(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onPurchase() {
        _viewModel.onPurchaseForEnfOfGameSelected()
    }

    override fun onResume() {
        super.onResume()
        startCountingUserStatistic()
    }

    abstract fun startCountingUserStatistic()

    override fun onSpeak(word: IWord,shouldMute: Boolean) {
        speakByButtonPress = false
        // When muting is not requested the word is always spoken; when it is, speech goes ahead
        // only if the say-word-automatically setting is on. For example, shouldMute true with the
        // setting off calls onSpeakMuted instead.
        if (shouldMute==false || get_gameSettings().getSayWordAutomatically()) {
            speak(word)
        } else {
            getCurrentMode().getPresenter().onSpeakMuted()
        }
    }

    override fun onSpeakByButton(word: IWord) {
        speakByButtonPress = true
        speak(word)
    }

    override fun onSpeakDone(manager: TtsManager, utteranceId: String?) {
        super.onSpeakDone(manager, utteranceId)
        getCurrentMode().getPresenter().onSpeakDone(manager, utteranceId)
    }

    override fun onSpeakSkipped(manager: TtsManager, utteranceId: String?) {
        // The toast appears only when the skipped speech was started by a button press.
        if (speakByButtonPress) {
            SyladexToast.makeText(
                this,
                getLocalizer().d(R.string.tts_say_word_disabled),
                0,
                SeverityType.SUCCESS
            ).show()
        }
        speakByButtonPress = false
        getCurrentMode().getPresenter().onSpeakSkipped(manager, utteranceId)
    }

    override fun onSpeakerInited(manager: TtsManager, ready: Boolean) {
        super.onSpeakerInited(manager, ready)
        // TTS readiness changes what isVisibleTTSMenuItem returns, so the speech-rate item is
        // recomputed; a null menu is tolerated.
        updateMenuItemVisibility(getMenu())
        getCurrentMode().getPresenter().onSpeakInit(manager, ready)
    }

    override fun onStart() {
        super.onStart()
        // The presenter's listeners are added on start and cleared on stop, so callbacks reach the
        // activity only while it is started.
        getCurrentMode().getPresenter().addListener(this)
        getCurrentMode().getPresenter().onStart()
    }

    override fun onStop() {
        super.onStop()
        getCurrentMode().getPresenter().onStop()
        getCurrentMode().getPresenter().clearListeners()
    }

    open fun pause() {
        getCurrentMode().getView().pause()
    }

    open fun prepareSubMenu() {
        // Sets the hide-word item's visibility for the current game type and tints it from the
        // current record's exclusion status.
        visibleHideWordMenuItem(getHideWordMenuItem())
        updateHideWordMenuItem(getHideCurrentRecordIndex())
    }

    open fun resume() {
        getCurrentMode().getView().resume()
    }

    override fun selectGame(gameType: GameType?) {
        if (::mMenu.isInitialized) {
            val itemMenu =  mMenu.findItem(R.id.game_settings_menu_item)
            if (itemMenu != null) {
                // The settings item is shown only for a non-null game type that has game settings.
                itemMenu.setVisible(gameType != null && SyladexGameSettingsDialog.hasGameSetting(gameType))
            }
        }
    }

    open fun setGamePresenter() {
        // Pushes the view model's category, game option, game settings and spaced-repetition
        // settings into the current presenter before the game starts.
        getCurrentMode().getPresenter().setCurrentBase(_viewModel.getCurrentCategory(), _viewModel.getGameOption())
        getCurrentMode().getPresenter().setGameSettings(_viewModel.getGameSettings())
        getCurrentMode().getPresenter().setSpacedRepetitionSettings(_viewModel.getSpacedRepetitionSettings())
    }

    fun setHideCurrentRecordIndex(value: Boolean) {
        val presenter = getCurrentMode().getPresenter()
        val currentRecord = presenter.getCurrentRecord()
        if (currentRecord != null) {
            val state = currentRecord.getState()
            // Toggles the record between EXCLUDED_FROM_LEARNING and NORMAL and saves its state;
            // with no current record nothing happens.
            state.setExtraStatus(if (value) IState.ExtraStatus.EXCLUDED_FROM_LEARNING else IState.ExtraStatus.NORMAL)
            currentRecord.getState().save()
        }
    }

    override fun shouldSpeak(): Boolean {
        // Speech needs both an available TTS for the language and the say-word-automatically
        // setting.
        return isVisibleTTSMenuItem() && speakButton()
    }

    open fun showFontSize() {
        val view = getPopupWindowMenuItemView(PopupWindowType.FONT_SIZE)
        // The window is anchored to the font-size item's toolbar view and gets both languages of
        // the current pair; without an anchor view nothing is shown.
        view?.let {
            val languageParis = getViewModel().getCurrentLanguagePair()
            val language1 = Language.j(languageParis.j1().getId())
            val language2 = Language.j(languageParis.A0().getId())
            FontSizeWindow.newInstance(this, language1, language2, object: FontSizeWindow.OnChangeListener {
                override fun onChange(language: Language, modifier: Int) {
                    changeFontSize(language, modifier)
                }
            }).show(main_toolbar, view)
        }
    }

    fun showHelpDialog() {
        // The mode's view is paused while the dialog is open and resumed on dismissal; any
        // exception is logged and swallowed.
        try {
            val str = getCurrentMode().getHelpDialogId()
            OneButtonDialog.Builder(this@BaseModeActivity)
                .content(getLocalizer().n(this@BaseModeActivity,str))
                .restrictWidth(ViewUtils.R(this@BaseModeActivity, R.dimen.popupInfoDialogSize).getFloat())
                .setListener(object: OneButtonDialog.Listener {
                    override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                        resume()
                    }
                })
                .build().show()
            pause()
        } catch (e: Exception) {
            Logger.error("showHelpDialog", e)
        }
    }

    fun showSettingsDialog() {
        SyladexGameSettingsDialog.Builder(this, _viewModel.getGameSettings(), getCurrentMode().getGameType(), getGameTypeMode(),getLearningLanguage()).onResultPositive { result: SyladexGameSettingsDialog.DialogResult? ->
            if (result != null && result.result == SyladexGameSettingsDialog.RESULT_ENUM.OK && result.settings != null) {
                getCurrentMode().getPresenter().setGameSettings(_viewModel.getGameSettings())
                getCurrentMode().getPresenter().setSpacedRepetitionSettings(_viewModel.getSpacedRepetitionSettings())
                getCurrentMode().getPresenter().updateAfterSettingsChanging()
            }
            
            resume()
        }.show()
        pause()
    }

    open fun showSpeechRate() {
        // Sets the TTS language as the language to check in games mode before opening the TTS
        // settings dialog.
        this.getMainApplication().getGeneralProvider().getMediatorsProvider().getTtsSettingsMediator().setCheckTtsLanguages(
            TtsSettingsMediator.CheckInfo(listOf(Language.j(getTtsLanguage().getId()))
            ,TtsSettingsMode.GAMES))
        TtsSettingsDialog().show(this.getSupportFragmentManager(), TtsSettingsDialog::class.java.getName())
    }

    override fun showTtsVoiceHint() {
        val menu = getMenu()
        menu?.run {
            val mi = menu.findItem(R.id.game_speech_rate_menu_item);
            // The hint needs the speech-rate item to be visible, its view to be found and the hint
            // not to have been displayed before.
            if (mi != null && mi.isVisible) {
                val manager = HintManager.getInstance()
                val view = findViewById<View>(R.id.game_speech_rate_menu_item)
                if (view != null && manager.isDisplayed(HintManager.Types.SHOW_TTS_VOICES_HINT) == false) {
                    manager.checkHint(HintManager.Types.SHOW_TTS_VOICES_HINT, this@BaseModeActivity, view)
                }
            }
        }
    }

    fun showWordEditDialog() {
        WordEditDialog.newInstance().show(getSupportFragmentManager(), "WordEditDialog")
    }

    fun speak(word: IWord) {
        word.let {
            var languageID = Language.j(it.getLanguage().getId())
            // When u() holds for the word's language, the language is taken instead from the
            // parent record's language pair; the parent is cast to IRecord.
            if (languageID.u()) {
                languageID = Language.j((it.getParent() as IRecord).getLanguagePair().L0(languageID).getId())
            }

            val manager = ttsManager
            val isSupportedLanguage = manager.z()?.h(languageID) ?: false

            // Supported languages go to the manager with the games TTS mode; otherwise the
            // presenter is told which language was unsupported.
            if (isSupportedLanguage) {
                manager.R(it, languageID,getTtsSettingsMode())
            } else {
                getCurrentMode().getPresenter().onSpeakLanguageNotSupported(manager, it.getLanguage())
            }
        }
    }

    fun speakButton(): Boolean {
        return get_gameSettings().getSayWordAutomatically()
    }

    open fun startGame() {
        // Any failure while starting is logged and closes the screen without setting RESULT_OK.
        try {
            getCurrentMode().getView().setGameTypeMode(getGameTypeMode())
            getCurrentMode().getPresenter().addListener(this)
            getCurrentMode().getPresenter().setActive()
            showFirstTimeGameHint()
        } catch (ex : Exception) {
            Logger.error("BaseModeActivity::startGame", ex)
            this.finish()
        }
    }

    /**
     * Flips say-word-automatically and retints the auto-speak item through mMenu, so it needs
     * onCreateOptionsMenu to have run.
     */
    fun switchAutoSpeakMenuItem() {
        val currentValue = get_gameSettings().getSayWordAutomatically()
        get_gameSettings().setSayWordAutomatically(!currentValue)
        updateTTSMenuItem(mMenu)
    }

    fun switchHideWordMenu() {
        // Flips the current record's exclusion and tints the item with the new value; with no
        // record the tint still flips while nothing is saved.
        val currentValue = getHideCurrentRecordIndex()
        setHideCurrentRecordIndex(!currentValue)
        updateHideWordMenuItem(!currentValue)
    }

    fun updateAllMenuItems(menu: Menu?) {
        menu?.run {
            val colorNormal = ViewUtils.l(this@BaseModeActivity, R.attr.toolbarIconColor)
            val colorSelected = ViewUtils.l(this@BaseModeActivity, R.attr.toolbarIconColor)

            _gameMenuSettingsItems.forEach {
                this.findItem(it)?.run {
                    ViewUtils.v0(this, colorSelected)
                }
            }

            _gameMenuSettingSubItems.forEach {
                this.findItem(it)?.run {
                    ViewUtils.v0(this, colorNormal)
                }
            }
        }
    }

    fun updateHideWordMenuItem(value: Boolean) {
        // Finds the hide-word item in the toolbar menu and delegates to the two-argument overload.
        getHideWordMenuItem()?.run {
            this@BaseModeActivity.updateHideWordMenuItem(this, value)
        }
    }

    open fun updateMenuItemVisibility(menu: Menu?) {
        menu?.run {
            val mi = findItem(R.id.game_speech_rate_menu_item)
            if (mi != null) {
                mi.setVisible(isVisibleTTSMenuItem())
            }
        }
    }

    /**
     * The auto-speak item shares the TTS visibility rule and uses the selected tint while
     * say-word-automatically is on.
     */
    fun updateTTSMenuItem(menu: Menu?) {
        menu?.run {
            val itemSayWordAutomatically =  findItem(R.id.game_auto_speak_menu_item)
            if (itemSayWordAutomatically != null) {
                itemSayWordAutomatically.setVisible(isVisibleTTSMenuItem())
                if (isVisibleTTSMenuItem()) {
                    val currentValue = get_gameSettings().getSayWordAutomatically()
                    val colorId = if (currentValue) R.attr.toolbarIconSelected else R.attr.toolbarIconColor
                    ViewUtils.v0(itemSayWordAutomatically, ViewUtils.l(this@BaseModeActivity, colorId))
                }
            }
        }
    }

    fun visibleHideWordMenuItem(mi: MenuItem?) {
        if (mi != null) {
            mi.setVisible(isVisibleHideWordMenuItem())
        }
    }

    /**
     * A true value applies the selected icon tint, false the normal one; a null item is ignored.
     */
    fun updateHideWordMenuItem(mi: MenuItem?, value: Boolean) {
        mi?.run {
            val colorId = if (value) R.attr.toolbarIconSelected else R.attr.toolbarIconColor
            ViewUtils.v0(mi, ViewUtils.l(this@BaseModeActivity, colorId))
        }
    }

}

/*
 * Hosts one of several game modes in a single toolbar activity, where a subclass supplies the view
 * model, the toolbar setup and the list of modes in _gameInfos. The active mode is the entry whose
 * gameType matches the view model's current game type, and nearly every call reaches that mode's
 * presenter or view through getCurrentMode, doing nothing when no mode matches. Startup runs in
 * order: onCreate checks the controls and the game type, then starts database initialization, and
 * onAfterDatabaseCreation sets up the presenter and posts the view inflation and startGame. Menu
 * handling tints and shows toolbar items from the game settings and the TTS state. Speech requests
 * go to the TTS manager, and its callbacks are sent back to the active presenter.
 */
package com.syladex.fc.presentation.features.games

import android.app.ActionBar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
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
import com.syladex.fc.presentation.controls.progress_bars.ProgressSeekBar
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.WordEditDialog
import com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameActivity
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenterResultListener
import com.syladex.fc.presentation.features.games.learn.window.FontSizeWindow
import com.syladex.fc.presentation.features.games.simple_mode.BaseGameMode
import com.syladex.fc.presentation.features.games.simple_mode.BaseModeViewModel
import com.syladex.fc.presentation.features.games.views.LearningStatusView
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.core.languages.LanguageType as Language
import tts.TtsSettingsMode
import app.tts.TtsManager
import app.util2.Logger
import app.util2.*
abstract class BaseModeActivity : AbstractThemeActivityAppCompat(), IGamePresenterResultListener, IGameActivity {

    // Maps each popup kind to its toolbar menu item id, so getPopupWindowMenuItemView can find the
    // rendered icon view to anchor the popup to.
    enum class PopupWindowType(val id: Int) {
        SPEECH_RATE(R.id.game_speech_rate_menu_item),
        FONT_SIZE(R.id.game_font_size_menu_item),
    }

    // Modes this activity can host; assignControls finishes the activity unless this list holds a
    // mode for the view model's current game type when it runs.
    val _gameInfos: MutableList<BaseGameMode> = mutableListOf()

    // Ids that updateAllMenuItems tints with menuIconDefaultColor; ids not found in the inflated
    // menu are skipped.
    private val _gameMenuSettingSubItems: List<Int> = listOf(
        R.id.game_settings_menu_item,
        R.id.game_help_menu_item,
        R.id.game_copy_current_word_menu_item,
        R.id.game_auto_speak_menu_item,
    )
    // Ids that updateAllMenuItems tints with menuIconSelectedColor; ids not found in the inflated
    // menu are skipped.
    private val _gameMenuSettingsItems: List<Int> = listOf(
        R.id.game_font_size_menu_item,
        R.id.game_speech_rate_menu_item,
        R.id.action_settings_item,
    )

    // True only between onSpeakByButton and the next onSpeak or onSpeakSkipped; onSpeakSkipped
    // uses it to show the disabled-speech toast only for a speak request made by button press.
    private var speakByButtonPress: Boolean = false
    // Read through the dependency graph on every access, so switchAutoSpeakMenuItem writes
    // straight into the shared game settings object.
    private val _gameSettings: GameSettings
        get() = this.dependencies.infrastructure.configurations.settings.gameSettings

    // Assigned in onCreate before assignControls, which reads it to get the current game type.
    lateinit var _viewModel: BaseModeViewModel
    lateinit var _learningStatusView: LearningStatusView
    lateinit var sbCurrentWord: ProgressSeekBar
    lateinit var frameLayout: FrameLayout
    lateinit var main_toolbar: Toolbar
    abstract fun getViewModel(): BaseModeViewModel

    // The layout must contain pb_current_word, game_pager and main_toolbar, because assignControls
    // casts each lookup to a non-null type.
    open val activityLayoutId: Int = R.layout.repeat_view_pager

    fun adjustControls() {
        ActivityHelper.adjustScreenOnWhileLearning(this)
    }

    // Returns false after logging and finishing when the view model's current game type has no
    // mode in _gameInfos, and onCreate then skips listeners, observers and database setup. For
    // example, if the modes cover two game types and the current type is a third, the log message
    // lists the current type and both supported ones.
    open fun assignControls(): Boolean {
        initToolbar()
        // The nullable view is cast to a non-null type, so a layout without this id throws here.
        sbCurrentWord = findViewById<View?>(R.id.pb_current_word) as ProgressSeekBar
        _learningStatusView = LearningStatusView(this, localizer)

        frameLayout = findViewById<View?>(R.id.game_pager) as FrameLayout
        this.main_toolbar = (findViewById<View?>(R.id.main_toolbar) as Toolbar)

        val supportedGameType =
            this@BaseModeActivity._gameInfos
                .map { obj: BaseGameMode -> obj.gameType }
                .toMutableList()
        val currentGameType: GameType? =
            this@BaseModeActivity._viewModel.getCurrentGameType()
        if (!supportedGameType.contains(currentGameType)) {
            val errorMessage =
                "BaseModeActivity " +
                    this@BaseModeActivity.javaClass +
                    ", currentGameType = " +
                    currentGameType +
                    ", supportedGameType = " +
                    supportedGameType
            this@BaseModeActivity.log.error(errorMessage, Exception(errorMessage))
            this@BaseModeActivity.finishNormal()
            return false
        } else {
            // On success the active mode's view gets a reference to this activity before any
            // presenter work begins.
            val gameView =
                getCurrentMode()?.view
            if (gameView != null) {
                gameView.setActivity(this)
            }
            return true
        }
    }

    // The back press and the toolbar home item both go through onBackButtonPressed, so overriding
    // that one method changes both.
    fun assignListeners() {
        onBackPressedDispatcher.addCallback(
            this@BaseModeActivity,
            object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        onBackButtonPressed()
                    }
                },
        )
    }

    // The close and purchase signals act only on true values; a word update only refreshes the
    // active presenter's view.
    fun attachObservers() {
        this.subscribe(this._viewModel.updateWordSignal) { onWordUpdated() }
        this.subscribe(this._viewModel.closeSignal) {
            if (it) {
                finishNormal()
            }
        }
        this.subscribe(this._viewModel.showPurchaseDialog) {
            if (it) {
                showPurchaseDialog()
            }
        }
    }

    // Forwards the font change picked in FontSizeWindow to the active presenter; nothing happens
    // when no mode is active.
    fun changeFontSize(
        language: Language,
        modifier: Int,
    ) {
        val gameView =
            getCurrentMode()?.presenter
        if (gameView != null) {
            gameView.updateFontSize(language, modifier)
        }
    }

    // Copies the presenter's current record using the activity's language direction; nothing
    // happens when no mode is active.
    fun copyCurrentWordIntoClipboard() {
        val gameView =
            getCurrentMode()?.presenter
        if (gameView != null) {
            ActivityHelper.copyCurrentWordIntoClipboard(
                this@BaseModeActivity,
                gameView.currentRecord,
                this@BaseModeActivity.langDirection,
            )
        }
    }

    // Reports RESULT_OK to the caller before closing; onBackButtonPressed uses this too, so
    // backing out counts as a normal finish.
    override fun finishNormal() {
        setResult(RESULT_OK)
        finish()
    }

    // Linear scan that returns the first mode whose gameType is the same instance as the current
    // game type, or null, which makes every ?. caller below silently skip its work. The view model
    // is asked for the current type on each iteration.
    fun getCurrentMode(): BaseGameMode? {
        for (mode in _gameInfos) {
            if (mode.gameType === _viewModel.getCurrentGameType()) {
                return mode
            }
        }
        return null
    }

    abstract val gameTypeMode: GameTypeMode

    // True only when a current record exists and its extra status is EXCLUDED_FROM_LEARNING;
    // switchHideWordMenu inverts this value.
    fun getHideCurrentRecordIndex(): Boolean {
        val currentRecord: IRecord? =
            getCurrentMode()?.presenter?.currentRecord
        return currentRecord != null && currentRecord.state.getExtraStatus() === IState.ExtraStatus.EXCLUDED_FROM_LEARNING
    }

    // Looked up fresh from the toolbar menu on each access, so it needs main_toolbar, which
    // assignControls sets.
    val hideWordMenuItem: MenuItem?
        get() {
            return main_toolbar.menu.findItem(R.id.game_hide_word_menu_item)
        }

    fun getMenu(): Menu? {
        return main_toolbar.getMenu()
    }

    // Searches only the first ActionMenuView child of the toolbar (the break ends the outer loop
    // there) for a view with the item's id. It returns null when the item is not shown as an
    // action view, and callers then show no popup.
    fun getPopupWindowMenuItemView(type: PopupWindowType): View? {
        for (i in 0..<this.main_toolbar.childCount) {
            val actionMenuView = this.main_toolbar.getChildAt(i)
            if (actionMenuView is ActionMenuView) {
                for (j in 0..<actionMenuView.childCount) {
                    val menuView = actionMenuView.getChildAt(j)
                    if (menuView.id == type.id) {
                        return menuView
                    }
                }
                break
            }
        }
        return null
    }

    fun getSpeakByButtonPress(): Boolean {
        return speakByButtonPress
    }

    override fun getSpeakable(): ISpeakable {
        return this
    }

    override val ttsSettingsMode: TtsSettingsMode get() {
        return TtsSettingsMode.GAMES
    }

    fun get_gameMenuSettingSubItems(): List<Int> {
        return _gameMenuSettingSubItems
    }

    fun get_gameMenuSettingsItems(): List<Int> {
        return _gameMenuSettingsItems
    }

    abstract fun initToolbar()

    override val isEnableMemoryChecker: Boolean get() {
        return false
    }

    // The hide-word item is hidden only for PAIR_IT; with no active mode the comparison is null
    // !== PAIR_IT, so the item stays visible.
    fun isVisibleHideWordMenuItem(): Boolean {
        return getCurrentMode()?.gameType !== GameType.PAIR_IT
    }

    // True only when the speaker is ready and the current TTS settings exist and support the
    // activity's TTS language; the speech-rate item, the auto-speak item and shouldSpeak all
    // depend on this.
    open fun isVisibleTTSMenuItem(): Boolean {
        val settings = ttsManager.currentSettings
        val isAvailable = (settings != null) && settings.isLanguageSupported(this.ttsLanguage)
        return ttsManager.isSpeakerReady() && isAvailable
    }

    // Runs once the database is ready: the view model loads first, because its language pair and
    // category feed setGamePresenter. Without a language pair the activity logs and finishes.
    override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()

        this._viewModel.onCreate()
        val currentLanguage = this._viewModel.currentLanguagePair
        if (currentLanguage != null) {
            this.languagePair = currentLanguage
            try {
                setGamePresenter()
                // Posting defers inflation and startGame to a later pass of the main looper, so
                // the presenter is already configured when the view is attached. Exceptions thrown
                // inside this block are not caught by the surrounding try, because it runs after
                // that try has exited.
                this.frameLayout.post {
                    val inflater = LayoutInflater.from(getActivity())
                    val layout = getCurrentMode()?.view?.inflate(inflater, frameLayout)
                    if (layout != null) {
                        frameLayout.addView(layout)
                    }
                    startGame()
                }
            } catch (ex: Exception) {
                Logger.logError("onAfterDatabaseCreation", ex)
            }
            // Home-as-up is enabled only when the framework ActionBar is present.
            val actionBar: ActionBar? = this.actionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
        } else {
            val errorMessage =
                "BaseModeActivity::onAfterDatabaseCreation, currentCategetCurrentLanguagePair == null"
            log.error(errorMessage, Exception(errorMessage))
            finish()
        }
    }

    override fun onAfterShow(
        record: IRecord?,
        arguments: Bundle?,
    ) {
    }

    override fun onAskForChangeGame() {}

    open fun onBackButtonPressed() {
        finishNormal()
    }

    // The arguments carry a 0-based-or-higher RECORD_ID and the ALL_WORDS count, and -1 means
    // nothing is updated. For example, RECORD_ID 4 with ALL_WORDS 20 sets the seek bar to max 20
    // and progress 4, and the status view shows record 4 of 20 when a record is given.
    override fun onBeforeShow(
        record: IRecord?,
        arguments: Bundle?,
    ) {
        var recordId = -1
        var allWordsInfo = 0
        if (arguments != null) {
            recordId = arguments.getInt("RECORD_ID", -1)
            allWordsInfo = arguments.getInt("ALL_WORDS", 0)
        }
        if (recordId != -1) {
            sbCurrentWord.max = allWordsInfo
            sbCurrentWord.progress = recordId
            if (record != null) {
                _learningStatusView.updateStatus(record.state, recordId, allWordsInfo)
            } else {
                _learningStatusView.showLearningStatus(false)
            }

            if (record != null) {
                _viewModel.setRecord(record)
            }
        }
    }

    // Order matters: the layout must exist before assignControls finds views, and the view model
    // must exist before assignControls checks the game type. Database setup starts last, and its
    // callback continues in onAfterDatabaseCreation.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityLayoutId)
        this._viewModel = getViewModel()

        if (assignControls()) {
            assignListeners()
            adjustControls()
            attachObservers()

            initializeDatabase()
        }
    }

    // The menu is kept in mMenu for selectGame and switchAutoSpeakMenuItem; the game settings item
    // is shown here, and selectGame may hide it later.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.game_menu, menu)
        mMenu = menu
        val item = menu.findItem(R.id.game_settings_menu_item)
        item.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    // Deactivates the active mode's view and releases the view model, then clears Glide's
    // in-memory image cache.
    override fun onDestroy() {
        super.onDestroy()

        getCurrentMode()?.view?.deactivate()
        this._viewModel.onDestroy()
        Glide.get(this).clearMemory()
    }

    override fun onEditCard() {
        showWordEditDialog()
    }

    override fun onExit(arguments: Bundle?) {
        finish()
    }

    // Returns false for the settings parent item after prepareSubMenu, so normal menu processing
    // continues and the submenu can open with its hide-word item already updated.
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
        } else {
            // If we got here, the user's action wasn't recognized.
            // Invoke the parent's implementation of onOptionsItemSelected.
            return super.onOptionsItemSelected(item)
        }
    }

    // Statistic counting is paired with onResume, so time counts only while the activity is in the
    // foreground.
    override fun onPause() {
        super.onPause()
        this.stopCountingUserStatistic()
    }

    // Runs each time the menu is about to show: icons are tinted first, then the TTS-dependent
    // visibility and the auto-speak tint are applied on top.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateAllMenuItems(menu)
        updateMenuItemVisibility(menu)
        updateTTSMenuItem(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onPurchase() {
        this._viewModel.onPurchaseForEnfOfGameSelected()
    }

    override fun onResume() {
        super.onResume()

        this.startCountingUserStatistic()
    }

    // Automatic speech (muteBasedOnSettings true) with the sayWordAutomatically setting off is not
    // spoken; the presenter gets onSpeakMuted instead. It also clears the button-press flag so a
    // later skip shows no toast.
    override fun onSpeak(
        word: IWord,
        muteBasedOnSettings: Boolean,
    ) {
        speakByButtonPress = false
        if (muteBasedOnSettings && !_gameSettings.sayWordAutomatically) {
            getCurrentMode()?.presenter?.onSpeakMuted()
            return
        }
        this.speak(word)
    }

    override fun onSpeakByButton(word: IWord) {
        speakByButtonPress = true
        this.speak(word)
    }

    override fun onSpeakDone(
        manager: TtsManager,
        utteranceId: String?,
    ) {
        super.onSpeakDone(manager, utteranceId)
        getCurrentMode()?.presenter?.onSpeakDone(manager, utteranceId)
    }

    // The toast appears only when the skipped utterance came from a button press; the flag is then
    // cleared, and the presenter is always told about the skip.
    override fun onSpeakSkipped(
        manager: TtsManager,
        utteranceId: String?,
    ) {
        if (speakByButtonPress) {
            SyladexToast
                .makeText(
                    this,
                    localizer.getString(R.string.tts_say_word_disabled),
                    Toast.LENGTH_SHORT,
                    SeverityType.SUCCESS,
                ).show()
        }
        speakByButtonPress = false
        getCurrentMode()?.presenter?.onSpeakSkipped(manager, utteranceId)
    }

    // TTS readiness changes isVisibleTTSMenuItem, so the speech-rate item's visibility is
    // recomputed before the presenter hears about the initialized speaker.
    override fun onSpeakerInited(
        manager: TtsManager,
        isExist: Boolean,
    ) {
        super.onSpeakerInited(manager, isExist)
        updateMenuItemVisibility(getMenu())

        getCurrentMode()?.presenter?.onSpeakInit(manager, isExist)
    }

    // The presenter listener is registered on every start and cleared in onStop; startGame also
    // registers it for the first run.
    override fun onStart() {
        super.onStart()
        this.getCurrentMode()?.presenter?.addListener(this)
        this.getCurrentMode()?.presenter?.onStart()
    }

    override fun onStop() {
        super.onStop()

        this.getCurrentMode()?.presenter?.onStop()
        this.getCurrentMode()?.presenter?.clearListeners()
    }

    open fun pause() {
        getCurrentMode()?.view?.pause()
    }

    // Called just before the settings submenu opens, so the hide-word item's visibility and tint
    // match the current mode and record.
    open fun prepareSubMenu() {
        visibleHideWordMenuItem(hideWordMenuItem)
        updateHideWordMenuItem(getHideCurrentRecordIndex())
    }

    open fun resume() {
        getCurrentMode()?.view?.resume()
    }

    // Shows the settings item only when the selected game type has settings in
    // SyladexGameSettingsDialog. The isInitialized check skips this when the call comes before
    // onCreateOptionsMenu.
    override fun selectGame(gameType: GameType?) {
        if (this::mMenu.isInitialized) {
            val main = mMenu.findItem(R.id.game_settings_menu_item)
            if (main != null) {
                main.isVisible =
                    gameType != null && SyladexGameSettingsDialog.hasGameSetting(gameType)
            }
        }
    }

    // Gives the active presenter its category, game option, game settings and spaced-repetition
    // settings from the view model; it needs viewModel.onCreate to have run first.
    open fun setGamePresenter() {
        val presenter = getCurrentMode()?.presenter
        if (presenter != null) {
            presenter.setCurrentBase(this._viewModel.currentCategory, this._viewModel.getGameOption())
        }

        getCurrentMode()?.presenter?.gameSettings = this._viewModel.gameSettings
        getCurrentMode()?.presenter?.setSpacedRepetitionSettings(this._viewModel.spacedRepetitionSettings)
    }

    // Writes EXCLUDED_FROM_LEARNING or NORMAL into the current record's state and saves it;
    // nothing happens when there is no active mode or no current record.
    fun setHideCurrentRecordIndex(value: Boolean) {
        val presenter = getCurrentMode()?.presenter
        val currentRecord = presenter?.currentRecord
        currentRecord?.state?.setExtraStatus(
            if (value) {
                IState.ExtraStatus.EXCLUDED_FROM_LEARNING
            } else {
                IState.ExtraStatus.NORMAL
            },
        )
        currentRecord?.state?.save()
    }

    fun setSpeakByButtonPress(speakByButtonPress: Boolean) {
        this.speakByButtonPress = speakByButtonPress
    }

    // Speech happens automatically only when TTS is usable for the current language and
    // sayWordAutomatically is on.
    override fun shouldSpeak(): Boolean {
        return isVisibleTTSMenuItem() && speakButton()
    }

    // Shows nothing when the font-size icon view cannot be found in the toolbar or the view model
    // has no language pair. The window offers both languages of the pair and sends changes to
    // changeFontSize.
    open fun showFontSize() {
        val menuItem = getPopupWindowMenuItemView(PopupWindowType.FONT_SIZE) ?: return

        val pair = getViewModel().currentLanguagePair ?: return

        val iLanguage = Language.getById(pair.getFirst().getCode())
        val iPartner = Language.getById(pair.getSecond().getCode())
        FontSizeWindow
            .newInstance(
                this,
                iLanguage,
                iPartner,
                object : FontSizeWindow.OnChangeListener {
                    override fun onChange(
                        language: Language,
                        modifier: Int,
                    ) {
                        changeFontSize(language, modifier)
                    }
                },
            ).show(main_toolbar, menuItem)
    }

    // The return inside the if expression leaves the method when the active mode has no help text.
    // Otherwise the game is paused after the dialog shows and resumed on dismiss, and any failure
    // is only logged.
    fun showHelpDialog() {
        try {
            val currentModeObject = getCurrentMode()
            val currentModeHelpDialogId = currentModeObject?.helpDialogId

            val helpDialogId: Int =
                if (currentModeHelpDialogId == null) {
                    return
                } else {
                    currentModeHelpDialogId
                }

            OneButtonDialog
                .Builder(this)
                .content(this.localizer.getStringFromHtml(helpDialogId))
                .restrictWidth(
                    this@BaseModeActivity.getResourceValue(
                        R.dimen.popupInfoDialogSize,
                    ).getFloat(),
                ).setListener(
                    object : OneButtonDialog.Listener {
                        override fun onDismiss(
                            result: DialogResultType,
                            isBoxChecked: Boolean,
                        ) {
                            this@BaseModeActivity.resume()
                        }
                    },
                ).build()
                .show()

            this.pause()
        } catch (ex: Exception) {
            Logger.logError("showHelpDialog", ex)
        }
    }

    private fun showPurchaseDialog() {
        purchaseDialogManager.start(supportFragmentManager)
    }

    // Does nothing without an active mode. The presenter is refreshed from the view model only on
    // an OK result with settings, but resume runs on every positive callback so the game always
    // leaves its paused state.
    fun showSettingsDialog() {
        val gameType = getCurrentMode()?.gameType ?: return

        SyladexGameSettingsDialog
            .Builder(
                this,
                this._viewModel.gameSettings,
                gameType,
                this.gameTypeMode,
                this.getLearningLanguage(),
            ).onResultPositive { result ->
                if (result != null &&
                    result.result == SyladexGameSettingsDialog.RESULT_ENUM.OK &&
                    result.settings != null
                ) {
                    getCurrentMode()?.presenter?.gameSettings = this._viewModel.gameSettings
                    getCurrentMode()?.presenter?.setSpacedRepetitionSettings(this._viewModel.spacedRepetitionSettings)
                    getCurrentMode()?.presenter?.updateAfterSettingsChanging()
                }
                this.resume()
            }.show()
        this.pause()
    }

    // The mediator's language check info must be set before the dialog is shown, so the dialog
    // checks the activity's TTS language in GAMES mode.
    open fun showSpeechRate() {
        val ttsSettingsMediator = mainApplication.provider.presentation.mediatorsProvider.ttsSettingsMediator
        ttsSettingsMediator.checkTtsLanguages =
            TtsSettingsMediator.CheckInfo(
                listOf(Language.getById(this.ttsLanguage.code)),
                TtsSettingsMode.GAMES,
            )

        val dialog = TtsSettingsDialog()
        dialog.show(this.supportFragmentManager, TtsSettingsDialog::class.java.name)
    }

    // The hint is tried only when the speech-rate item is visible and its view is found, and only
    // if it has not been marked as displayed before.
    override fun showTtsVoiceHint() {
        val mainToolbarMenu = getMenu() ?: return
        val item = mainToolbarMenu.findItem(R.id.game_speech_rate_menu_item) ?: return
        if (!item.isVisible) return

        val ttsVoicesItem = findViewById<View?>(R.id.game_speech_rate_menu_item)
        if (ttsVoicesItem == null) return

        val nextHintType = HintManager.Types.SHOW_TTS_VOICES_HINT
        if (!hintManager.isDisplayed(nextHintType)) {
            hintManager.checkHint(nextHintType, this, ttsVoicesItem)
        }
    }

    // The hint is marked displayed before the dialog is shown, so each mode's first-time hint
    // appears once even if the dialog is never dismissed. It pauses and resumes the game like
    // showHelpDialog.
    private fun showFirstTimeGameHint() {
        val currentMode = getCurrentMode() ?: return
        val firstTimeHint = currentMode.firstTimeHint
        if (firstTimeHint == null) return

        if (hintManager.isDisplayed(firstTimeHint.hintType)) {
            return
        }
        hintManager.setDisplayed(firstTimeHint.hintType, true)
        val infoDialog =
            OneButtonDialog
                .Builder(this)
                .content(
                    this.localizer.getStringFromHtml(currentMode.helpDialogId),
                ).restrictWidth(
                    getResourceValue(
                        R.dimen.popupInfoDialogSize,
                    ).float,
                ).setListener(
                    object : OneButtonDialog.Listener {
                        override fun onDismiss(
                            result: DialogResultType,
                            isBoxChecked: Boolean,
                        ) {
                            resume()
                        }
                    },
                ).build()
        infoDialog.show()
        pause()
    }

    fun showWordEditDialog() {
        val wordEditDialog = WordEditDialog.newInstance()
        wordEditDialog.show(this.supportFragmentManager, "WordEditDialog")
    }

    // A language that needsPartner is swapped for its partner in the parent record's language
    // pair; the cast throws if the word's parent is not an IRecord. When TTS cannot speak the
    // chosen language, the presenter is told with the word's own language and nothing is spoken.
    fun speak(word: IWord) {
        val wordLanguage = word.getLanguage()
        var language = Language.getById(wordLanguage.code)
        if (language.needsPartner()) {
            val record = word.getParent() as IRecord
            val direction = record.getLanguagePair()
            language = Language.getById(direction.getPartner(language).code)
        }
        val settings = ttsManager.currentSettings
        if (settings == null || !settings.isLanguageSupported(language)) {
            getCurrentMode()?.presenter?.onSpeakLanguageNotSupported(ttsManager, word.getLanguage())
            return
        }
        ttsManager.speakWordWithSample(word, language, ttsSettingsMode, this.billingService.isPremium())
    }

    fun speakButton(): Boolean {
        return _gameSettings.sayWordAutomatically
    }

    abstract fun startCountingUserStatistic()

    // Sets the mode on the view, registers this activity as the presenter's listener and activates
    // it, then may show the first-time hint. Any exception is logged and closes the activity.
    open fun startGame() {
        try {
            val gameType = getCurrentMode()
            // Start a game
            gameType?.view?.setGameTypeMode(this.gameTypeMode)
            getCurrentMode()?.presenter?.addListener(this)

            getCurrentMode()?.presenter?.setActive()

            this.showFirstTimeGameHint()
        } catch (ex: Exception) {
            Logger.logError("BaseModeActivity::startGame", ex)
            this.finish()
        }
    }

    // Flips sayWordAutomatically and re-tints the auto-speak item through mMenu, which exists by
    // the time a menu item is selected.
    fun switchAutoSpeakMenuItem() {
        val `val` = !_gameSettings.sayWordAutomatically
        _gameSettings.sayWordAutomatically = `val`
        updateTTSMenuItem(mMenu)
    }

    // Flips the current record's excluded state, saves it, and re-tints the hide-word item to
    // match.
    fun switchHideWordMenu() {
        val `val` = !getHideCurrentRecordIndex()
        setHideCurrentRecordIndex(`val`)
        updateHideWordMenuItem(`val`)
    }

    fun updateAllMenuItems(menu: Menu?) {
        if (menu == null) return
        val menuIconDefaultColor = getThemeColor(R.attr.toolbarIconColor)
        val menuIconSelectedColor = getThemeColor(R.attr.toolbarIconColor)

        for (mainMenuItemId in this._gameMenuSettingsItems) {
            val menuItem = menu.findItem(mainMenuItemId)
            if (menuItem != null) {
                tintMenuIcon(menuIconSelectedColor, menuItem)
            }
        }
        for (subMenuItemId in this._gameMenuSettingSubItems) {
            val menuItem = menu.findItem(subMenuItemId)
            if (menuItem != null) {
                tintMenuIcon(menuIconDefaultColor, menuItem)
            }
        }
    }

    // Looks up the hide-word item and tints it as selected when value is true.
    fun updateHideWordMenuItem(value: Boolean) {
        val item = hideWordMenuItem
        if (item != null) {
            updateHideWordMenuItem(item, value)
        }
    }

    open fun updateMenuItemVisibility(menu: Menu?) {
        if (menu != null) {
            val item = menu.findItem(R.id.game_speech_rate_menu_item)
            if (item != null) {
                item.isVisible = isVisibleTTSMenuItem()
            }
        }
    }

    // The auto-speak item follows TTS availability; when shown, it is tinted selected while
    // sayWordAutomatically is on and default while it is off.
    fun updateTTSMenuItem(menu: Menu?) {
        if (menu == null) return
        val item = menu.findItem(R.id.game_auto_speak_menu_item)
        if (item != null) {
            item.isVisible = isVisibleTTSMenuItem()
            if (isVisibleTTSMenuItem()) {
                val iconColor =
                    when (_gameSettings.sayWordAutomatically) {
                        true -> R.attr.toolbarIconSelected
                        false -> R.attr.toolbarIconColor
                    }
                val colorRes = getThemeColor(iconColor)
                tintMenuIcon(colorRes, item)
            }
        }
    }

    fun visibleHideWordMenuItem(mi: MenuItem?) {
        if (mi != null) {
            mi.isVisible = isVisibleHideWordMenuItem()
        }
    }

    // Uses the selected icon color when hideWordInLearningStatus is true and the default color
    // otherwise; a null item is ignored.
    fun updateHideWordMenuItem(
        mi: MenuItem?,
        hideWordInLearningStatus: Boolean,
    ) {
        if (mi == null) {
            return
        }
        val iconColor =
            if (hideWordInLearningStatus) {
                R.attr.toolbarIconSelected
            } else {
                R.attr.toolbarIconColor
            }

        val colorRes = getThemeColor(iconColor)

        tintMenuIcon(colorRes, mi)
    }

    // Set in onCreateOptionsMenu; selectGame checks isInitialized before use.
    lateinit var mMenu: Menu

    // Called on each updateWordSignal emission so the active presenter redraws the edited word.
    private fun onWordUpdated() {
        getCurrentMode()?.presenter?.afterEditUpdateView()
    }
}

/*
 * Runs the automatic word player screen. onCreate reads a base index from the launching intent,
 * builds the player and activity view models, wires the controls and observers, and then opens the
 * database. Once the database is ready, onAfterDatabaseCreation loads the base, settles the
 * language direction, starts a background player service and starts both view models. Streams from
 * the activity view model drive the title, the progress seek bar, the control buttons and the
 * hide-word icon, while taps and toolbar items go back to it. Dialogs pause playback, and leaving
 * stops the service, clears stored service state and finishes with RESULT_OK.
 */
package com.syladex.fc.game.player.activity

import P2.SpeakerManager
import S2.SpeakerMode
import app.util2.Logger as AppLogger
import U2.UiUtils
import C.ServiceLauncher
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.common.collect.ImmutableList
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.controls.bars.ProgressSeekBar
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator
import com.syladex.fc.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.gamesettings.SyladexGameSettingsDialog
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.IGameActivity
import com.syladex.fc.game.learn.view.ReviewItViewPager
import com.syladex.fc.game.learn.window.FontSizeWindow
import com.syladex.fc.game.player.activity.enums.ControlButtonType
import com.syladex.fc.game.player.activity.models.PlayerModel
import com.syladex.fc.game.player.activity.viewmodels.PlayerActivityViewModel
import com.syladex.fc.game.player.activity.viewmodels.PlayerServiceConnector
import com.syladex.fc.game.player.activity.viewmodels.PlayerViewModel
import com.syladex.fc.game.player.activity.views.PlayerView
import com.syladex.fc.game.player.activityhelper.PlayerIntent
import com.syladex.fc.game.player.activityhelper.PlayerIntentBuilder
import com.syladex.fc.game.player.service.PlayerServiceSettingsHelper
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.main.AbstractThemeActivityAppCompat
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGameOption
import z2.Language
import z2.LanguageCode
import z2.LanguageSide

/**
 * Serves as its own ISpeakable through getSpeakable. Several IGameActivity callbacks have empty
 * bodies here.
 */
class PlayerActivity : AbstractThemeActivityAppCompat(), IGameActivity {

    /**
     * Created in onCreate before any listener or observer is attached. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _activityPresenter: PlayerActivityViewModel
    private lateinit var _constraintLayoutButtons: ConstraintLayout
    private lateinit var _frameLayout: FrameLayout
    /**
     * Holds every subscription made in attachObservers, and onDestroy clears them.
     */
    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
    private lateinit var _imageViewControlPauseButton: ImageView
    private lateinit var _imageViewControlPlayButton: ImageView
    private lateinit var _imageViewControlResetButton: ImageView
    private var _model: PlayerModel? = null
    /**
     * Created in onCreate and handed to the activity view model through attach before that model's
     * onCreate runs.
     */
    private var _playerServiceConnector: PlayerServiceConnector? = null
    private lateinit var _presenter: PlayerViewModel
    private lateinit var _view: PlayerView
    /**
     * Is "0" when the intent has no extras and null when the extras lack the key. It is parsed
     * with toInt both when loading the base and when building the service bundle.
     */
    private var baseIndex: String? = null
    /**
     * Stays null until onAfterDatabaseCreation. getPlayingLanguages dereferences it with !!.
     */
    private var currentBase: IBase? = null
    private var main_toolbar: Toolbar? = null
    /**
     * Its max is set from the maxWords stream and its progress from the currentWord stream.
     */
    private var sbCurrentWord: ProgressSeekBar? = null
    private val gameSettings: GameSettings = GameSettings.instance

    override fun isEnableMemoryChecker(): Boolean {
        return false
    }

    /**
     * Turns off swiping in the word pager and applies the helper's screen-on setting for learning.
     * The cast throws if the view is missing or has another type.
     */
    private fun adjustControls() {
        (findViewById<View?>(R.id.viewpager_words) as ReviewItViewPager).enableSwipeability(false)
        ActivityHelper.adjustScreenOnWhileLearning(this)
    }

    /**
     * Must run after setContentView. It fills the lateinit view fields that assignListeners and
     * the observers use, so onCreate calls it before both of them.
     */
    private fun assignControls() {
        this.sbCurrentWord = findViewById<View?>(R.id.pb_current_word) as ProgressSeekBar?
        this.main_toolbar = findViewById<View?>(R.id.main_toolbar) as Toolbar?
        this._frameLayout = findViewById(R.id.framelayout_main)
        this._constraintLayoutButtons =
            findViewById(R.id.constraintlayout_control_buttons)
        this._imageViewControlResetButton =
            findViewById(R.id.imageview_control_reset_button)
        this._imageViewControlPlayButton =
            findViewById(R.id.imageview_control_play_button)
        this._imageViewControlPauseButton =
            findViewById(R.id.imageview_control_pause_button)
    }

    private fun assignListeners() {
        // A tap on the main frame goes to the same onTouchEvent as the Runnable given to
        // PlayerView.
        this._frameLayout.setOnClickListener { v: View? ->
            _activityPresenter.onTouchEvent()
        }
        this._imageViewControlResetButton.setOnClickListener { v: View? ->
            _activityPresenter.onControlButtonPressed(
                ControlButtonType.RESET_BUTTON
            )
        }
        this._imageViewControlPlayButton.setOnClickListener { v: View? ->
            _activityPresenter.onControlButtonPressed(
                ControlButtonType.PLAY_BUTTON
            )
        }
        this._imageViewControlPauseButton.setOnClickListener { v: View? ->
            _activityPresenter.onControlButtonPressed(
                ControlButtonType.PAUSE_BUTTON
            )
        }
        // The callback is created enabled and bound to this activity's lifecycle. It replaces the
        // default back action: it sends the stop command to the service first, then takes the
        // shared exit path.
        getOnBackPressedDispatcher().addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    stopService()
                    backButtonPressed()
                }
            })
    }

    /**
     * Each subscription is tied to lifecycleScope and kept in _disposables so that onDestroy can
     * drop it.
     */
    private fun attachObservers() {
        this._disposables.add(
            _activityPresenter.exitSignal.subscribe(
                { _exit: Boolean ->
                    if (_exit) this.exitFromPlayer()
                }, lifecycleScope
            )
        )

        this._disposables.add(
            _activityPresenter.updateCategoryName.subscribe(
                { _categoryName: String ->
                    this.updateCategoryName(
                        _categoryName
                    )
                }, lifecycleScope
            )
        )

        this._disposables.add(
            _activityPresenter.currentWord.subscribe(
                { _currentWord: Int ->
                    if (_currentWord >= 0) {
                        this.setCurrentWord(_currentWord)
                    }
                }, lifecycleScope
            )
        )

        this._disposables.add(
            _activityPresenter.maxWords.subscribe(
                { _maxWords: Int ->
                    if (_maxWords >= 0) {
                        this.setMaxWords(_maxWords)
                    }
                }, lifecycleScope
            )
        )

        this._disposables.add(
            _activityPresenter.controlButtonVisibility.subscribe(
                { _visibility: Boolean -> this.setControlButtonVisibility(_visibility) },
                lifecycleScope
            )
        )

        // Walks every enum entry, so any button missing from the list is hidden. For example,
        // [PAUSE_BUTTON] shows pause and hides play. RESET_BUTTON has empty branches in show and
        // hide, so its visibility never changes here.
        this._disposables.add(
            _activityPresenter.controlButtons.subscribe(
                { buttons: List<ControlButtonType> ->
                    for (buttonType in ControlButtonType.entries) {
                        if (buttons.contains(buttonType)) this.showControlButton(buttonType)
                        else this.hideControlButton(buttonType)
                    }
                }, lifecycleScope
            )
        )

        this._disposables.add(
            _activityPresenter.hideCurrentRecord.subscribe(
                { hide: Boolean -> this.updateHideWordMenuItem(hide) },
                lifecycleScope
            )
        )
    }

    /**
     * Stops the activity view model, removes the stored service state, then finishes. It sends no
     * stop intent itself. Back and home send one before calling it, while the exitSignal path
     * reaches it through exitFromPlayer without one.
     */
    private fun backButtonPressed() {
        _activityPresenter.stop()
        PlayerServiceSettingsHelper.removeServiceState()
        finishNormal()
    }

    /**
     * Clears Glide's memory cache and the UiUtils app state, then reports RESULT_OK to the caller
     * before finishing.
     */
    override fun finishNormal() {
        Glide.get(this).clearMemory()
        UiUtils.clearAppState()
        setResult(RESULT_OK)
        finish()
    }

    private fun exitFromPlayer() {
        backButtonPressed()
    }

    /**
     * Returns null when no toolbar was found, so callers must handle a missing menu.
     */
    private fun getMenu(): Menu? {
        return if (this.main_toolbar != null) this.main_toolbar!!.getMenu() else null
    }

    /**
     * Index 0 is always the FIRST side and index 1 the SECOND side. showFontSize relies on this
     * order.
     */
    private fun getPlayingLanguages(): List<Language> {
        val languagePair = currentBase!!.languagePair
        return mutableListOf<Language>(
            languagePair.getLanguage(LanguageSide.FIRST),
            languagePair.getLanguage(LanguageSide.SECOND)
        )
    }

    /**
     * Finds the on-screen view of a toolbar action item so a popup can be anchored to it. It takes
     * the first ActionMenuView child of the toolbar, then that view's child whose id matches the
     * type. It returns null when either is absent.
     */
    private fun getPopupWindowMenuItemView(type: PopupWindowType): View? {
        var mainMenuItemView: View? = null
        var actionMenuView: ActionMenuView? = null

        // ----- Search ActionMenuView
        for (i in 0..<main_toolbar!!.getChildCount()) {
            val child = main_toolbar!!.getChildAt(i)
            if (child is ActionMenuView) {
                actionMenuView = child
                break
            }
        }

        // ----- Search main menu item
        if (actionMenuView != null) {
            for (j in 0..<actionMenuView.getChildCount()) {
                val child = actionMenuView.getChildAt(j)
                if (child.getId() == type.id) {
                    mainMenuItemView = child
                    break
                }
            }
        }

        return mainMenuItemView
    }

    /**
     * Keeps only the playing languages the TTS engine reports as supported, then maps each one to
     * a LanguageCode by id. If the manager is not ready, or the engine is null (the comparison
     * with true fails), nothing is kept. For example, with both sides supported the result has two
     * codes.
     */
    private val ttsLanguages: List<LanguageCode>
        get() {
            val playingLanguages = getPlayingLanguages()

            val result: MutableList<Language> = ArrayList<Language>()
            for (language in playingLanguages) {
                val isLanguageSupported = getTtsManager().isReady()
                        && getTtsManager().getEngine()?.isLanguageSupported(language) == true
                if (isLanguageSupported) {
                    result.add(language)
                }
            }

            return result.map { language: Language -> LanguageCode.getById(language.id) }
        }

    /**
     * RESET_BUTTON is deliberately a no-op, so the reset button keeps its layout visibility.
     */
    private fun hideControlButton(buttonType: ControlButtonType) {
        when (buttonType) {
            ControlButtonType.RESET_BUTTON -> {}
            ControlButtonType.PLAY_BUTTON -> this._imageViewControlPlayButton.setVisibility(View.GONE)
            ControlButtonType.PAUSE_BUTTON -> this._imageViewControlPauseButton.setVisibility(View.GONE)
        }
    }

    /**
     * True only when TTS is ready and at least one playing language is supported. The &&
     * short-circuit skips computing ttsLanguages when TTS is not ready.
     */
    private val isVisibleTTSMenuItem: Boolean
        get() {
            return getTtsManager().isReady() && !this.ttsLanguages.isEmpty()
        }

    override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()

        // Loads the base chosen by baseIndex and resets its current window before the view model
        // reads it.
        val entireDataBase: IEntireDataBase = this.getDatabase().entireDataBase!!
        this.currentBase = entireDataBase.getBaseById(baseIndex!!.toInt())
        this.currentBase!!.resetCurrentWindow()
        // Any failure below, including a null gameOptions hitting !!, is logged and swallowed. The
        // service and the game then may not start, but the home-as-up step after the block still
        // runs.
        try {
            val gameOptions: IGameOption? = this.getDatabase().entireDataBase!!.gameOption

            this.languagePair = currentBase!!.languagePair
            // The preference is flipped when the pair is already reversed, and the result is
            // written back into the pair. For example, preference true with a reversed pair gives
            // false, and the pair is then marked not reversed.
            this.langDirection = getLanguagePreferenceSources().languageDirection
            if (this.languagePair.isReversed()) {
                this.langDirection = !langDirection
            }
            languagePair.setReversed(this.langDirection)

            _presenter.setCategory(this.currentBase!!, this.langDirection, gameOptions!!)

            // The service is started with the direction computed above. Only then are the activity
            // view model and the game started.
            startPlayerService()
            _activityPresenter.start()
            startGame()
        } catch (e: Exception) {
            AppLogger.error("PlayerActivity::onAfterDatabaseCreation", e)
        }

        if (this.getActionBar() != null) {
            this.getActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Goes through the same path as the on-screen pause button, so the view model's state and its
     * button streams stay consistent.
     */
    private fun pause() {
        _activityPresenter.onControlButtonPressed(ControlButtonType.PAUSE_BUTTON)
    }

    /**
     * Called each time the settings item opens its submenu. It hides the copy-word entry every
     * time.
     */
    private fun prepareSubMenu() {
        setMenuItemVisibility(R.id.game_copy_current_word_menu_item, false)
    }

    /**
     * The counterpart of pause, routed as a press of the play button.
     */
    private fun resume() {
        _activityPresenter.onControlButtonPressed(ControlButtonType.PLAY_BUTTON)
    }

    private fun setControlButtonVisibility(visibility: Boolean) {
        this._constraintLayoutButtons.setVisibility(if (visibility) View.VISIBLE else View.GONE)
    }

    private fun setCurrentWord(index: Int) {
        this.sbCurrentWord!!.setProgress(index)
    }

    private fun setMaxWords(maxWords: Int) {
        this.sbCurrentWord!!.setMax(maxWords)
    }

    /**
     * Does nothing when the toolbar or the item is missing.
     */
    private fun setMenuItemVisibility(menuItemId: Int, visibility: Boolean) {
        if (this.main_toolbar != null) {
            val menuItem = this.main_toolbar!!.getMenu().findItem(menuItemId)
            if (menuItem != null) {
                menuItem.setVisible(visibility)
            }
        }
    }

    private fun showControlButton(buttonType: ControlButtonType) {
        when (buttonType) {
            ControlButtonType.RESET_BUTTON -> {}
            ControlButtonType.PLAY_BUTTON -> this._imageViewControlPlayButton.setVisibility(View.VISIBLE)
            ControlButtonType.PAUSE_BUTTON -> this._imageViewControlPauseButton.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Pauses and opens the popup only when an anchor view is found. Otherwise the tap has no
     * effect. Font changes go to the player view model per language, with the modifier the popup
     * reports.
     */
    private fun showFontSize() {
        val popupWindowOption = getPopupWindowMenuItemView(PopupWindowType.FONT_SIZE)
        if (popupWindowOption != null) {
            this.pause()
            val langSide1 = LanguageCode.getById(getPlayingLanguages().get(0).id)
            val langSide2 = LanguageCode.getById(getPlayingLanguages().get(1).id)
            FontSizeWindow.newInstance(this, langSide1, langSide2, object : FontSizeWindow.OnChangeListener {
                override fun onChange(language: LanguageCode, modifier: Int) {
                    _presenter.onUpdateFontSize(language, modifier)
                }
            }).show(main_toolbar, popupWindowOption)
        }
    }

    private fun showHelpDialog() {
        try {
            // The dialog is shown first and playback paused right after. The positive button
            // resumes. Any exception while building or showing the dialog is only logged.
            SyladexPopupDialog.Builder(this)
                .content(
                    getLocalizer().getStringFromHtml(
                        this,
                        R.string.game_auto_player
                    )
                )
                .restrictWidth(
                    UiUtils.resolveTypedValue(
                        this,
                        R.dimen.popupInfoDialogSize
                    ).getFloat()
                )
                .onPositive {
                    this.resume()
                }.show()
            this.pause()
        } catch (e: Exception) {
            AppLogger.error("showHelpDialog", e)
        }
    }

    /**
     * Playback is paused while the dialog is open. A positive callback always resumes, but the
     * fields are redrawn only for an OK result.
     */
    private fun showSettingsDialog() {
        SyladexGameSettingsDialog.Builder(
            this, gameSettings,
            GameType.LEARN_IT, GameTypeMode.PLAYER, this.getLearningLanguage()
        )
            .onResultPositive { result: SyladexGameSettingsDialog.DialogResult? ->
                if (result != null) {
                    if (result.result == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
                        _presenter.onUpdateFieldVisualization()
                    }
                }
                resume()
            }.show()
        pause()
    }

    /**
     * Returns null if there is no toolbar, no menu or no hide-word item.
     */
    fun getHideWordMenuItem(): MenuItem? {
        var findItem: MenuItem? = null
        if (this.main_toolbar != null) {
            val menu = this.main_toolbar!!.getMenu()
            if (menu != null) {
                findItem = menu.findItem(R.id.game_hide_word_menu_item)
            }
        }
        return findItem
    }

    /**
     * The supported languages and PLAYER mode are stored on the shared mediator before the dialog
     * is shown, so the dialog can read them. Playback is paused first.
     */
    private fun showSpeechRate() {
        val mediator =
            getMainApplication().getGeneralProvider().getMediatorsProvider().getTtsSettingsMediator()
        mediator.setCheckTtsLanguages(
            TtsSettingsMediator.CheckInfo(this.ttsLanguages, SpeakerMode.PLAYER)
        )
        this.pause()
        val dialog = TtsSettingsDialog()
        dialog.show(this.getSupportFragmentManager(), TtsSettingsDialog::class.java.getName())
    }

    /**
     * Always true, so shouldSpeak depends only on isVisibleTTSMenuItem.
     */
    private fun speakButton(): Boolean {
        return true
    }

    /**
     * On failure it logs and calls finish without setResult. The caller therefore gets Android's
     * default RESULT_CANCELED rather than RESULT_OK.
     */
    private fun startGame() {
        try {
            this.setTitle(R.string.dialog_game_mode_player)
            _presenter.start()
        } catch (e: Exception) {
            AppLogger.error("PlayerActivity::startGame", e)
            finish()
        }
    }

    /**
     * The native language is whichever side of the pair is not the learning language. The start
     * bundle carries the base index, both language ids and the direction computed in
     * onAfterDatabaseCreation.
     */
    private fun startPlayerService() {
        val learningLanguage = this.getLearningLanguage()
        val nativeLanguage = this.languagePair.getOtherLanguage(learningLanguage)
        val reversedDirection = this.langDirection

        val initBundle = PlayerIntentBuilder
            .InitBundle(baseIndex!!.toInt(), nativeLanguage.id, learningLanguage.id, reversedDirection)

        val playerIntent =
            PlayerIntentBuilder(this).setCommand(PlayerIntent.Command.START_SERVICE, initBundle)
                .build()

        ServiceLauncher.launch(this, playerIntent)
    }

    /**
     * The stop command carries no bundle, unlike the start command.
     */
    private fun stopService() {
        val stopIntent =
            PlayerIntentBuilder(this).setCommand(PlayerIntent.Command.STOP_SERVICE, null).build()
        ServiceLauncher.launch(this, stopIntent)
    }

    private fun switchHideWordMenu() {
        _activityPresenter.onSwitchCurrentRecordHideIndex()
    }

    override fun getSpeakable(): ISpeakable {
        return this
    }

    /**
     * Only logs the change. The activity keeps its state for changes it handles itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLogger.debug("onConfigurationChanged: orientation " + newConfig.orientation + " keyboard " + newConfig.keyboardHidden)
    }

    /**
     * The order matters. The view models exist before PlayerView is initialized and before the
     * listeners refer to them. The connector is attached before onCreate is called on the view
     * model. baseIndex is read before the database is opened, and initializeDatabase comes last so
     * the database callback finds the controls and observers ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_player)
        this._model = getMainApplication()
            .getGeneralProvider()
            .getModelsProvider()
            .getPlayerModel()

        this._view = PlayerView(this,
            Runnable {
                _activityPresenter.onTouchEvent()
            }, lifecycleScope
        )
        this._playerServiceConnector = PlayerServiceConnector(this)
        this._presenter = this.getViewModelsProvider().getPlayerViewModel()
        this._view.initialize(_presenter)

        this._activityPresenter = this.getViewModelsProvider().getPlayerActivityViewModel()
        this._activityPresenter.attach(this._playerServiceConnector!!)

        this.initToolbar(R.string.dialog_game_mode_player)

        val bundle = intent.extras
        baseIndex = if (bundle == null) {
            AppLogger.error("Error get base from game" + PlayerActivity::class.java.getSimpleName())
            "0"
        } else {
            // getString returns null when the key is missing, which leaves baseIndex null.
            bundle.getString(ACTIVITY_PARAM.BASEINDEX.name)
        }

        this._activityPresenter.onCreate()
        this._presenter.onCreate()
        this.assignControls()
        this.adjustControls()
        this.assignListeners()
        this.attachObservers()

        this.initializeDatabase()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = this.getMenuInflater()
        inflater.inflate(R.menu.activity_player_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Stops and destroys the player view model, then the activity view model, and only then clears
     * the subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()
        _presenter.stop()
        _presenter.onDestroy()
        _activityPresenter.onDestroy()
        _disposables.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()

        if (itemId == R.id.game_help_menu_item) {
            this.showHelpDialog()
            return true
        }
        // Home uses the same stop-then-exit sequence as the back callback.
        if (itemId == android.R.id.home) {
            this.stopService()
            this.backButtonPressed()
            return true
        }
        if (itemId == R.id.action_settings_item) {
            this.prepareSubMenu()
            return false //  pass for subMenu creation
        }
        if (itemId == R.id.game_font_size_menu_item) {
            this.showFontSize()
            return true
        }
        if (itemId == R.id.game_speech_rate_menu_item) {
            this.showSpeechRate()
            return true
        }
        if (itemId == R.id.game_settings_menu_item) {
            this.showSettingsDialog()
            return true
        }
        if (itemId == R.id.game_hide_word_menu_item) {
            this.switchHideWordMenu()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on each menu preparation. It retints the icons and recomputes whether the speech-rate
     * item is visible.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        this.updateAllMenuItems(menu)
        this.updateMenuItemVisibility(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Uses the selected tint while the word is hidden and the normal toolbar tint otherwise. A
     * null item is ignored.
     */
    private fun updateHideWordMenuItem(mi: MenuItem?, state: Boolean) {
        if (mi != null) {
            val colorCode: Int = if (state) R.attr.toolbarIconSelected else R.attr.toolbarIconColor
            UiUtils.tintMenuItem(mi, UiUtils.getThemeColor(this, colorCode))
        }
    }

    private fun updateMenuItemVisibility(menu: Menu?) {
        if (menu != null) {
            val mi = menu.findItem(R.id.game_speech_rate_menu_item)
            if (mi != null) {
                mi.setVisible(this.isVisibleTTSMenuItem)
            }
        }
    }

    override fun onSpeak(word: IWord, muteBasedOnSettings: Boolean) {
    }

    /**
     * Once the speaker finishes initializing, TTS readiness may have changed, so the speech-rate
     * visibility is computed again. With no menu nothing changes.
     */
    override fun onSpeakerInited(manager: SpeakerManager, ready: Boolean) {
        super.onSpeakerInited(manager, ready)
        this.updateMenuItemVisibility(this.getMenu())
    }

    override fun selectGame(type: GameType) {
    }

    /**
     * Speaking is allowed only while the speech-rate item would be visible, that is, when TTS is
     * ready with a supported playing language.
     */
    override fun shouldSpeak(): Boolean {
        return this.isVisibleTTSMenuItem && this.speakButton()
    }

    override fun showTtsVoiceHint() {
    }

    /**
     * Both loops currently tint with the same toolbarIconColor attribute. Items missing from the
     * menu are skipped.
     */
    private fun updateAllMenuItems(menu: Menu?) {
        if (menu != null) {
            val settingsIconColor: Int = UiUtils.getThemeColor(this, R.attr.toolbarIconColor)

            val iconColor: Int = UiUtils.getThemeColor(this, R.attr.toolbarIconColor)

            for (itemId in mGameMenuSettingItems) {
                val mi = menu.findItem(itemId)
                if (mi != null) {
                    UiUtils.tintMenuItem(mi, iconColor)
                }
            }

            for (itemId in mGameMenuSettingSubItems) {
                val mi = menu.findItem(itemId)
                if (mi != null) {
                    UiUtils.tintMenuItem(mi, settingsIconColor)
                }
            }
        }
    }

    private fun updateCategoryName(_categoryName: String) {
        this.setTitle(_categoryName)
    }

    /**
     * Target of the hideCurrentRecord stream. It does nothing until the toolbar menu holds the
     * hide-word item.
     */
    private fun updateHideWordMenuItem(hide: Boolean) {
        val hideWordMenuItem = this.getHideWordMenuItem()
        if (hideWordMenuItem != null) {
            this.updateHideWordMenuItem(hideWordMenuItem, hide)
        }
    }

    /**
     * The constant's name, BASEINDEX, is used as the key for the base index in the intent extras.
     */
    enum class ACTIVITY_PARAM {
        BASEINDEX
    }

    /**
     * Maps each popup type to the menu item id whose action view anchors the popup.
     */
    enum class PopupWindowType(val id: Int) {
        FONT_SIZE(R.id.game_font_size_menu_item);
    }

    companion object {
        /**
         * Top-level toolbar items retinted on every menu preparation. The second list holds the
         * entries inside the settings submenu.
         */
        private val mGameMenuSettingItems: List<Int> =
            ImmutableList.of<Int>(R.id.game_font_size_menu_item, R.id.game_speech_rate_menu_item, R.id.action_settings_item)

        private val mGameMenuSettingSubItems: List<Int> =
            ImmutableList.of<Int>(R.id.game_settings_menu_item, R.id.game_help_menu_item)
    }
}

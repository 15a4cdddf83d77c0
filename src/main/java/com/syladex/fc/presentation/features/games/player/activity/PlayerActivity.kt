/*
 * Runs an automatic word player for one category ("base") and relays its state and user input
 * between the screen and a background player service. onCreate resolves the category id from the
 * intent extra or from the player settings service, then wires the PlayerView, the two view models
 * and the controls. Once onAfterDatabaseCreation runs, it loads the base, works out the language
 * direction, hands the category to PlayerViewModel, starts the player service and starts playback.
 * From then on, observed streams from PlayerActivityViewModel drive the progress bar, title,
 * control buttons and hide-word icon, and taps go back through onControlButtonPressed. Each dialog
 * pauses playback and resumes it when closed.
 */
package com.syladex.fc.presentation.features.games.player.activity

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.common.collect.ImmutableList
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.tts.TtsManager
import app.util2.Logger
import app.util2.getResourceValue
import app.util2.getThemeColor
import app.util2.tintMenuIcon
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.data.models.PlayerModel
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.controls.progress_bars.ProgressSeekBar
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameActivity
import com.syladex.fc.presentation.features.games.learn.view.ReviewItViewPager
import com.syladex.fc.presentation.features.games.learn.window.FontSizeWindow
import com.syladex.fc.presentation.features.games.player.activity.enums.ControlButtonType
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerActivityViewModel
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerServiceConnector
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerViewModel
import com.syladex.fc.presentation.features.games.player.activity.views.PlayerView
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerIntent
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerIntentBuilder
import com.syladex.fc.presentation.features.games.player.service.PlayerSettingsService
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGameOption
import tts.TtsSettingsMode

/**
 * Player screen that also serves as its own ISpeakable through getSpeakable.
 */
class PlayerActivity:
    AbstractThemeActivityAppCompat(),
    IGameActivity
{
    /**
     * Data
     * */
    enum class PopupWindowType(val id: Int) { FONT_SIZE(R.id.game_font_size_menu_item) }
    // The constant's toString(), "BASEINDEX", is the intent extra key read in onCreate.
    enum class ACTIVITY_PARAM { BASEINDEX }

    /**
     * Static members
     * */
    companion object {
        /**
         * updateAllMenuItems tints these toolbar item ids with one colour value and the ids in
         * mGameMenuSettingSubItems with the other; ids missing from the inflated menu are skipped
         * because findItem returns null.
         */
        private val mGameMenuSettingItems: List<Int> = ImmutableList.of(R.id.game_font_size_menu_item, R.id.game_speech_rate_menu_item, R.id.action_settings_item)
        private val mGameMenuSettingSubItems: List<Int> = ImmutableList.of(R.id.game_settings_menu_item, R.id.game_help_menu_item)
    }

    /**
     * User controls
     * */
    private var main_toolbar: Toolbar? = null
    // Nullable until assignControls runs; setCurrentWord and setMaxWords assert it non-null, so
    // they depend on that call having happened.
    private var sbCurrentWord: ProgressSeekBar? = null
    // These lateinit views are assigned only in assignControls, which runs only when a category
    // index was resolved; listeners and observers that touch them are attached after it.
    private lateinit var _frameLayout: FrameLayout

    private lateinit var _constraintLayoutButtons: ConstraintLayout
    private lateinit var _imageViewControlPlayButton: ImageView
    private lateinit var _imageViewControlPauseButton: ImageView
    private lateinit var _imageViewControlResetButton: ImageView


    /**
     * Playback/View members
     * */
    private lateinit var _model: PlayerModel
    private lateinit var _view: PlayerView
    private lateinit var _presenter: PlayerViewModel
    private lateinit var _activityPresenter: PlayerActivityViewModel
    // Set in onAfterDatabaseCreation; getPlayingLanguages asserts it non-null, so the TTS menu
    // checks need the base loaded first.
    private var currentBase: IBase? = null
    // Category id kept as text; onAfterDatabaseCreation checks that it parses as an Int before
    // using it.
    private var baseIndex: String? = null
    // Lazy, so the connector is built on first use, when onCreate attaches it to the activity view
    // model.
    private val _playerServiceConnector: PlayerServiceConnector by lazy { PlayerServiceConnector(this) }


    /**
     * Helpers
     * */
    private fun getPlayerSettingsService(): PlayerSettingsService {
        return dependencies.infrastructure.services.playerSettingsService
    }

    // True only when the speaker is ready and at least one of the two playing languages is
    // supported by the current TTS settings.
    private fun isVisibleTTSMenuItem(): Boolean = ttsManager.isSpeakerReady() && getTtsLanguages().isNotEmpty()

    override val isEnableMemoryChecker: Boolean get() = false

    private fun getGameSettings() = dependencies.infrastructure.configurations.settings.gameSettings


    // Clears Glide's memory cache before returning RESULT_OK to the caller.
    override fun finishNormal() {
        Glide.get(this).clearMemory()
        setResult (Activity.RESULT_OK)
        finish()
    }

    private fun getMenu(): Menu? {
        return main_toolbar?.menu
    }
    // Sends a STOP_SERVICE command to the player service as a startService intent with no init
    // bundle.
    private fun stopService()  {
        startService(PlayerIntentBuilder(this).setCommand(PlayerIntent.Command.STOP_SERVICE, null).build())
    }


    // Only the speech-rate item is toggled; it is called both on speaker init and on menu
    // preparation, so its visibility follows speaker readiness.
    private fun updateMenuItemVisibility(menu: Menu?) {
        menu?.let { m ->
            m.findItem(R.id.game_speech_rate_menu_item)?.let { item ->
                item.isVisible = isVisibleTTSMenuItem()
            }
        }
    }

    private fun updateAllMenuItems(menu: Menu?) {
        menu?.let { m ->
            val toolbarIconColor = getThemeColor(R.attr.toolbarIconColor)
            val toolbarIconSelected = getThemeColor(R.attr.toolbarIconColor)

            mGameMenuSettingItems.forEach { mip ->
                m.findItem(mip)?.let {
                    tintMenuIcon(toolbarIconSelected, it)
                }
            }

            mGameMenuSettingSubItems.forEach { mip ->
                m.findItem(mip)?.let {
                    tintMenuIcon(toolbarIconColor, it)
                }
            }
        }
    }

    /**
     * API
     * */
    override fun onSpeakerInited(
        speaker: TtsManager,
        success: Boolean
    ) {
        super.onSpeakerInited(speaker, success)
        // Speaker readiness has just changed, so the speech-rate item's visibility is re-evaluated
        // against the current menu.
        updateMenuItemVisibility(getMenu())
    }

    override fun shouldSpeak(): Boolean {
        return isVisibleTTSMenuItem() && speakButton()
    }
    override fun onSpeak(word: IWord, muteBasedOnSettings: Boolean) {
    }

    override fun getSpeakable(): ISpeakable {
        return this
    }
    // Returns [first side, second side] of the base's language pair; showFontSize relies on this
    // order when reading indexes 0 and 1.
    private fun getPlayingLanguages() = currentBase!!.let {
        val languagePair = it.languagePair as LanguagePair2
        listOf(languagePair.getLanguage(LanguageSide.FIRST), languagePair.getLanguage(LanguageSide.SECOND))
    }

    // Playing languages that the speech engine supports
    private fun getTtsLanguages(): List<LanguageType> = getPlayingLanguages().filter { language ->
        ttsManager.isSpeakerReady() && ttsManager.currentSettings?.let { settings ->
            settings.isLanguageSupported(language)
        } ?: false

    }.map { LanguageType.getById((it as LanguageType).id) }

    override fun showTtsVoiceHint() {
    }

    override fun selectGame(type: GameType) {
    }

    // Builds the init bundle from the category id, the native language (the partner of the
    // learning language) and the direction. Only called after onAfterDatabaseCreation has checked
    // that baseIndex parses, so toInt() gets a valid number.
    private fun startPlayerService() {
        val learningLanguage = this.getLearningLanguage()

        val nativeLanguage = this.languagePair.getPartner(learningLanguage)
        val direction = this.langDirection

        val initBundle = PlayerIntentBuilder.InitBundle(
            baseIndex!!.toInt(),
            (nativeLanguage as LanguageType).id,
            (learningLanguage as LanguageType).id,
            direction
        )
        val intent = PlayerIntentBuilder(this)
            .setCommand(PlayerIntent.Command.START_SERVICE, initBundle).build()
        // From Android O, a service started this way must call startForeground soon after, which
        // lets it keep playing with the screen in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_player)

        _model = mainApplication.provider.data.models.playerModel
        // The touch lambda reads _activityPresenter only when invoked, so it may be assigned a few
        // lines later.
        _view = PlayerView(this, { _activityPresenter.onTouchEvent() }, lifecycleScope)

        _presenter = this.viewModelsProvider.playerViewModel
        // _presenter must be assigned before the view is initialized with it.
        _view.initialize(_presenter)

        _activityPresenter = this.viewModelsProvider.playerActivityViewModel
        _activityPresenter.attach(_playerServiceConnector)

        initToolbar(R.string.dialog_game_mode_player)

        // Without an explicit category, fall back to the one of the running player service
        val index = intent.getExtras()?.getString(ACTIVITY_PARAM.BASEINDEX.toString())
            ?: getPlayerSettingsService().serviceCategoryId
                .let { if(it < 0) null else it }
                ?.toString()
        baseIndex = index

        if (baseIndex != null)
        {
            // Order matters: the view models are created first, then the controls are found, their
            // listeners set and observers attached (observer callbacks write to those controls),
            // and the database is initialized last.
            _activityPresenter.onCreate()
            _presenter.onCreate()

            assignControls()
            adjustControls()
            assignListeners()

            attachObservers()
            initializeDatabase()
        } else {
            log.error("Error get base from gamePlayerActivity", Exception("Error get base from gamePlayerActivity"))
            finish()
        }
    }

    private fun assignControls() {
        sbCurrentWord = findViewById(R.id.pb_current_word)

        main_toolbar = findViewById(R.id.main_toolbar)
        _frameLayout = findViewById(R.id.framelayout_main)

        // Player
        _constraintLayoutButtons = findViewById(R.id.constraintlayout_control_buttons)
        _imageViewControlResetButton = findViewById(R.id.imageview_control_reset_button)
        _imageViewControlPlayButton = findViewById(R.id.imageview_control_play_button)
        _imageViewControlPauseButton = findViewById(R.id.imageview_control_pause_button)
    }

    private fun adjustControls() {
        // Swiping is disabled so pages change only when the player advances them.
        findViewById<ReviewItViewPager>(R.id.viewpager_words).enableSwipeability(false);
        ActivityHelper.adjustScreenOnWhileLearning(this)
    }



    // The exit-signal path ends here without sending STOP_SERVICE, unlike the back and home paths,
    // which call stopService first.
    private fun exitFromPlayer() = backButtonPressed()
    // Stops the activity view model and clears the player settings service state before finishing
    // with RESULT_OK.
    private fun backButtonPressed() {
        _activityPresenter.stop()
        getPlayerSettingsService().removeServiceState()
        finishNormal()
    }

    private fun setControlButtonVisibility(
        value: Boolean
    ) {
        // GONE also removes the button row from layout, not just from view.
        _constraintLayoutButtons.visibility = if (value) View.VISIBLE else View.GONE
    }

    // Only play and pause are toggled; the reset button's visibility is left as laid out.
    private fun hideControlButton(
        buttonType: ControlButtonType
    ) {
        when(buttonType) {
            ControlButtonType.PLAY_BUTTON -> {
                _imageViewControlPlayButton.visibility = View.GONE
            }
            ControlButtonType.PAUSE_BUTTON -> {
                _imageViewControlPauseButton.visibility = View.GONE
            }
            ControlButtonType.RESET_BUTTON -> {
            }
        }
    }

    private fun showControlButton(
        buttonType: ControlButtonType
    ) {
        when(buttonType) {
            ControlButtonType.PLAY_BUTTON -> {
                _imageViewControlPlayButton.visibility = View.VISIBLE
            }
            ControlButtonType.PAUSE_BUTTON -> {
                _imageViewControlPauseButton.visibility = View.VISIBLE
            }
            ControlButtonType.RESET_BUTTON -> {
            }
        }
    }

    // Scans the toolbar's direct children for the first ActionMenuView and returns its child whose
    // id matches the item. It stops after that view, so an item in the overflow menu, or one not
    // yet laid out, yields null.
    private fun getPopupWindowMenuItemView(popupWindowType: PopupWindowType): View? {
        val viewGroup: ViewGroup = main_toolbar!!
        for (i in 0 until viewGroup.childCount) {
            val actionMenuView = viewGroup.getChildAt(i)
            if (actionMenuView is ActionMenuView) {
                for (j in 0 until actionMenuView.childCount) {
                    val v = actionMenuView.getChildAt(j)
                    if (v.id == popupWindowType.id) {
                        return v
                    }
                }
                break
            }
        }
        return null
    }

    private fun showFontSize() {
        // Playback pauses only when an anchor view exists; the dismiss listener resumes it.
        getPopupWindowMenuItemView(PopupWindowType.FONT_SIZE)?.let { menuAnchorView ->
            pause()
            val ll = getPlayingLanguages()
            FontSizeWindow.newInstance(
                this,
                LanguageType.getById((ll[0] as LanguageType).id),
                LanguageType.getById((ll[1] as LanguageType).id),
                object: FontSizeWindow.OnChangeListener {
                override fun onChange(
                    targetInternal: LanguageType,
                    preferenceManagerFontModifyPercent: Int
                ) {
                    // Forwards the chosen font percentage for one language to the player view
                    // model.
                    _presenter.onUpdateFontSize(targetInternal, preferenceManagerFontModifyPercent)
                }
            }).apply { setOnDismissListener { resume() } }.show(main_toolbar, menuAnchorView)
        }
    }

    private fun speakButton(): Boolean {
        return true
    }

    // Pause and resume go through the same control-button path as the on-screen buttons, so the
    // view model's button state stays in sync.
    private fun pause() {
        _activityPresenter.onControlButtonPressed(ControlButtonType.PAUSE_BUTTON)
    }

    private fun resume() {
        _activityPresenter.onControlButtonPressed(ControlButtonType.PLAY_BUTTON)
    }

    private fun setCurrentWord(
        index: Int
    ) {
        sbCurrentWord!!.progress = index
    }

    private fun setMaxWords(
        max: Int
    ) {
        sbCurrentWord!!.max = max
    }

    private fun updateCategoryName(
        name: String
    ) {
        title = name
    }

    // Hides the copy item and syncs the hide-word icon when the settings submenu opens;
    // hideCurrentRecord must already hold a value because it is asserted non-null.
    private fun prepareSubMenu() {
        setMenuItemVisibility(R.id.game_copy_current_word_menu_item, false)
        updateHideWordMenuItem(_activityPresenter.hideCurrentRecord.value!!)
    }

    private fun setMenuItemVisibility(menuItemId: Int, isVisible: Boolean) {
        main_toolbar?.menu?.findItem(menuItemId)?.let {
            it.isVisible = isVisible
        }
    }

    private fun assignListeners() {
        _frameLayout.setOnClickListener { _activityPresenter.onTouchEvent() }
        _imageViewControlResetButton.setOnClickListener { _activityPresenter.onControlButtonPressed(ControlButtonType.RESET_BUTTON) }
        _imageViewControlPlayButton.setOnClickListener { _activityPresenter.onControlButtonPressed(ControlButtonType.PLAY_BUTTON) }
        _imageViewControlPauseButton.setOnClickListener { _activityPresenter.onControlButtonPressed(ControlButtonType.PAUSE_BUTTON) }
        // The callback is created enabled, so every back press stops the service and exits through
        // backButtonPressed.
        onBackPressedDispatcher.addCallback(this,  object: OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    stopService()
                    backButtonPressed()
                }
            })
    }
    private fun attachObservers() {

        subscribe(_activityPresenter.exitSignal) { if (it) exitFromPlayer() }
        subscribe(_activityPresenter.updateCategoryName) { name -> updateCategoryName(name) }
        // Negative progress or maximum values are ignored, so the seek bar keeps its last values.
        subscribe(_activityPresenter.currentWord) { if (it >= 0) setCurrentWord(it) }
        subscribe(_activityPresenter.maxWords) { if (it >= 0) setMaxWords(it) }
        subscribe(_activityPresenter.controlButtonVisibility) { setControlButtonVisibility(it) }
        // Every button type is shown or hidden on each emission; for example, {PAUSE_BUTTON} shows
        // pause and hides play.
        subscribe(_activityPresenter.controlButtons) { visibleButtons ->
            ControlButtonType.entries.forEach { type ->
                if (visibleButtons.contains(type)) {
                    showControlButton(type)
                } else {
                    hideControlButton(type)
                }
            }
        }
        subscribe(_activityPresenter.hideCurrentRecord) { updateHideWordMenuItem(it) }
    }

    // Null until the toolbar menu has been inflated.
    fun getHideWordMenuItem(): MenuItem? {
        return this.main_toolbar?.menu?.findItem(R.id.game_hide_word_menu_item)
    }

    // The selected colour marks the current record as hidden; otherwise the normal icon colour is
    // used.
    private fun updateHideWordMenuItem(mi: MenuItem?, isHide: Boolean) {
        mi?.let {
            tintMenuIcon(getThemeColor(if (isHide) R.attr.toolbarIconSelected else R.attr.toolbarIconColor), it)
        }
    }


    private fun switchHideWordMenu() {
        _activityPresenter.onSwitchCurrentRecordHideIndex()
    }

    private fun updateHideWordMenuItem(
        isHiden: Boolean
    ) {
        getHideWordMenuItem()?.let { updateHideWordMenuItem(it, isHiden) }
    }

    override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()
        // Finishes the activity when the index is missing or not numeric, or when no base has that
        // id.
        baseIndex.let { index ->
            if (index != null && index.toIntOrNull() != null) {
                currentBase = getDatabase().getEntireDataBase()?.getBaseById(index.toInt())
                currentBase?.also { base ->
                    run {
                        // Resets the base's current window before the player view model receives
                        // the category.
                        base.resetCurrentWindow()
                        try {
                            val operations = getDatabase().getEntireDataBase()!!
                            val options: IGameOption = operations.getGameOption()
                            this.languagePair = base.getLanguagePair()
                            // The stored preference is flipped when the pair is already reversed,
                            // and the result becomes the new reversed flag; for example,
                            // preference true with reversed true gives direction false and
                            // reversed false.
                            langDirection = languagePreferenceSources.getLanguageDirection()
                            if (languagePair.reversed) {
                                langDirection = !langDirection
                            }
                            languagePair.reversed = langDirection
                            // The category is handed over before the service and game start, since
                            // both run on it.
                            _presenter.setCategory(base, langDirection, options)

                            startPlayerService()
                            _activityPresenter.start()
                            startGame()

                        } catch (ex: Exception) {
                            // Errors here are only logged, so the activity stays open; home-up is
                            // enabled in either case.
                            Logger.error("PlayerActivity::onAfterDatabaseCreation", ex)
                        }
                        actionBar?.let { it.setDisplayHomeAsUpEnabled(true) }
                    }
                } ?: run {
                    log.error("PlayerActivity::onAfterDatabaseCreation, currentBase == null", Exception("PlayerActivity::onAfterDatabaseCreation, currentBase == null"))
                    finish()
                }
            } else {
                log.error("PlayerActivity::onAfterDatabaseCreation, index != null && index.toIntOrNull() != null", Exception("PlayerActivity::onAfterDatabaseCreation, index != null && index.toIntOrNull() != null"))
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.activity_player_menu, menu);
        // Inflated before the base handling so the player items exist for later findItem lookups.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player view model is stopped before it and the activity view model are destroyed.
        _presenter.stop()
        _presenter.onDestroy()
        _activityPresenter.onDestroy()
    }

    private fun startGame() {
        try {
            // Any failure while starting leaves the screen unusable, so the activity finishes.
            setTitle(R.string.dialog_game_mode_player);
            _presenter.start()
        } catch(ex: Exception) {
            Logger.error("PlayerActivity::startGame", ex)
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only logs the new orientation and keyboard state; no layout is rebuilt here.
        Logger.getInstance()
            .debug("onConfigurationChanged: orientation " + newConfig.orientation + " keyboard " + newConfig.keyboardHidden)
    }

    private fun showHelpDialog() {
        // Playback pauses after the dialog shows and resumes on the positive button; if showing
        // throws, the pause is skipped.
        try {
            SyladexPopupDialog.Builder(this)
                    .content(localizer.getStringFromHtml(this, R.string.game_auto_player))
                    .restrictWidth(getResourceValue(R.dimen.popupInfoDialogSize).float)
                    .onPositive { resume() }
                    .show()
            pause()
        } catch (ex: Exception) {
            Logger.error("showHelpDialog", ex)
        }
    }

    // Settings are opened for LEARN_IT in PLAYER mode; the field view is refreshed only on an OK
    // result, but playback resumes on any positive callback.
    private fun showSettingsDialog() {
        SyladexGameSettingsDialog
                .Builder(
                    this,
                    getGameSettings(),
                    GameType.LEARN_IT, GameTypeMode.PLAYER, getLearningLanguage()
                )
                .onResultPositive { result ->
                    if (result != null && result.result == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
                        _presenter.onUpdateFieldVisualization()
                    }
                    resume()
                }
                .show()
        pause()
    }

    private fun showSpeechRate() {
        // The mediator receives the languages to check before the dialog is shown, so the dialog
        // can read them; playback is paused here and not resumed by this method.
        mainApplication.provider.presentation.mediatorsProvider.ttsSettingsMediator.checkTtsLanguages = (
            TtsSettingsMediator.CheckInfo(getTtsLanguages(), TtsSettingsMode.PLAYER)
        )
        pause()
        TtsSettingsDialog().show(supportFragmentManager, TtsSettingsDialog::class.java.getName())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.game_help_menu_item -> {
                showHelpDialog()
                return true
            }
            android.R.id.home -> {
                stopService()
                backButtonPressed()
                return true
            }
            // Returning false lets normal menu handling continue so the submenu still opens after
            // prepareSubMenu.
            R.id.action_settings_item -> {
                prepareSubMenu()
                return false
            }
            R.id.game_font_size_menu_item -> {
                showFontSize()
                return true
            }
            R.id.game_speech_rate_menu_item -> {
                showSpeechRate()
                return true
            }
            R.id.game_settings_menu_item -> {
                showSettingsDialog()
                return true
            }
            R.id.game_hide_word_menu_item -> {
                switchHideWordMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Re-tints the icons and re-checks speech-rate visibility each time the menu is prepared.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateAllMenuItems(menu)
        updateMenuItemVisibility(menu)
        return super.onPrepareOptionsMenu(menu)
    }

}

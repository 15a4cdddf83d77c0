/*
 * Runs the automatic word player as a game-mode activity with one registered mode: a review view
 * and presenter pair. Taps on the game frame or on the view switch between pause and resume.
 * Pausing also stops the presenter and shows a pause icon. Text-to-speech settings and font-size
 * popups pause playback first and work on the current pair's two languages. Any stop finishes the
 * activity, and a stop that was not caused by the back button sets a preference that the player
 * went into the background.
 */
package com.syladex.fc.game.auto_play

import app.util2.Logger as LogManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator
import com.syladex.fc.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.BaseModeActivity
import com.syladex.fc.game.auto_play.presenters.AutoPlayReviewItPresenter
import com.syladex.fc.game.auto_play.views.AutoPlayReviewItView
import com.syladex.fc.game.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.game.learn.window.FontSizeWindow
import com.syladex.fc.game.simple_mode.BaseGameMode
import com.syladex.fc.game.simple_mode.BaseModeViewModel
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

import S2.TtsMode
import z2.Language
import z2.LanguagePair
import z2.LanguageSide
import z2.TtsLanguage

class AutoPlayActivity : BaseModeActivity() {

    private lateinit var mPauseButton: ImageView

    override fun getViewModel(): BaseModeViewModel {
        return viewModelsProvider.autoPlayViewModel;
    }

    /**
     * Every stop ends the activity. The background check runs before finishing, because it reads
     * and then clears the back-press flag.
     */
    override fun onStop() {
        super.onStop();
        onStopCheckBackgroundModeProposal();
        finishNormal();
    }

    override fun onBackButtonPressed() {
        super.onBackButtonPressed();
        // Set after the base handling so that the following onStop sees it and skips the
        // background preference.
        _onBackPressed = true;
    }

    private var _onBackPressed = false
    private val activityLayoutId: Int = R.layout.auto_play_view_pager

    private fun getPlayingLanguages(): List<Language> {
        val currentLanguagePair: LanguagePair = _viewModel.currentLanguagePair;
        // The result always has two entries, first side then second side. showFontSize depends on
        // this order.
        return listOf(currentLanguagePair.getLanguage(LanguageSide.FIRST), currentLanguagePair.getLanguage(LanguageSide.SECOND))
    }

    private fun setMenuItemVisibility(menuId: Int, visibility: Boolean) {
        val menuItem: MenuItem? = main_toolbar.menu.findItem(menuId)
        // Menu items missing from the toolbar are ignored instead of failing.
        if (menuItem == null) {
            return
        }
        menuItem.isVisible = visibility
    }

    override fun initToolbar() {
        initToolbar(R.string.repeat_player_title)
    }

    override fun assignControls() {
        super.assignControls()
        mPauseButton = findViewById<ImageView>(R.id.game_reviewit_pause_button)
    }

    private fun get_preferences(): PreferenceParams {
        return this.generalProvider.preferencesProvider.preferences
    }

    override fun startCountingUserStatistic() {
        super.startCountingUserStatistic(TIME_TYPE.REPEATING, _viewModel.getCurrentCategory().getLanguagePair())
    }

    override fun isVisibleTTSMenuItem(): Boolean {
        // The item is visible only when the manager's E() check passes and at least one playing
        // language has a voice.
        return this.ttsManager.E() && getTtsLanguages().isNotEmpty();
    }

    // Languages of the current pair that the TTS engine can speak.
    private fun getTtsLanguages(): MutableList<TtsLanguage> {
        // A language is kept only when E() is true, z() is non-null and its h accepts the
        // language; a null result counts as false. The order of the pair is kept.
        val languagesWithVoice: List<Language> = this.getPlayingLanguages().mapNotNull { lang ->
            val voiceAvailable: Boolean = if (this.ttsManager.E()) this.ttsManager.z()?.h(lang) ?: false else false;
            if (voiceAvailable) {
                return@mapNotNull lang;
            } else {
                return@mapNotNull null;
            }
        }
        return languagesWithVoice.map { TtsLanguage.getById(it.id) }.toMutableList()
    }

    override fun startGame() {
        try {
            currentMode.view.setGameTypeMode(gameTypeMode)
            currentMode.presenter.addListener(this)
            currentMode.presenter.setActive()
            // The frame uses the same toggle as the view, so a tap anywhere on it pauses or
            // resumes.
            frameLayout.setOnClickListener { _onGamePagerOnClickListener.onClick() }

        } catch (e: Exception) {
            // Any setup failure is logged and closes the screen rather than leaving a half-started
            // player.
            LogManager.getInstance().error("AutoPlayActivity::startGame", e)
            finish()
        }
    }

    override fun getTtsSettingsMode(): TtsMode {
        return TtsMode.PLAYER;
    }

    override fun onSpeak(word: IWord, muteBasedOnSettings: Boolean) {
        // muteBasedOnSettings is ignored, so the player always speaks the word.
        this.speak(word);
    }

    override fun showSpeechRate() {
        // The mediator receives the speakable languages and the player mode before the dialog is
        // created and shown, with playback paused.
        mainApplication.generalProvider.mediatorsProvider.ttsSettingsMediator.setCheckTtsLanguages(
            TtsSettingsMediator.CheckInfo(
                getTtsLanguages(), TtsMode.PLAYER
            )
        )
        this.pause()
        TtsSettingsDialog().show(
            supportFragmentManager,
            TtsSettingsDialog::class.java.name
        )
    }

    override fun showFontSize() {
        val popupWindowMenuItemView = getPopupWindowMenuItemView(BaseModeActivity.PopupWindowType.FONT_SIZE);
        // Without an anchor view for the menu item, nothing happens and playback keeps running.
        if (popupWindowMenuItemView != null) {
            this.pause();
            val languages: List<Language> = this.getPlayingLanguages();
            val ttsLanguage1: TtsLanguage = TtsLanguage.getById(languages[0].id);
            val ttsLanguage2: TtsLanguage = TtsLanguage.getById(languages[1].id);
            FontSizeWindow.newInstance(this, ttsLanguage1, ttsLanguage2,
                object : FontSizeWindow.OnChangeListener {
                    override fun onChange(language: TtsLanguage, modifier: Int) {
                        changeFontSize(
                            language, modifier
                        )
                    }
                })
                .show(main_toolbar, popupWindowMenuItemView);
        }
    }

    // Leaving the screen other than by the back button means the player keeps going in the background.
    private fun onStopCheckBackgroundModeProposal() {
        if (!this._onBackPressed) {
            this.get_preferences().setParam(
                PreferenceParams.Types.AUTO_PLAYER_GOES_INTO_BACKGROUND,
                true
            )
        }
        // Cleared on every stop, so a back press affects only the stop that follows it.
        this._onBackPressed = false
    }

    override fun getActivityLayoutId(): Int {
        return activityLayoutId
    }

    override fun getGameTypeMode(): GameTypeMode {
        return GameTypeMode.PLAYER
    }

    override fun prepareSubMenu() {
        super.prepareSubMenu()
        // The copy-word and auto-speak items are hidden for the player; if either item is absent,
        // it is skipped.
        setMenuItemVisibility(R.id.game_copy_current_word_menu_item, false)
        setMenuItemVisibility(R.id.game_auto_speak_menu_item, false)
    }

    override fun pause() {
        super.pause()
        currentMode.presenter.pause()
        // mPaused and the icon's visibility are kept in step, so a visible icon always means
        // playback is paused.
        mPaused = true
        mPauseButton.visibility = View.VISIBLE
    }

    override fun resume() {
        super.resume()
        currentMode.presenter.resume()
        mPaused = false
        mPauseButton.visibility = View.GONE
    }

    private var mPaused = false
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this listener
     * exists before the init block below passes it to the view.
     */
    private val _onGamePagerOnClickListener = OnSimpleClickListener {
        if (mPaused) {
            resume()
        } else {
            pause()
        }
    }

    init {
        // The mode number is the list size plus one, so this single mode gets number 1 in an empty
        // list.
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1, AutoPlayReviewItView(
                    R.layout.game_reviewit,
                    _onGamePagerOnClickListener
                ), AutoPlayReviewItPresenter(), R.string.game_reviewit_title, GameType.LEARN_IT, R.string.game_auto_player
            )
        )
    }
}

/*
 * Runs one review game mode as an automatic player that the user pauses and resumes by tapping the
 * game area. The init block registers that single mode, and startGame attaches this activity as
 * the presenter's listener and activates it. pause and resume keep the base activity, the
 * presenter, the mPaused flag and the pause icon in step. The TTS settings dialog and the
 * font-size window both pause playback before they open. On every stop the activity records in a
 * preference whether it was sent to the background rather than closed by back, then finishes.
 */
package com.syladex.fc.presentation.features.games.auto_play

import android.view.View
import android.widget.ImageView
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.presentation.features.games.BaseModeActivity
import com.syladex.fc.presentation.features.games.auto_play.presenters.AutoPlayReviewItPresenter
import com.syladex.fc.presentation.features.games.auto_play.views.AutoPlayReviewItView
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.presentation.features.games.learn.presenter.GameBasePresenter
import com.syladex.fc.presentation.features.games.learn.window.FontSizeWindow
import com.syladex.fc.presentation.features.games.simple_mode.BaseGameMode
import com.syladex.fc.presentation.features.games.simple_mode.BaseModeViewModel
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.Logger
import tts.TtsSettingsMode

class AutoPlayActivity : BaseModeActivity()
{
    // A tap on the game pager toggles between pause and resume
    private val _onGamePagerOnClickListener = OnSimpleClickListener {
        if (mPaused) {
            resume()
        } else {
            pause()
        }
    }

    private lateinit var mPauseButton: ImageView

    /**
     * Records whether pause() or resume() ran last, and the tap listener reads it to choose the
     * direction of the toggle.
     */
    private var mPaused = false
    /**
     * Set by a back press and reset by the next stop, so a single back press keeps exactly one
     * stop from being recorded as going into the background.
     */
    private var _onBackPressed = false

    override fun initToolbar()
    {
        this.initToolbar(R.string.repeat_player_title)
    }

    init
    {
        // The id is one past the current list size, for example 1 if no modes were added before
        // this initializer runs.
        _gameInfos.add(BaseGameMode(_gameInfos.size + 1, AutoPlayReviewItView(R.layout.game_reviewit, _onGamePagerOnClickListener),
                AutoPlayReviewItPresenter(), R.string.game_reviewit_title, GameType.LEARN_IT,
                R.string.game_auto_player))
    }
    override val activityLayoutId: Int
        get() = R.layout.auto_play_view_pager


    override fun getViewModel(): BaseModeViewModel =
        viewModelsProvider.autoPlayViewModel


    override fun onBackButtonPressed()
    {
        super.onBackButtonPressed()
        _onBackPressed = true
    }

    private fun onStopCheckBackgroundModeProposal()
    {
        // A stop with no back press before it is treated as the player moving to the background,
        // and that fact is saved to preferences.
        if (_onBackPressed)
        {
            _onBackPressed = false
        }
        else
        {
            preferences.setParam(PreferenceParams.Types.AUTO_PLAYER_GOES_INTO_BACKGROUND, true)
        }
    }

    /**
     * The item is shown only when the speaker is ready and at least one of the pair's languages is
     * supported by the current TTS settings.
     */
    override fun isVisibleTTSMenuItem(): Boolean = ttsManager.isSpeakerReady() && getTtsLanguages().isNotEmpty()

    override val gameTypeMode: GameTypeMode get() = GameTypeMode.PLAYER

    override val ttsSettingsMode: TtsSettingsMode get() = TtsSettingsMode.PLAYER

    override fun showSpeechRate()
    {
        // The mediator receives the supported languages before the dialog is created, and playback
        // is paused before the dialog opens.
        mainApplication.provider.presentation.mediatorsProvider.ttsSettingsMediator.checkTtsLanguages = TtsSettingsMediator.CheckInfo( getTtsLanguages(),
            TtsSettingsMode.PLAYER);
        pause()
        TtsSettingsDialog().show(supportFragmentManager, TtsSettingsDialog::class.java.name)
    }

    public override fun startCountingUserStatistic()
    {
        startCountingUserStatistic(TIME_TYPE.REPEATING, _viewModel.currentCategory.getLanguagePair())
    }

    override fun onSpeak(word: IWord, muteBasedOnSettings: Boolean)
    {
        // muteBasedOnSettings is ignored, so the word is always spoken.
        this.speak(word)
    }

    private fun getTtsLanguages(): List<Language>
    {
        // The result is empty when the speaker is not ready or no settings exist. Each kept
        // language is looked up again by its id.
        return getPlayingLanguages().filter {
            ttsManager.isSpeakerReady() &&
                    ttsManager.currentSettings?.isLanguageSupported(it) == true}.map{ Language.getById((it as Language).id)}
    }

    private fun setMenuItemVisibility(menuId: Int, visibility: Boolean) {
        val menuItem = main_toolbar.getMenu().findItem(menuId)
        // A menu item that is missing is skipped without error.
        if (menuItem != null) {
            menuItem.isVisible = visibility
        }
    }

    override fun showFontSize() {
        // Nothing happens unless the font-size menu view exists. Otherwise playback pauses and the
        // window offers the first-slot and second-slot languages.
        var popupWindowMenuItemView = getPopupWindowMenuItemView(PopupWindowType.FONT_SIZE)
        if (popupWindowMenuItemView != null) {
            pause()
            var layouts = getPlayingLanguages()
            FontSizeWindow.newInstance(this, layouts[0].let{Language.getById((it as Language).id)},
                layouts[1].let{Language.getById((it as Language).id)}, object : FontSizeWindow.OnChangeListener{

                    override fun onChange(language: Language, changes: Int) {
                        changeFontSize(language, changes)
                    }

                }).let{fontSiseWindow ->
                fontSiseWindow.show(main_toolbar, popupWindowMenuItemView)
            }

        }
    }

    override fun prepareSubMenu() {
        super.prepareSubMenu()
        // In player mode the menu hides copying the current word and the auto-speak toggle.
        setMenuItemVisibility(R.id.game_copy_current_word_menu_item, false);
        setMenuItemVisibility(R.id.game_auto_speak_menu_item, false);
    }

    override fun assignControls(): Boolean
    {
        val assignControls = super.assignControls()
        // pause() and resume() use this lateinit view, so neither may run before this lookup.
        mPauseButton = findViewById(R.id.game_reviewit_pause_button);
        return assignControls
    }

    private fun getPlayingLanguages(): List<Language>
    {
        var currentLanguagePair = _viewModel.currentLanguagePair
        // The result is [first slot, second slot] of the current pair, or an empty list when no
        // pair is set.
        return if(currentLanguagePair != null)
        {
            val languagePair = currentLanguagePair as LanguagePair
            listOf(languagePair.getBySlot(LanguageSide.FIRST),languagePair.getBySlot(LanguageSide.SECOND))
        }
        else
        {
            listOf()
        }
    }

    override fun onStop()
    {
        super.onStop()
        onStopCheckBackgroundModeProposal()
        // Each stop ends the activity after the background check.
        finishNormal()
    }

    override fun startGame()
    {
        // Any exception while wiring the presenter is logged, and the activity finishes.
        try
        {
            getCurrentMode()?.view?.setGameTypeMode(gameTypeMode)
            val presenter: GameBasePresenter? = this.getCurrentMode()?.presenter
            presenter?.addListener(this)
            presenter?.setActive()
            // Taps on the frame use the same toggle as taps on the pager.
            frameLayout.setOnClickListener { _onGamePagerOnClickListener.onClick() }
        }
        catch (ex: Exception)
        {
            Logger.getInstance().error( "AutoPlayActivity::startGame", ex)
            this.finish()
        }
    }

    override fun pause()
    {
        super.pause();
        this.getCurrentMode()?.presenter?.pause();
        // Each step here has a matching reverse step in resume().
        mPaused = true;
        mPauseButton.setVisibility(View.VISIBLE);
    }

    override fun resume() {
        super.resume();
        this.getCurrentMode()?.presenter?.resume();
        mPaused = false;
        mPauseButton.setVisibility(View.GONE);
    }
}

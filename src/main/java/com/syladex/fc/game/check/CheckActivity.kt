/*
 * Defines the check game screen. It runs in REPEAT mode, takes its view model from
 * viewModelsProvider.checkViewModel, titles the toolbar with check_title and counts user time as
 * REPEATING for the current category's language pair. The init block registers four games in
 * order: pair-it, guess-it (recorded as SELECT_IT), recall-it and type-it. Each game pairs a
 * check-specific view and presenter with a title, a statistics game type and a help text.
 */
package com.syladex.fc.game.check

import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.BaseModeActivity
import com.syladex.fc.game.check.presenters.CheckGuessItPresenter
import com.syladex.fc.game.check.presenters.CheckPairItPresenter
import com.syladex.fc.game.check.presenters.CheckRecallItPresenter
import com.syladex.fc.game.check.presenters.CheckTypeItPresenter
import com.syladex.fc.game.check.views.CheckGuessItView
import com.syladex.fc.game.check.views.CheckPairItView
import com.syladex.fc.game.check.views.CheckRecallItView
import com.syladex.fc.game.check.views.CheckTypeItView
import com.syladex.fc.game.simple_mode.BaseGameMode
import com.syladex.fc.game.simple_mode.BaseModeViewModel
import com.syladex.fc.game.simple_mode.FirstTimeHint
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class CheckActivity: BaseModeActivity() {

    override fun getGameTypeMode(): GameTypeMode = GameTypeMode.REPEAT

    override fun getViewModel(): BaseModeViewModel {
        return viewModelsProvider.checkViewModel
    }

    override fun initToolbar() {
        initToolbar(R.string.check_title)
    }

    override fun startCountingUserStatistic() {
        // The language pair comes from the category current in the view model at the moment
        // counting starts.
        startCountingUserStatistic(TIME_TYPE.REPEATING, _viewModel.getCurrentCategory().languagePair)
    }

    /**
     * Each game's number is _gameInfos.size + 1 when it is added. If the list starts empty,
     * numbers run 1 to 4 in this order, so moving a call renumbers the games.
     */
    init {
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                CheckPairItView(R.layout.game_pairit),
                CheckPairItPresenter(),
                R.string.game_pairit_title,
                GameType.PAIR_IT,
                R.string.game_help_pair_it
            )
        )
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                CheckGuessItView(R.layout.game_guessit),
                CheckGuessItPresenter(),
                R.string.game_guessit_title,
                GameType.SELECT_IT,
                R.string.game_help_select_it
            )
        )
        // Recall-it is the only game given a FirstTimeHint, which is enabled and tied to the
        // recall-it first-time hint type.
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                CheckRecallItView(R.layout.game_recallit),
                CheckRecallItPresenter(),
                R.string.game_recallit_title,
                GameType.CHECK_IT,
                R.string.dialog_repeat_recallit_help,
                FirstTimeHint(true, HintManager.Types.SHOW_RECALL_IT_GAME_FIRST_TIME_HINT)
            )
        )
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                CheckTypeItView(R.layout.game_typeit),
                CheckTypeItPresenter(),
                R.string.game_typeit_title,
                GameType.TYPE_IT,
                R.string.dialog_repeat_typeit_help
            )
        )
    }
}

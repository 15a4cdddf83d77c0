/*
 * Builds the repeat-mode screen. Its initializer registers four game modes in the inherited
 * _gameInfos list: pair, guess, recall and type. Each mode pairs a view built from a layout with
 * its presenter, a title, a GameType and a help string. The overrides point the base activity at
 * the repeat view model and the REPEAT mode, and record time under REPEATING for user statistics.
 * Whenever a game presenter is set, it receives the view model's affectOnLearningProcess flag.
 */
package com.syladex.fc.presentation.features.games.repeat

import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.features.games.BaseModeActivity
import com.syladex.fc.presentation.features.games.repeat.presenters.RepeatGuessItPresenter
import com.syladex.fc.presentation.features.games.repeat.presenters.RepeatPairItPresenter
import com.syladex.fc.presentation.features.games.repeat.presenters.RepeatRecallItPresenter
import com.syladex.fc.presentation.features.games.repeat.presenters.RepeatTypeItPresenter
import com.syladex.fc.presentation.features.games.repeat.views.RepeatGuessItView
import com.syladex.fc.presentation.features.games.repeat.views.RepeatPairItView
import com.syladex.fc.presentation.features.games.repeat.views.RepeatRecallItView
import com.syladex.fc.presentation.features.games.repeat.views.RepeatTypeItView
import com.syladex.fc.presentation.features.games.simple_mode.BaseGameMode
import com.syladex.fc.presentation.features.games.simple_mode.BaseModeViewModel
import com.syladex.fc.presentation.features.games.simple_mode.FirstTimeHint
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class RepeatActivity : BaseModeActivity() {

    init {
        // Each id is computed as _gameInfos.size + 1 just before its add, so the ids follow
        // insertion order and moving these blocks changes them.
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                RepeatPairItView(R.layout.game_pairit),
                RepeatPairItPresenter(),
                R.string.game_pairit_title,
                GameType.PAIR_IT,
                R.string.game_help_pair_it
            )
        )
        // The guess view is registered under GameType.SELECT_IT and the recall view under
        // CHECK_IT, so statistics use those types rather than the view names.
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                RepeatGuessItView(R.layout.game_guessit),
                RepeatGuessItPresenter(),
                R.string.game_guessit_title,
                GameType.SELECT_IT,
                R.string.game_help_select_it
            )
        )
        // Of these four modes, only recall carries a FirstTimeHint, tied to
        // SHOW_RECALL_IT_GAME_FIRST_TIME_HINT.
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                RepeatRecallItView(R.layout.game_recallit),
                RepeatRecallItPresenter(),
                R.string.game_recallit_title,
                GameType.CHECK_IT,
                R.string.dialog_repeat_recallit_help,
                FirstTimeHint(true, HintManager.Types.SHOW_RECALL_IT_GAME_FIRST_TIME_HINT)
            )
        )
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                RepeatTypeItView(R.layout.game_typeit),
                RepeatTypeItPresenter(),
                R.string.game_typeit_title,
                GameType.TYPE_IT,
                R.string.dialog_repeat_typeit_help
            )
        )
    }

    override val gameTypeMode get() = GameTypeMode.REPEAT
    override fun getViewModel(): BaseModeViewModel = viewModelsProvider.repeatViewModel
    override fun initToolbar() {
        // The same repeat_recallit_title string is used whichever mode is active.
        initToolbar(R.string.repeat_recallit_title)
    }

    override fun setGamePresenter() {
        super.setGamePresenter()
        // The safe-call chain passes nothing when there is no current mode or presenter.
        getCurrentMode()?.presenter?.apply { this.affectOnLearningProgress(_viewModel.affectOnLearningProcess) }
    }

    override fun startCountingUserStatistic() {
        // Time is counted as REPEATING for the language pair of the view model's current category.
        startCountingUserStatistic(
            TIME_TYPE.REPEATING,
            _viewModel.currentCategory.languagePair
        )
    }
}

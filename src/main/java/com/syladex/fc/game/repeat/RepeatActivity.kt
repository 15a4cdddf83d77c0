/*
 * Sets up the repeat mode screen on top of BaseModeActivity. Its overrides supply the REPEAT mode,
 * the repeat view model, the toolbar title and the REPEATING time type for user statistics. The
 * init block registers four repeat games in _gameInfos.
 */
package com.syladex.fc.game.repeat

import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.BaseModeActivity
import com.syladex.fc.game.repeat.presenters.RepeatGuessItPresenter
import com.syladex.fc.game.repeat.presenters.RepeatPairItPresenter
import com.syladex.fc.game.repeat.presenters.RepeatRecallItPresenter
import com.syladex.fc.game.repeat.presenters.RepeatTypeItPresenter
import com.syladex.fc.game.repeat.views.RepeatGuessItView
import com.syladex.fc.game.repeat.views.RepeatPairItView
import com.syladex.fc.game.repeat.views.RepeatRecallItView
import com.syladex.fc.game.repeat.views.RepeatTypeItView
import com.syladex.fc.game.simple_mode.BaseGameMode
import com.syladex.fc.game.simple_mode.BaseModeViewModel
import com.syladex.fc.game.simple_mode.FirstTimeHint
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class RepeatActivity: BaseModeActivity() {
    override val gameTypeMode: GameTypeMode
        get() = GameTypeMode.REPEAT

    override fun initToolbar() {
        initToolbar(R.string.repeat_recallit_title)
    }

    override val viewModel: BaseModeViewModel
        get() = viewModelsProvider.repeatViewModel

    /**
     * Runs the base setup first, then forwards the view model's affectOnLearningProcess flag to
     * currentMode's presenter.
     */
    override fun setGamePresenter() {
        super.setGamePresenter()
        currentMode.presenter.affectOnLearningProgress(_viewModel.affectOnLearningProcess)
    }

    override fun startCountingUserStatistic() {
        // Statistics time is recorded as REPEATING for the language pair of the view model's
        // current category.
        startCountingUserStatistic(TIME_TYPE.REPEATING, _viewModel.currentCategory.languagePair)
    }

    /**
     * Runs during construction, after the base class fields exist. Each id is one more than the
     * number of games already in _gameInfos. Starting from an empty list, the games get ids 1 to 4
     * in the order added: PAIR_IT, SELECT_IT, CHECK_IT, TYPE_IT.
     */
    init {
        _gameInfos.add(
            BaseGameMode(_gameInfos.size + 1,
                RepeatPairItView(R.layout.game_pairit),
                RepeatPairItPresenter(),
                R.string.game_pairit_title,
                GameType.PAIR_IT,
                R.string.game_help_pair_it)
        )
        _gameInfos.add(
            BaseGameMode(_gameInfos.size + 1,
                RepeatGuessItView(R.layout.game_guessit),
                RepeatGuessItPresenter(),
                R.string.game_guessit_title,
                GameType.SELECT_IT,
                R.string.game_help_select_it)
        )
        // Only the recall game carries a FirstTimeHint, tied to
        // SHOW_RECALL_IT_GAME_FIRST_TIME_HINT. It and the type game use repeat-specific help
        // strings, while the other two use the general game help.
        _gameInfos.add(
            BaseGameMode(_gameInfos.size + 1,
                RepeatRecallItView(R.layout.game_recallit),
                RepeatRecallItPresenter(),
                R.string.game_recallit_title,
                GameType.CHECK_IT,
                R.string.dialog_repeat_recallit_help,
                FirstTimeHint(true, HintManager.Types.SHOW_RECALL_IT_GAME_FIRST_TIME_HINT)
            )
        )
        _gameInfos.add(
            BaseGameMode(_gameInfos.size + 1,
                RepeatTypeItView(R.layout.game_typeit),
                RepeatTypeItPresenter(),
                R.string.game_typeit_title,
                GameType.TYPE_IT,
                R.string.dialog_repeat_typeit_help)
        )
    }
}

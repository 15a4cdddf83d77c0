/*
 * Sets up the repeat screen by registering four game modes (pair, guess, recall and type) in the
 * shared _gameInfos list while the activity is constructed. Each mode pairs a view built from its
 * layout with its check-mode presenter, a title, a statistic GameType and a help string. The base
 * activity drives the rest of the lifecycle. This class reports the REPEAT mode, supplies the
 * check view model, sets the toolbar title and starts timing user statistics as repeating time for
 * the current category's language pair.
 */
package com.syladex.fc.presentation.features.games.check

import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.features.games.BaseModeActivity
import com.syladex.fc.presentation.features.games.check.presenters.CheckGuessItPresenter
import com.syladex.fc.presentation.features.games.check.presenters.CheckPairItPresenter
import com.syladex.fc.presentation.features.games.check.presenters.CheckRecallItPresenter
import com.syladex.fc.presentation.features.games.check.presenters.CheckTypeItPresenter
import com.syladex.fc.presentation.features.games.check.views.CheckGuessItView
import com.syladex.fc.presentation.features.games.check.views.CheckPairItView
import com.syladex.fc.presentation.features.games.check.views.CheckRecallItView
import com.syladex.fc.presentation.features.games.check.views.CheckTypeItView
import com.syladex.fc.presentation.features.games.simple_mode.BaseGameMode
import com.syladex.fc.presentation.features.games.simple_mode.BaseModeViewModel
import com.syladex.fc.presentation.features.games.simple_mode.FirstTimeHint
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class CheckActivity : BaseModeActivity() {

    override val gameTypeMode: GameTypeMode
        get() = GameTypeMode.REPEAT
    override fun getViewModel(): BaseModeViewModel =
        viewModelsProvider.checkViewModel

    /**
     * The modes are added in the initializer, so the list is filled before any base lifecycle
     * method reads it, and the order of the add calls fixes each mode's position.
     */
    init {
        // Each number is taken from the list size plus one, so numbers are 1-based and follow
        // insertion order: pair gets 1, guess 2, recall 3 and type 4.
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

        // The guess mode is logged under GameType.SELECT_IT, not a guess-named type.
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

        // Only the recall mode passes a FirstTimeHint, built with true and the recall first-time
        // hint type, and it is logged as GameType.CHECK_IT.
        _gameInfos.add(
            BaseGameMode(
                _gameInfos.size + 1,
                CheckRecallItView(R.layout.game_recallit),
                CheckRecallItPresenter(),
                R.string.game_recallit_title,
                GameType.CHECK_IT,
                R.string.dialog_repeat_recallit_help,
                FirstTimeHint(
                    true, HintManager.Types.SHOW_RECALL_IT_GAME_FIRST_TIME_HINT
                )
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

    override fun initToolbar() {
        initToolbar(R.string.check_title)
    }

    /**
     * This reads _viewModel.currentCategory, so it must run only after the view model holds a
     * current category.
     */
    override fun startCountingUserStatistic() {
        startCountingUserStatistic(
            TIME_TYPE.REPEATING,
            _viewModel.currentCategory.languagePair
        )
    }
}

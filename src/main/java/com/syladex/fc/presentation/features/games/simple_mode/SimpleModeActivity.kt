/*
 * Sets up the simple flashcards mode screen by registering five games (review, pair, guess, recall
 * and type), each with its view layout, presenter, title, help text and statistic game type. The
 * game list and toolbar setup come from the inherited base activity. This class only supplies the
 * mode, the toolbar title, the statistic time type and its view model. Only the recall game
 * carries a first-time hint.
 */
package com.syladex.fc.presentation.features.games.simple_mode

import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.features.games.BaseModeActivity
import com.syladex.fc.presentation.features.games.simple_mode.presenters.SimpleModeGuessItPresenter
import com.syladex.fc.presentation.features.games.simple_mode.presenters.SimpleModePairItPresenter
import com.syladex.fc.presentation.features.games.simple_mode.presenters.SimpleModeRecallItPresenter
import com.syladex.fc.presentation.features.games.simple_mode.presenters.SimpleModeReviewItPresenter
import com.syladex.fc.presentation.features.games.simple_mode.presenters.SimpleModeTypeItPresenter
import com.syladex.fc.presentation.features.games.simple_mode.views.SimpleModeGuessItView
import com.syladex.fc.presentation.features.games.simple_mode.views.SimpleModePairItView
import com.syladex.fc.presentation.features.games.simple_mode.views.SimpleModeRecallItView
import com.syladex.fc.presentation.features.games.simple_mode.views.SimpleModeReviewItView
import com.syladex.fc.presentation.features.games.simple_mode.views.SimpleModeTypeItView
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class SimpleModeActivity : BaseModeActivity() {
    override val gameTypeMode: GameTypeMode get() {
        return GameTypeMode.SIMPLE_FLASHCARDS
    }

    /**
     * Games are added in id order 1 to 5 during construction, before any lifecycle callback, so
     * the list is complete before the activity starts.
     */
    init {
        _gameInfos.add(
            BaseGameMode(
                1,
                SimpleModeReviewItView(R.layout.game_reviewit),
                SimpleModeReviewItPresenter(),
                R.string.game_reviewit_title,
                GameType.LEARN_IT,
                R.string.game_help_learn_it
            )
        )

        _gameInfos.add(
            BaseGameMode(
                2,
                SimpleModePairItView(R.layout.game_pairit),
                SimpleModePairItPresenter(),
                R.string.game_pairit_title,
                GameType.PAIR_IT,
                R.string.game_help_pair_it
            )
        )

        // Guess It is recorded under the SELECT_IT statistic type, and Review It under LEARN_IT,
        // so titles and statistic names differ.
        _gameInfos.add(
            BaseGameMode(
                3,
                SimpleModeGuessItView(R.layout.game_guessit),
                SimpleModeGuessItPresenter(),
                R.string.game_guessit_title,
                GameType.SELECT_IT,
                R.string.game_help_select_it
            )
        )

        // The recall game uses a simple-mode help string and asks for its hint on first launch.
        _gameInfos.add(
            BaseGameMode(
                4,
                SimpleModeRecallItView(R.layout.game_recallit),
                SimpleModeRecallItPresenter(),
                R.string.game_recallit_title,
                GameType.CHECK_IT,
                R.string.dialog_repeat_recallit_simple_mode_help,
                FirstTimeHint(true, HintManager.Types.SHOW_RECALL_IT_GAME_FIRST_TIME_HINT)
            )
        )

        _gameInfos.add(
            BaseGameMode(
                5,
                SimpleModeTypeItView(R.layout.game_typeit),
                SimpleModeTypeItPresenter(),
                R.string.game_typeit_title,
                GameType.TYPE_IT,
                R.string.dialog_repeat_typeit_simple_mode_help
            )
        )
    }

    /**
     * One toolbar title, the recall-it simple mode title, is used for the whole mode rather than
     * per game.
     */
    override fun initToolbar() {
        super.initToolbar(R.string.repeat_recallit_simple_mode_title)
    }

    /**
     * Time is counted as repeating and attributed to the language pair of the view model's current
     * category, which must already be set.
     */
    override fun startCountingUserStatistic() {
        super.startCountingUserStatistic(TIME_TYPE.REPEATING, _viewModel.currentCategory.languagePair)
    }

    override fun getViewModel(): BaseModeViewModel {
        return viewModelsProvider.simpleModeViewModel
    }
}

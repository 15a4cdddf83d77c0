/*
 * Configures the shared mode activity for the simple flashcards mode. The init block registers the
 * games this mode steps through. Each game pairs a view, built from its layout, with a presenter,
 * a title string, a statistics game type and a help string. The overrides give the base class the
 * mode enum, the simple mode view model, the toolbar title, and how user statistic timing is
 * started.
 */
package com.syladex.fc.game.simple_mode

import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.BaseModeActivity
import com.syladex.fc.game.BaseModeActivity.BaseGameMode
import com.syladex.fc.game.BaseModeActivity.BaseModeViewModel
import com.syladex.fc.game.BaseModeActivity.FirstTimeHint
import com.syladex.fc.game.simple_mode.presenters.SimpleModeGuessItPresenter
import com.syladex.fc.game.simple_mode.presenters.SimpleModePairItPresenter
import com.syladex.fc.game.simple_mode.presenters.SimpleModeRecallItPresenter
import com.syladex.fc.game.simple_mode.presenters.SimpleModeReviewItPresenter
import com.syladex.fc.game.simple_mode.presenters.SimpleModeTypeItPresenter
import com.syladex.fc.game.simple_mode.views.SimpleModeGuessItView
import com.syladex.fc.game.simple_mode.views.SimpleModePairItView
import com.syladex.fc.game.simple_mode.views.SimpleModeRecallItView
import com.syladex.fc.game.simple_mode.views.SimpleModeReviewItView
import com.syladex.fc.game.simple_mode.views.SimpleModeTypeItView
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class SimpleModeActivity : BaseModeActivity() {
    init {
        // Games are numbered 1 to 5 in the order they are added. The review game is recorded under
        // GameType.LEARN_IT and the guess game under SELECT_IT, so statistics types do not follow
        // the view names.
        _gameInfos.add(BaseGameMode(1, SimpleModeReviewItView(R.layout.game_reviewit),
                SimpleModeReviewItPresenter(), R.string.game_reviewit_title, GameType.LEARN_IT, R.string.game_help_learn_it))

        _gameInfos.add(BaseGameMode(2, SimpleModePairItView(R.layout.game_pairit),
                SimpleModePairItPresenter(), R.string.game_pairit_title, GameType.PAIR_IT, R.string.game_help_pair_it))

        _gameInfos.add(BaseGameMode(3, SimpleModeGuessItView(R.layout.game_guessit),
                SimpleModeGuessItPresenter(), R.string.game_guessit_title, GameType.SELECT_IT, R.string.game_help_select_it))

        // Only the recall game passes a FirstTimeHint, keyed to HintManager's
        // SHOW_RECALL_IT_GAME_FIRST_TIME_HINT type. Its help text, like the type game's, comes
        // from a dialog string rather than a game_help string.
        _gameInfos.add(BaseGameMode(4, SimpleModeRecallItView(R.layout.game_recallit),
                SimpleModeRecallItPresenter(), R.string.game_recallit_title, GameType.CHECK_IT, R.string.dialog_repeat_recallit_simple_mode_help,
                FirstTimeHint(true, HintManager.Types.SHOW_RECALL_IT_GAME_FIRST_TIME_HINT)))

        _gameInfos.add(BaseGameMode(5, SimpleModeTypeItView(R.layout.game_typeit),
                SimpleModeTypeItPresenter(), R.string.game_typeit_title, GameType.TYPE_IT, R.string.dialog_repeat_typeit_simple_mode_help))
    }

    override fun getGameTypeMode(): GameTypeMode = GameTypeMode.SIMPLE_FLASHCARDS

    override fun getViewModel(): BaseModeViewModel = viewModelsProvider.simpleModeViewModel

    override fun initToolbar() {
        initToolbar(R.string.repeat_recallit_simple_mode_title)
    }

    override fun startCountingUserStatistic() {
        // Time is logged as REPEATING against the language pair of the view model's current
        // category.
        startCountingUserStatistic(TIME_TYPE.REPEATING, _viewModel.currentCategory.languagePair)
    }

}

/*
 * Hosts one game mode in a fragment. newInstance saves the game type id in the arguments, the type
 * getter maps it back through GameType.getTypeById, and onCreateView inflates the view of the
 * matching mode held by the hosting GameActivity.
 */
package com.syladex.fc.presentation.features.games.learn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.syladex.fc.presentation.features.games.simple_mode.BaseGameMode
import com.syladex.fc.statistic.sqlite.GameType

class GameFragmentNew : Fragment() {

    val type: GameType
        get() {
            val typeId = requireArguments().getInt(ARG_GAME_TYPE)
            return GameType.getTypeById(typeId)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val actualType = type

        val activity = (this.activity as GameActivity)

        // The host must be a GameActivity that already holds a mode of this type; otherwise the
        // cast above or the !! below throws.
        val gameMode: BaseGameMode? = activity._gameInfos.firstOrNull { it.gameType == actualType }

        return gameMode!!.view.inflate(inflater, container)
    }

    companion object {
        const val ARG_GAME_TYPE = "gameType"

        const val TAG = "GameFragmentNew"

        fun newInstance(gameType: GameType): GameFragmentNew {
            return GameFragmentNew().apply {
                arguments = Bundle().apply {
                    putInt(ARG_GAME_TYPE, gameType.id)
                }
            }
        }

    }
}

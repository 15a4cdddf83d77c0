/*
 * Fragment that shows one game mode, picked by the game type stored in its arguments. The host
 * activity's game infos supply the mode whose view builds this fragment's layout.
 */
package com.syladex.fc.game.learn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.syladex.fc.statistic.sqlite.GameType

class GameFragmentNew : Fragment() {

    /**
     * Reads the arguments again on each access. requireArguments throws if the fragment was not
     * created with arguments, so newInstance must be used.
     */
    val type: GameType
        get() = GameType.getTypeById(requireArguments().getInt(ARG_GAME_TYPE))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val type = type

        // The cast throws if the fragment is attached to any activity other than GameActivity.
        val activityLearn = (activity as GameActivity)
        // Takes the first mode with a matching type. If none matches, the !! below throws.
        val mode =
            activityLearn.get_gameInfos().firstOrNull { baseGameMode -> baseGameMode.gameType == type }
        val view: View = mode!!.view.inflate(inflater, container)

        return view
    }

    companion object {
        const val ARG_GAME_TYPE = "gameType"

        const val TAG: String = "GameFragmentNew"

        /**
         * Stores only the type id, so the type can be rebuilt from the arguments after the
         * fragment is recreated.
         */
        fun newInstance(gameType: GameType): GameFragmentNew {
            //1. Create a new GameFragment
            val gameFragment = GameFragmentNew()

            //Put the game type to args of fragment
            val args = Bundle()
            args.putInt(GameFragmentNew.ARG_GAME_TYPE, gameType.id)
            gameFragment.setArguments(args)

            //2. Return it
            return gameFragment
        }
    }
}

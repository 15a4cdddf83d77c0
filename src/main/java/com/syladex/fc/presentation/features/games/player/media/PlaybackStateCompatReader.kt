/*
 * Reads a PlaybackStateCompat back into player terms: the state code maps to a PlayerState and the
 * action bitmask splits into PlayerAction values. Both properties recompute from src on every
 * access.
 */
package com.syladex.fc.presentation.features.games.player.media

import android.support.v4.media.session.PlaybackStateCompat
import com.syladex.fc.presentation.features.games.player.enums.PlayerAction
import com.syladex.fc.presentation.features.games.player.enums.PlayerState

class PlaybackStateCompatReader (private val src: PlaybackStateCompat) {

    companion object {
        private val _states : Map<Int, PlayerState> = mapOf(
            PlaybackStateCompat.STATE_PLAYING to PlayerState.PLAYING,
            PlaybackStateCompat.STATE_PAUSED to PlayerState.PAUSED,
            PlaybackStateCompat.STATE_STOPPED to PlayerState.STOPPED,
            PlaybackStateCompat.STATE_NONE to PlayerState.CANCEL
        )

        private val _actions : Map<PlayerAction, Long> = mapOf(
            PlayerAction.PAUSE to PlaybackStateCompat.ACTION_PLAY_PAUSE,
            PlayerAction.STOP to PlaybackStateCompat.ACTION_STOP,
            PlayerAction.PLAY to PlaybackStateCompat.ACTION_PLAY
        )
    }

    val actions : List<PlayerAction> get() {
        return actionsOf(src.actions)
    }

    val state : PlayerState?
        get() {
            // Any state code outside the four mapped ones, such as buffering, gives null.
            return _states[src.state]
        }

    private fun actionsOf(actions: Long) : List<PlayerAction> {

        var temp = actions
        return ArrayList<PlayerAction>().let { dst ->
            _actions.keys.forEach { action ->
                val test = _actions[action]!!
                // Actions are added in the map's declaration order, so the PLAYING mask
                // (play-pause or stop) gives [PAUSE, STOP]. Set bits with no mapped action are
                // ignored.
                if ((temp and test) != 0L) {
                    temp = temp xor test
                    dst.add(action)
                }
            }
            dst
        }

    }

}

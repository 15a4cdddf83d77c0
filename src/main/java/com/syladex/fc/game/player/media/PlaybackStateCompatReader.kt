/*
 * Turns a PlaybackStateCompat into the app's own enums. The value of b() is read as a bit mask of
 * PlayerAction flags, and the value of g() is looked up as a state code. Both tables sit in the
 * companion object and are shared by every reader.
 */
package com.syladex.fc.game.player.media

import android.support.v4.media.session.PlaybackStateCompat
import com.syladex.fc.game.player.enums.PlayerAction
import com.syladex.fc.game.player.enums.PlayerState

class PlaybackStateCompatReader(private val src: PlaybackStateCompat) {

    val actions: List<PlayerAction>
        get() = getActions(src.b())

    /**
     * Tests flags in the table's insertion order, PAUSE then STOP then PLAY. A mask holding
     * ACTION_PLAY and ACTION_PAUSE gives [PAUSE, PLAY], and zero or unknown flags give no entries.
     */
    private fun getActions(actionsMask: Long): List<PlayerAction> {
        var actions = actionsMask
        return mutableListOf<PlayerAction>()
            .also { list ->
                _actions.keys.forEach {
                    val action = _actions[it]!!
                    if ((actions and action) != 0L) {
                        actions = actions xor action
                        list.add(it)
                    }
                }
            }
    }

    /**
     * Returns null for any code outside _states, for example STATE_BUFFERING.
     */
    val state: PlayerState?
        get() {
            return _states[src.g()]
        }

    companion object {
        private val _states = mapOf(
            PlaybackStateCompat.STATE_PLAYING to PlayerState.PLAYING,
            PlaybackStateCompat.STATE_PAUSED to PlayerState.PAUSED,
            PlaybackStateCompat.STATE_STOPPED to PlayerState.STOPPED,
            PlaybackStateCompat.STATE_NONE to PlayerState.CANCEL,
        )

        private val _actions = mapOf(
            PlayerAction.PAUSE to PlaybackStateCompat.ACTION_PAUSE,
            PlayerAction.STOP to PlaybackStateCompat.ACTION_STOP,
            PlayerAction.PLAY to PlaybackStateCompat.ACTION_PLAY,
        )
    }
}

package com.syladex.fc.game.player.media

import android.support.v4.media.session.PlaybackStateCompat

import com.syladex.fc.game.player.enums.PlayerState

class MediaSessionHelper {

    /**
     * Allowed actions are bit sums: PLAYING's 3 is 2 + 1, so pause plus stop. PAUSED and
     * STOPPED allow only play (4), and CANCEL allows only stop (1).
     */
    private enum class InternalState(
        val playerState: PlayerState,
        val playbackState: Int,
        val playbackActions: Long
    ) {
        // playback state and allowed actions: 3 = playing, 2 = paused, 1 = stopped, 0 = none;
        // actions 1 = stop, 2 = pause, 4 = play, 512 = play/pause
        PLAYING(
            PlayerState.PLAYING,
            3,
            3L
        ),
        PAUSED(
            PlayerState.PAUSED,
            2,
            4L
        ),
        STOPPED(
            PlayerState.STOPPED,
            1,
            4L
        ),
        CANCEL(
            PlayerState.CANCEL,
            0,
            1L
        );

        companion object {
            /**
             * Null only for a PlayerState with no entry here. Every current state has one.
             */
            fun getBy(playerState: PlayerState): InternalState? {
                for (state in values()) {
                    if (state.playerState == playerState) {
                        return state
                    }
                }
                return null
            }
        }
    }

    /**
     * Returns null only when InternalState.getBy finds no entry for the state.
     */
    fun getPlaybackState(state: PlayerState): PlaybackStateCompat? {
        val internalState = InternalState.getBy(state)
        if (internalState != null) {
            val builder = PlaybackStateCompat.d_2()
            builder.c(internalState.playbackState, 0L, 1.0f)
            builder.b(internalState.playbackActions)
            return builder.a()
        }
        return null
    }
}

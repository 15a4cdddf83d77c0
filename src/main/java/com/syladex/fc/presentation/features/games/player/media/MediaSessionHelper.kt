/*
 * Converts a player state into a media-session playback snapshot. Each InternalState entry pairs a
 * PlayerState with a platform playback state code and the bitmask of actions allowed in that
 * state. getPlaybackState looks up the matching entry and builds a PlaybackStateCompat at position
 * zero and normal speed, stamped with the current elapsed realtime. A PlayerState without an entry
 * yields null.
 */
package com.syladex.fc.presentation.features.games.player.media

import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import com.syladex.fc.presentation.features.games.player.enums.PlayerState

class MediaSessionHelper() {

    enum class InternalState(
        val playerState: PlayerState,
        val playbackState: Int,
        val playbackActions : Long
    ) {
        PLAYING(
            playerState = PlayerState.PLAYING,
            playbackState = PlaybackStateCompat.STATE_PLAYING,
            playbackActions = PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP
        ),
        PAUSED(
            playerState = PlayerState.PAUSED,
            playbackState = PlaybackStateCompat.STATE_PAUSED,
            playbackActions = PlaybackStateCompat.ACTION_PLAY
        ),
        STOPPED(
            playerState = PlayerState.STOPPED,
            playbackState = PlaybackStateCompat.STATE_STOPPED,
            playbackActions = PlaybackStateCompat.ACTION_PLAY
        ),
        CANCEL(
            playerState = PlayerState.CANCEL,
            playbackState = PlaybackStateCompat.STATE_NONE,
            playbackActions = PlaybackStateCompat.ACTION_STOP
        );

        companion object {

            /**
             * find returns the first entry whose playerState matches, or null when no entry
             * matches.
             */
            fun getBy(playerState: PlayerState): InternalState? = entries.find { it.playerState == playerState }

        }

    }

    fun getPlaybackState(state: PlayerState): PlaybackStateCompat? {
        // A null lookup passes through ?.run unchanged, so no builder is created and the caller
        // receives null.
        return InternalState.getBy(state)?.run {
            PlaybackStateCompat.Builder()
                .setState(playbackState, 0L, 1.0f, SystemClock.elapsedRealtime())
                .setBufferedPosition(0L)
                .setActions(playbackActions)
                .setActiveQueueItemId(-1L)
                .build()
        }
    }

}

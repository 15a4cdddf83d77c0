/*
 * Player states; MediaSessionHelper maps each one to a playback state and a set of allowed
 * actions.
 */
package com.syladex.fc.game.player.enums

enum class PlayerState {
    PLAYING,
    PAUSED,
    STOPPED,
    CANCEL,
}

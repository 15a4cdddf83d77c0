/*
 * Three player commands: play, pause and stop.
 */
package com.syladex.fc.game.player.enums

enum class PlayerAction {
    PLAY,
    PAUSE,
    STOP,
}

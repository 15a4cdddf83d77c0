/*
 * Identifies the player's play, pause and reset control buttons.
 */
package com.syladex.fc.game.player.activity.enums

enum class ControlButtonType {
    PLAY_BUTTON,
    PAUSE_BUTTON,
    RESET_BUTTON,
}

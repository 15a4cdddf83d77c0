/*
 * Kinds of control button the player view model can put on screen.
 */
package com.syladex.fc.presentation.features.games.player.activity.enums

enum class ControlButtonType {
    PLAY_BUTTON, PAUSE_BUTTON, RESET_BUTTON
}

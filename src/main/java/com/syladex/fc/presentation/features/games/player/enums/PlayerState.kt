/*
 * Lists the player's states, with CANCEL alongside the three playback states.
 */
package com.syladex.fc.presentation.features.games.player.enums

enum class PlayerState {
	PLAYING, PAUSED, STOPPED, CANCEL
}

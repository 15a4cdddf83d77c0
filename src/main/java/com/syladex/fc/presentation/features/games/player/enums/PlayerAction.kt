/*
 * Lists the three control actions the player can be given.
 */
package com.syladex.fc.presentation.features.games.player.enums

enum class PlayerAction {
	PLAY, PAUSE, STOP
}

/*
 * Name and delay, in milliseconds, of the control-button auto-hide Timer.
 */
package com.syladex.fc.presentation.features.games.player.activity.viewmodels

const val CONTROL_BUTTON_TIMER_NAME = "ControlButtonsTimer"
const val CONTROL_BUTTON_TIMER_DELAY = 3000L

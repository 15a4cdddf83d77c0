/*
 * Pairs a hint type with whether it should be shown on first use.
 */
package com.syladex.fc.presentation.features.games.simple_mode

import com.syladex.fc.infrastructure.managers.hints.HintManager

data class FirstTimeHint(val showHintFirstTime: Boolean,
                         val hintType: HintManager.Types)

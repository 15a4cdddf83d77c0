/*
 * Whether to show a hint on first use, and which hint type.
 */
package com.syladex.fc.game.simple_mode

import com.syladex.fc.preferences.HintManager

data class FirstTimeHint(
    val showHintFirstTime: Boolean,
    val hintType: HintManager.Types
)

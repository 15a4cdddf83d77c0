/*
 * Lists the answer-button states, each holding a theme attribute for its text color, which
 * getTextColor resolves against a Context.
 */
package com.syladex.fc.presentation.features.games.learn.controls.auxiliary

import android.content.Context
import com.syladex.fc.R
import app.util2.getThemeColor

enum class ButtonDrawingState(var textColor: Int) {
    NORMAL(R.attr.colorText),
    ANY_PRESSED(R.attr.colorText),
    RIGHT_PRESSED(R.attr.colorToggleButtonRightPressedBackground),
    WRONG_PRESSED(R.attr.colorToggleButtonWrongPressedBackground);

    fun isAnswerPressedState(): Boolean {
        return this == RIGHT_PRESSED || this == WRONG_PRESSED
    }

    /**
     * True for every state except NORMAL, so ANY_PRESSED counts as pressed even though
     * isAnswerPressedState is false for it.
     */
    val isPressedState: Boolean
        get() = this != NORMAL

    fun getTextColor(context: Context): Int {
        return context.getThemeColor(this.textColor)
    }
}

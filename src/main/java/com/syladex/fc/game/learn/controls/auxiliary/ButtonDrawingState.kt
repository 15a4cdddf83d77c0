/*
 * Visual states of a game button, each tied to a theme attribute for its text color.
 */
package com.syladex.fc.game.learn.controls.auxiliary

import android.content.Context

import com.syladex.fc.R

import U2.ThemeHelper

/**
 * textColor holds an R.attr reference, not a color value. getTextColor passes it with a context to
 * ThemeHelper.l.
 */
enum class ButtonDrawingState(var textColor: Int) {
    NORMAL(R.attr.colorText),
    ANY_PRESSED(R.attr.colorText),
    RIGHT_PRESSED(R.attr.colorToggleButtonRightPressedBackground),
    WRONG_PRESSED(R.attr.colorToggleButtonWrongPressedBackground);

    val isAnswerPressedState: Boolean
        get() = this == RIGHT_PRESSED || this == WRONG_PRESSED

    /**
     * True for ANY_PRESSED, RIGHT_PRESSED and WRONG_PRESSED.
     */
    val isPressedState: Boolean
        get() = this != NORMAL

    fun getTextColor(context: Context): Int {
        return ThemeHelper.l(context, textColor)
    }
}

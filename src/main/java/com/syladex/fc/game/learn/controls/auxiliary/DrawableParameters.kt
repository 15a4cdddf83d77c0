/*
 * Immutable set of drawing values for one button state.
 */
package com.syladex.fc.game.learn.controls.auxiliary

data class DrawableParameters(val backgroundColor: Int, val shadowColor: Int, val cornerRadius: Int, val elevation: Int) {
}

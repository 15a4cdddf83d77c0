/*
 * Receives a toggle control's checked and unchecked transitions along with the object tied to it.
 */
package com.syladex.fc.game.learn.controls.listeners

interface ToggleButtonListener<T> {
    fun onChecked(`object`: T);

    fun onUnChecked(`object`: T);
}

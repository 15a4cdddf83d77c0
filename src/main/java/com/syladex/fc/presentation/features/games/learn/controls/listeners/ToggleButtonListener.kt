/*
 * Reports an object of type T when a toggle turns on or off.
 */
package com.syladex.fc.presentation.features.games.learn.controls.listeners

interface ToggleButtonListener<T> {
    fun onChecked(obj: T)
    fun onUnChecked(obj: T)
}

/*
 * Callback for a say-button press; its argument may be null.
 */
package com.syladex.fc.game.learn.interfaces

interface IButtonSayPressed {
    fun pressed(`object`: Any?);
}

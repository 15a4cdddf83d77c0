/*
 * Callback with a single method, pressed, taking and returning nothing.
 */
package com.syladex.fc.game.interfaces;

public interface IButtonPressed {
    public void pressed();
}

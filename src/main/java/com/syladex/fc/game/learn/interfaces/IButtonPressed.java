/*
 * Callback for a press, with no arguments.
 */
package com.syladex.fc.game.learn.interfaces;

public interface IButtonPressed {
    void pressed();
}

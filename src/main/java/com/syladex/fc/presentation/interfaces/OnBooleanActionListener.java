/*
 * Callback interface whose single method hands one boolean value to the listener.
 */
package com.syladex.fc.presentation.interfaces;

public interface OnBooleanActionListener {
    void onAction(boolean value);
}

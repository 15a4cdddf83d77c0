/*
 * Declares a single no-argument callback, onChanged, for gender changes.
 */
package com.syladex.fc.controls.interfaces;

public interface GenderChangedListener {
    void onChanged();
}

/*
 * Declares a callback that is handed the View it concerns.
 */
package com.syladex.fc.controls.interfaces;

import android.view.View;

public interface OnGoneListener {
    public void onGone(View view);
}

/*
 * Callback interface whose single method receives the View concerned.
 */
package com.syladex.fc.presentation.controls.interfaces;

import android.view.View;

public interface OnGoneListener {
	public void onGone(View view);
}

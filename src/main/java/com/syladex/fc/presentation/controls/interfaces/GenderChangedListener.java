/*
 * Callback interface with one no-argument method for gender changes.
 */
package com.syladex.fc.presentation.controls.interfaces;

public interface GenderChangedListener {
	public void onChanged();
}

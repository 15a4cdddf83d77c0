/*
 * Callback interface with a single no-argument method, OnCheckedTranslation.
 */
package com.syladex.fc.presentation.controls.interfaces;

public interface OnCheckedTranslationListener {
	public void OnCheckedTranslation();
}

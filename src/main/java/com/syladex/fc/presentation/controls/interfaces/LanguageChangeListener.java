/*
 * Callback that receives which LanguageNavigationView component changed the languages.
 */
package com.syladex.fc.presentation.controls.interfaces;

import com.syladex.fc.presentation.controls.views.LanguageNavigationView;

public interface LanguageChangeListener {
	public void onLangChanged(LanguageNavigationView.Component type);
}

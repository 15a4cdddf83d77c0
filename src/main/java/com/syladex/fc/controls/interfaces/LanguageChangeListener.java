/*
 * Declares a callback that receives the LanguageNavigationView component whose language changed.
 */
package com.syladex.fc.controls.interfaces;

import com.syladex.fc.controls.views.LanguageNavigationView;

public interface LanguageChangeListener {
    void onLangChanged(LanguageNavigationView.Component component);
}

/*
 * Forwards each click to one of three LanguageNavigationView handlers, chosen by the type code
 * fixed at construction.
 */
package com.syladex.fc.presentation.controls.views;

import android.view.View;

public final class LanguageNavigationClickListener implements View.OnClickListener {

	public final LanguageNavigationView view;
	public final int type;

	public LanguageNavigationClickListener(LanguageNavigationView view, int type) {
		this.type = type;
		this.view = view;
	}

	@Override
	public final void onClick(View p) {
		// 0 selects the first-language handler and 1 the second-language one; any other value goes
		// to the direction handler.
		switch(type) {
			case 0:
				LanguageNavigationView.onFirstLanguageClicked(view, p);
				break;
			case 1:
				LanguageNavigationView.onSecondLanguageClicked(view, p);
				break;
			default:
				LanguageNavigationView.onDirectionClicked(view, p);
				break;
		}
	}
}

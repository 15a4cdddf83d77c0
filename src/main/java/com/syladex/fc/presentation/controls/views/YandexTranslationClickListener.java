/*
 * Sends clicks on the translation view's children back into that view through its static entry
 * points, chosen by a fixed type code.
 */
package com.syladex.fc.presentation.controls.views;

import android.view.View;

public final class YandexTranslationClickListener implements View.OnClickListener {

	public final YandexTranslationView view;
	public final int type;

	public YandexTranslationClickListener(YandexTranslationView view, int type) {
		this.type = type;
		this.view = view;
	}

	@Override
	public final void onClick(View p) {
		// 0 toggles a translation and 1 toggles an example; the say icon is registered with 2,
		// which lands in the default branch.
		switch(type) {
			case 0:
				YandexTranslationView.onTranslationTextClick(view, p);
				break;
			case 1:
				YandexTranslationView.onExampleTextClick(view, p);
				break;
			default:
				YandexTranslationView.onSayClick(view, p);
				break;
		}
	}
}

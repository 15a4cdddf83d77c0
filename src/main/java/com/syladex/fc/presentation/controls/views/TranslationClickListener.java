/*
 * Forwards clicks to a TranslationView, choosing the method by a type code set once in the
 * constructor.
 */
package com.syladex.fc.presentation.controls.views;

import android.view.View;

public final class TranslationClickListener implements View.OnClickListener {

	public final TranslationView view;
	public final int type;

	public TranslationClickListener(TranslationView view, int type) {
		this.type = type;
		this.view = view;
	}

	@Override
	public final void onClick(View p) {
		// Only 0 reaches the translation handler; every other value calls the say handler.
		switch(type) {
			case 0:
				this.view.onTranslationClick(p);
				break;
			default:
				this.view.onSayClick(p);
				break;
		}
	}
}

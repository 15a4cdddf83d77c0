/*
 * Runs the help animation queue over the view's translate buttons, which are copied once when the
 * animator is constructed.
 */
package com.syladex.fc.game.animation;

import android.content.Context;
import android.view.View;

import com.syladex.fc.game.view.GuessItView;

import java.util.ArrayList;
import java.util.List;

public class GuessItGameHelpAnimator extends AbstractGameHelpAnimator<GuessItView> {
	
	private List<View> buttons = new ArrayList<View>();

	public GuessItGameHelpAnimator(Context context, GuessItView view) {
		super(context, view);
		buttons.addAll(view.getTranslates());
	}

	@Override
	public void process() {
		animate(buttons);
	}

}

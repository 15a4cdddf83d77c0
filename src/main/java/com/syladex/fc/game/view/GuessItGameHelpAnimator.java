/*
 * Help hint for the GuessIt view. It plays the default animation chain on the view's translate
 * buttons, one button after another, using the buttons collected at construction.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuessItGameHelpAnimator extends AbstractGameHelpAnimator<GuessItView> {

	private List<View> buttons = new ArrayList<View>();
	
	@Override
	protected void process() {
		animate(buttons);
	}

	GuessItGameHelpAnimator(Context context, GuessItView view)
	{
		super(context, view);
		buttons.addAll(view.getTranslates());
	}

}

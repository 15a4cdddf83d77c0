/*
 * Picks three keyboard buttons of the TypeIt view at random and hands them to the inherited
 * animate method as the help hint.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.view.View;

import com.syladex.fc.util.GameHelper;

import java.util.Arrays;
import java.util.List;

public class TypeItGameHelpAnimator extends AbstractGameHelpAnimator<TypeItView> {
	TypeItGameHelpAnimator(final Context context, final TypeItView view) {
		super(context, view);
	}

	@Override
	protected void process() {
		List<View> buttons = view.getKeyboardButtons();
		if (!buttons.isEmpty()) {
			int wC1 = GameHelper.getRandom(buttons.size());
			int wC2 = GameHelper.getRandom(buttons.size());
			if (wC1 == wC2) {
				// On a clash the next index is used, and at the last index it falls back to 1 %
				// size: with size 5 and both picks 4, wC2 becomes 1.
				wC2 = (wC2+1)<buttons.size() ? wC2+1 : 1 % buttons.size();
			}
			int wC3 = GameHelper.getRandom(buttons.size());
			if (wC2 == wC3) {
				wC3 = (wC3+1)<buttons.size() ? wC3+1 : 2 % buttons.size();
			}
			animate(Arrays.asList(buttons.get(wC1),buttons.get(wC2),buttons.get(wC3)));
		}
	}
}

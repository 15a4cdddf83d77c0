/*
 * Scales a TextView's font in sp steps from a base size taken once at construction.
 */
package com.syladex.fc.game.view;

import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeChanger {
	
	private TextView view;
	private float initSize;
	private int stepSP;
	private int initialShiftingSP = 10;
	
	public TextSizeChanger (TextView v) {
		this (v, 0);
	}
	
	public TextSizeChanger (TextView v, int shiftingSP) {
		this.view = v;
		this.initialShiftingSP += shiftingSP;
		try { 
			// base size in sp, enlarged by initialShiftingSP percent
			initSize  = v.getTextSize() / view.getContext().getResources().getDisplayMetrics().scaledDensity;
			// Example: 48px at scaledDensity 2 gives 24sp; shift 10 adds (int)2.4 = 2, so the base
			// is 26sp.
			initSize += (int)(initialShiftingSP * (initSize / 100.0));
		} catch (Exception ex) {
		}
		
	}
	
	public void changeFontSize (int step) {
		float newSizeSP;
		// The step is 2sp unless setModifierSP set another; base 26 and step 3 give 32sp, and a
		// base of 0 skips the change.
		int modifierSP = ((stepSP != 0) ? stepSP : 2);
		try {
			if (initSize != 0) {
				newSizeSP = initSize + modifierSP * step;
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSizeSP); }
		} catch (Exception e) {
		}
	}
	
	public void setModifierSP (int modifier) {
		stepSP = modifier;
	}
}

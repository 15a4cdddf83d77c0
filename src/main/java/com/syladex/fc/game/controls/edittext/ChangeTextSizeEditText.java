/*
 * An EditText whose font size is handled by a TextSizeChanger created in every constructor;
 * changeFontSize and setModifierSP forward to it.
 */
package com.syladex.fc.game.controls.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syladex.fc.game.view.TextSizeChanger;

public class ChangeTextSizeEditText extends EditText {
	private TextSizeChanger changer;

	public ChangeTextSizeEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChangeTextSizeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public ChangeTextSizeEditText(Context context) {
		super(context);
		init();
	}

	public void changeFontSize(int modifier) {
		changer.changeFontSize(modifier);
	}

	/**
	 * Runs after the EditText superclass is built; changer stays null until then.
	 */
	void init() {
		changer = new TextSizeChanger(this);
	}

	public void setModifierSP(int modifier) {
		changer.setModifierSP(modifier);
	}
}

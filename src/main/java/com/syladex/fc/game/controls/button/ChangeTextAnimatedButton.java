/*
 * A button whose text change can be animated: each constructor registers the button itself as the
 * WORD text view of a one-field AnimationObject and builds a ChangeTextAnimator over it. After
 * that, setTextWithAnimation hands the new values to that animator.
 */
package com.syladex.fc.game.controls.button;

import android.content.Context;
import android.support.design.R;
import android.util.AttributeSet;

import com.syladex.fc.game.animation.AnimationObject;
import com.syladex.fc.game.animation.ChangeTextAnimator;

public class ChangeTextAnimatedButton extends ChangeTextSizeButton {

	private ChangeTextAnimator animator;
	private AnimationObject mObject = new AnimationObject(this);

	public ChangeTextAnimatedButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, R.attr.borderlessButtonStyle);
		init(context, attrs);
	}

	public ChangeTextAnimatedButton(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.borderlessButtonStyle);
		init(context, attrs);
	}

	public ChangeTextAnimatedButton(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * The object is cleared first so that it holds only this button. The stock
	 * SIMPLE_CHANGETEXT_LISTENER is passed in, so no client callback can be attached to this
	 * button.
	 */
	private void init(Context context, AttributeSet attrs) {
		mObject.clear();
		mObject.addTextView(AnimationObject.Field.WORD, this);
		animator = new ChangeTextAnimator(context, attrs, mObject, ChangeTextAnimator.SIMPLE_CHANGETEXT_LISTENER);
	}

	public void setTextWithAnimation(AnimationObject.Values values) {
		animator.setText(values);
	}
}

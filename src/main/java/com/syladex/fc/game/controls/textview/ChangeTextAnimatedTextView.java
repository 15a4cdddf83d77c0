/*
 * A text view that animates a change of its content through a ChangeTextAnimator. It registers
 * three text views and one image view, all inherited from its superclass, in one AnimationObject.
 * setTextWithAnimation records an optional client listener and starts the animator, whose
 * callbacks go to animationListener.
 */
package com.syladex.fc.game.controls.textview;

import android.content.Context;
import android.util.AttributeSet;

import com.syladex.fc.game.animation.AnimationObject;
import com.syladex.fc.game.animation.ChangeTextAnimator;

public class ChangeTextAnimatedTextView extends ChangeTextSizeTextView {

	private ChangeTextAnimator animator;
	private AnimationObject mObject = new AnimationObject(this);
	private ChangeTextAnimator.IAnimationListener clientListener = null;

	public ChangeTextAnimatedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ChangeTextAnimatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ChangeTextAnimatedTextView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * mObject and animationListener are already set here, because field initializers run right
	 * after super(); the inherited mUpdated flag is set last.
	 */
	private void init(Context context, AttributeSet attrs) {
		mObject.clear();
		mObject.addTextView(AnimationObject.Field.WORD, mTextViewWord);
		mObject.addTextView(AnimationObject.Field.TRANSCRIPTION, mTextViewTransc);
		mObject.addTextView(AnimationObject.Field.WORD, mTextViewSample);
		mObject.addImageView(mIVImage);
		animator = new ChangeTextAnimator(context, attrs, mObject, animationListener);
		mUpdated = true;
	}

	/**
	 * Clears any earlier listener so that an older client is not notified of this change.
	 */
	public void setTextWithAnimation(AnimationObject.Values value) {
		clientListener = null;
		animator.setText(value);
	}

	public void setTextWithAnimation(AnimationObject.Values value, ChangeTextAnimator.IAnimationListener client) {
		clientListener = client;
		animator.setText(value);
	}

	/**
	 * OnPrevAnimation writes the new values through the object, then notifies the client;
	 * OnPostAnimation only notifies the client.
	 */
	ChangeTextAnimator.ChangeTextAnimatorListener animationListener = new ChangeTextAnimator.ChangeTextAnimatorListener() {
		@Override
		public void OnPrevAnimation(AnimationObject object, AnimationObject.Values value) {
			object.setValues(value);
			if (clientListener != null) {
				clientListener.onPrevAnimation();
			}
		}
		
		@Override
		public void OnPostAnimation(AnimationObject object, AnimationObject.Values value) {
			if (clientListener != null) {
				clientListener.onPostAnimation();
			}
		}
	};
}

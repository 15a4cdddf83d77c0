/*
 * An EditText that animates text changes through a ChangeTextAnimator over a one-field
 * AnimationObject and lets a caller listen to the animation. It also finishes its hosting Activity
 * on the back key and turns off the insertion handle on each touch. setTextWithAnimation stores
 * the caller's listener, and the animator then calls animationListener, which writes the new
 * values before forwarding to that listener.
 */
package com.syladex.fc.game.controls.edittext;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.syladex.fc.game.animation.AnimationObject;
import com.syladex.fc.game.animation.ChangeTextAnimator;

import java.lang.reflect.Field;

public class ChangeTextAnimatedEdit extends ChangeTextSizeEditText {
	private ChangeTextAnimator animator;
	private Activity parentActivity = null;
	private ChangeTextAnimator.IAnimationListener clientListener = null;
	private AnimationObject mObject = new AnimationObject(this);

	public ChangeTextAnimatedEdit(Context context) {
		super(context);
		init(context, null);
	}

	public ChangeTextAnimatedEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ChangeTextAnimatedEdit(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Acts only when the view was built with an Activity context; returning false lets the key
	 * event go on to the input method.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent paramKeyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK && parentActivity != null) {
			parentActivity.finish();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is turned off before super handles the press, so the change is already in place
		// for this touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setInsertionDisabled();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reaches TextView's private editor and its insertion-controller flag by reflection; if either
	 * field is absent or access is refused, the exception is swallowed and the edit keeps its
	 * default behaviour.
	 */
	private void setInsertionDisabled() {
		try {
			Field editorField = TextView.class.getDeclaredField("mEditor");
			editorField.setAccessible(true);
			Object editorObject = editorField.get(this);

			Class<?> editorClass = Class.forName("android.widget.Editor");
			Field mInsertionControllerEnabledField = editorClass
					.getDeclaredField("mInsertionControllerEnabled");
			mInsertionControllerEnabledField.setAccessible(true);
			mInsertionControllerEnabledField.set(editorObject, false);
		} catch (Exception ignored) {
			// ignore exception here
		}
	}

	/**
	 * The listener is replaced before the text change starts, so callbacks from this change reach
	 * the new client; skipPostAnimation is called before the new text is set.
	 */
	public void setTextWithAnimation(AnimationObject.Values value,
			ChangeTextAnimator.IAnimationListener client) {
		clientListener = client;
		animator.skipPostAnimation();
		animator.setText(value);
	}

	private void init(Context context, AttributeSet attrs) {
		if (context instanceof Activity) {
			parentActivity = (Activity) context;
		} else {
			parentActivity = null;
		}
		mObject.clear();
		mObject.addTextView(AnimationObject.Field.WORD, this);
		animator = new ChangeTextAnimator(context, attrs, mObject, animationListener);
	}
	
	/**
	 * Field initializers run after super() and before init, so this listener already exists when
	 * init hands it to the animator.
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

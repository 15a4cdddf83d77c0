/*
 * Picks how to animate a text change on this view from its current visibility and the visibility
 * the caller asks for. HideType matches that pair, in declaration order, to one of three
 * ChangeTextAnimator instances built in init, all sharing one AnimationObject: one shows the view,
 * one hides it, and one animates text on a view that stays visible. setAnimatedTextVisibility is
 * the entry point; a pair with no match or no animator leaves the view as it is.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syladex.fc.game.animation.AnimationObject;
import com.syladex.fc.game.animation.ChangeTextAnimator;
import com.syladex.fc.game.controls.textview.ChangeTextAnimatedTextView;

public class ShowHideAnimatedTextView extends ChangeTextAnimatedTextView
{
	/**
	 * Each constant pairs a requested state with the current visibility it applies to; the base
	 * checkState, used by INVISIBLE and GONE, matches a currently VISIBLE view, so those two
	 * select the hide animator.
	 */
	protected enum HideType 
	{
		INVISIBLE (View.INVISIBLE)
		,GONE (View.GONE)
		,VISIBLE (View.VISIBLE) {
			
			public boolean checkState( View view, int state) {
				int visibility = view.getVisibility();
				return (visibility == View.INVISIBLE || visibility == View.GONE) && this.getState() == state;
			};
			ChangeTextAnimator getChangeTextAnimator(ShowHideAnimatedTextView parent) { return parent.onlyShowAnimator; };
		}
		,NO_CHANGE_VISIBLE (View.VISIBLE) {
			
			public boolean checkState( View view, int state) {
				int visibility = view.getVisibility();
				return visibility == View.VISIBLE && this.getState() == state;
			}
			ChangeTextAnimator getChangeTextAnimator(ShowHideAnimatedTextView parent) { return parent.bothAnimator; };
		}
		,NO_CHANGE_INVISIBLE (View.INVISIBLE) {
			
			public boolean checkState(View view, int state) {
				int visibility = view.getVisibility();
				return (visibility == View.INVISIBLE || visibility == View.GONE) && this.getState() == state;
			}
			// Already hidden and asked for INVISIBLE: no animator, so nothing runs.
			ChangeTextAnimator getChangeTextAnimator(ShowHideAnimatedTextView parent) { return null; };
		}
		;
		
		/**
		 * Returns the first constant whose checkState accepts the pair, e.g. a GONE view asked for
		 * VISIBLE passes over INVISIBLE and GONE and stops at VISIBLE; a hidden view asked for
		 * GONE matches nothing and yields null.
		 */
		static HideType getType(View view, int state) {
			for (HideType type : HideType.values()) {
				if (type.checkState(view, state))
					return type;
			}
			return null;
		}

		private int state;
		
		private HideType (int state)
		{
			this.state = state;
		}
		
		protected boolean checkState( View view, int state) {
			return view.getVisibility() == View.VISIBLE && this.state == state;
		};
		
		ChangeTextAnimator getChangeTextAnimator(ShowHideAnimatedTextView parent) { return parent.onlyHideAnimator; };

		public int getState()
		{
			return state;
		}
	};
	
	private AnimationObject mObject = new AnimationObject(this);

	private ChangeTextAnimator bothAnimator;
	private ChangeTextAnimator onlyShowAnimator;
	private ChangeTextAnimator onlyHideAnimator;

	public ShowHideAnimatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public ShowHideAnimatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ShowHideAnimatedTextView(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		mObject.clear();
		mObject.addTextView(AnimationObject.Field.WORD, this.mTextViewWord);
		mObject.addTextView(AnimationObject.Field.TRANSCRIPTION, this.mTextViewTransc);
		mObject.addTextView(AnimationObject.Field.SAMPLE, this.mTextViewSample);
		
		// Serves NO_CHANGE_VISIBLE, where the view stays visible and only its text changes.
		bothAnimator = new ChangeTextAnimator(context, attrs, mObject, ChangeTextAnimator.SIMPLE_CHANGETEXT_LISTENER);
		
		onlyShowAnimator = new ChangeTextAnimator(context, attrs, mObject, new ChangeTextAnimator.ChangeTextAnimatorListener() {

			@Override
			public void OnPrevAnimation(AnimationObject object, AnimationObject.Values values) {
				// The pre-animation callback makes the view visible and then applies the new
				// values; the post callback does nothing.
				object.mParent.setVisibility(View.VISIBLE);
				object.setValues(values);
			}

			@Override
			public void OnPostAnimation(AnimationObject objects, AnimationObject.Values Values) {
			}
		});
		onlyShowAnimator.skipPrevAnimation();

		onlyHideAnimator = new ChangeTextAnimator(context, attrs, mObject, new ChangeTextAnimator.ChangeTextAnimatorListener() {

			@Override
			public void OnPrevAnimation(AnimationObject object, AnimationObject.Values values) {
				// The pre-animation callback hides the view and applies the values; the post
				// callback is empty.
				object.mParent.setVisibility(View.INVISIBLE);
				object.setValues(values);
			}

			@Override
			public void OnPostAnimation(AnimationObject objects, AnimationObject.Values Values) {
			}
		});
		onlyHideAnimator.skipPostAnimation();

	}
	
	
	/**
	 * state is a View visibility constant; setText runs only when both a HideType and its animator
	 * are non-null.
	 */
	public void setAnimatedTextVisibility(AnimationObject.Values values, int state) {
		HideType type = HideType.getType(this, state);
		if (type != null) {
			ChangeTextAnimator anim = type.getChangeTextAnimator(this);
			if (anim != null)
				anim.setText(values);
		}
	}
}

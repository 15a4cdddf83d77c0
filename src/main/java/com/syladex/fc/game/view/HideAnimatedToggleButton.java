/*
 * Toggle button that plays an animation before it hides. When setVisibility asks for the
 * subclass's hide state while the button is visible and an animation is set, it starts the
 * animation and defers the change. The animation's end posts a runnable that applies that state
 * with animation turned off, then notifies the state listener. Any other setVisibility call clears
 * hidePending, so a call such as showing the button again during the animation cancels the
 * deferred hide.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ToggleButton;

public abstract class HideAnimatedToggleButton extends ToggleButton {

	public interface IStateChangedListener
	{
		void onStateChanged(HideAnimatedToggleButton view);
	}
	protected enum HideType
	{
		INVISIBLE(View.INVISIBLE),
		GONE(View.GONE);
		private HideType(int state)
		{
			this.state = state;
		}
		private int state;
		public int getState()
		{
			return state;
		}
	}
	public HideAnimatedToggleButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public HideAnimatedToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HideAnimatedToggleButton(Context context) {
		super(context);
	}
	private Animation anim;
	
	public void setAnimation(int id)
	{
		anim = AnimationUtils.loadAnimation(getContext(), id);
		// The listener captures the subclass's hide state, which is the state the deferred call
		// applies.
		anim.setAnimationListener(new AnimListener(this, getHideType().getState()));
	}
	/**
	 * Turned off only around the deferred setVisibility call, so that call goes straight to the
	 * platform.
	 */
	private volatile boolean animate = true;
	private boolean hidePending;
	private boolean needAnimate(int visibility)
	{
		int current = getVisibility();
		// For an INVISIBLE subclass that is currently visible, setVisibility(INVISIBLE) animates
		// first, while setVisibility(GONE) or a call made while already hidden applies
		// immediately.
		return animate && anim != null && current == VISIBLE && getHideType().getState() == visibility;
	}
	private void setAnimate(boolean animate)
	{
		this.animate = animate;
	}
	
	protected abstract HideType getHideType();
	
	@Override
	public void setVisibility(int visibility) {
		if (needAnimate(visibility))
    	{
    		hidePending = true;
    		startAnimation(anim);
    	}
		else
		{
			hidePending = false;
			super.setVisibility(visibility);
		}
	}
	
	private IStateChangedListener listener;
	
	public void setStateChangedListener(IStateChangedListener listener)
	{
		this.listener = listener;
	}
	
	class AnimListener implements Animation.AnimationListener {

		private HideAnimatedToggleButton owner;
		private int state;
		
		@Override public void onAnimationStart(Animation animation) { }
		@Override public void onAnimationEnd(Animation animation) {
			owner.post(new Runnable() {
				
				@Override
				public void run() {
					if (!hidePending)
					{
						return;
					}
					// Without this the button is still VISIBLE, so needAnimate would be true again
					// and the animation would restart instead of hiding.
					setAnimate(false);
					AnimListener.this.owner.setVisibility(state);
					setAnimate(true);
					if (listener != null)
					{
						listener.onStateChanged(AnimListener.this.owner);
					}
				}
			});
		}
		@Override public void onAnimationRepeat(Animation animation) {}
		protected AnimListener(HideAnimatedToggleButton view, int state) {
			super();
			this.owner = view;
			this.state = state;
		}
		
	}
}

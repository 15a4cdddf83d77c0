/*
 * Base for help hints that play a chain of view animations over a list of views. The constructor
 * loads each animation resource and logs and skips any that fails to load. Subclasses collect
 * their views and call animate from process. animate gives every loaded animation one shared
 * listener and starts the first animation on the first view. Each animation's end then starts the
 * next one, moving on to the next view after the last animation.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class AbstractGameHelpAnimator<T extends GameView> {
	
	private static final List<Integer> defAnimation = Arrays.asList(2130968591, 2130968592);
	protected T view;
	
	AbstractGameHelpAnimator(Context context, T view, List<Integer> animRes)
	{
		for (Integer id : animRes)
		{
			try
			{
			    animation.add(AnimationUtils.loadAnimation(context, id));
			}
			catch (Resources.NotFoundException ex)
			{
				Log.e(getClass().getSimpleName(), "Error loading animation " + id, ex);
			}
		}
		this.view = view;
	}
	
	AbstractGameHelpAnimator(Context context, T view)
	{
		this(context, view, defAnimation);
	}
	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * constructor fills it, even though it is declared below the constructors.
	 */
	private List<Animation> animation = new ArrayList<Animation>();
	
	protected final void animate(List<View> views)
	{
		AnimListListener al = new AnimListListener(views, animation);
		for (int i = 0; i < animation.size(); i++)
		{
			Animation an = animation.get(i);
			an.setAnimationListener(al);
		}
		if (!animation.isEmpty())
		{
			// Only the first step starts here, and the listener drives the rest. The views list
			// must be non-empty whenever at least one animation loaded, or get(0) throws.
			views.get(0).startAnimation(animation.get(0));
		}
	}
	protected abstract void process();
	/**
	 * Plays every animation in turn on each view, one view after another.
	 */
	private class AnimListListener implements Animation.AnimationListener
	{
		private final List<View> owners;
		private int animIndex = 0;
		private int viewIndex = 0;
		final List<Animation> animations; 
		
		@Override public void onAnimationStart(Animation animation) { }
		private View getCurrent()
		{
			return viewIndex < owners.size() ? owners.get(viewIndex) : null;
		}
		/**
		 * With two animations and three views: animation 0 then animation 1 play on view 0. The
		 * index then reaches 2, so viewIndex moves to 1 and the pair repeats on view 1 and then
		 * view 2. After that getCurrent returns null and the chain stops.
		 */
		@Override public void onAnimationEnd(Animation animation) {
			View view = getCurrent();
			if (view != null)
			{
				animIndex++;
				if (animIndex >= animations.size())
				{
					viewIndex++;
					animIndex = 0;
					view = getCurrent();
					if (view == null)
					{
						return;
					}
				}
				view.startAnimation(animations.get(animIndex));
			}
		}

		@Override public void onAnimationRepeat(Animation animation) {}
		protected AnimListListener(List<View> views, List<Animation> animations) {
			super();
			this.owners = views;
			this.animations = animations;
		}
		
	}
	

}

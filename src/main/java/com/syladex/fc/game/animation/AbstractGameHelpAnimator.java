/*
 * Plays a queue of help animations over a list of views, one view at a time, for game screens. The
 * constructor loads the animation resources once, and subclasses supply the views by calling
 * animate from process. One listener is shared by every loaded animation. Each time an animation
 * ends, the listener starts the next one on the same view. After the last one, it moves to the
 * next view in the queue.
 */
package com.syladex.fc.game.animation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syladex.fc.presentation.features.games.learn.view.GameView;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractGameHelpAnimator<T extends GameView> {

	/**
	 * Walks a two-level cursor: the animation position within the current view, then the view
	 * position in the queue.
	 */
	private class AnimListListener implements Animation.AnimationListener {
		private int animIndex = 0;
		private int viewIndex = 0;

		final List<Animation> animations;
		private final List<View> owners;

		protected AnimListListener(
				List<View> owners, List<Animation> list) {
			super();
			this.owners = owners;
			this.animations = list;
		}
		
		private View getCurrent(){
			if(viewIndex<owners.size()){
				return owners.get(viewIndex);
			}
			return null;
		}
		
		/**
		 * With two animations and two visible views, the order is view 0 anim 0, view 0 anim 1,
		 * view 1 anim 0, view 1 anim 1. Then the view position reaches 2, getCurrent returns null
		 * and the chain stops. A view that is not VISIBLE also stops it.
		 */
		@Override
		public void onAnimationEnd(Animation arg0) {
			View current = getCurrent();
			if(current!=null && current.getVisibility()==View.VISIBLE){
				//не очень хорошо, но это позволит индексам начинаться с 1 и заканчиваться на 0.
				if(++animIndex >= animations.size()){
					viewIndex++;
					animIndex = 0;
					current = getCurrent();
					if(current==null || current.getVisibility()!=View.VISIBLE)return;
				}
				current.startAnimation(animations.get(animIndex));
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
		
	}
	
	private List<Animation> animation = new ArrayList<Animation>();
	private static final List<Integer> defAnimation = Arrays.asList(2130771989, 2130771990);
	protected T view;
	
	AbstractGameHelpAnimator(Context context, T view){
		this(context, view, defAnimation);
	}
	
	/**
	 * An id that fails to load is logged and skipped, so the list can be shorter than animationIds
	 * or empty.
	 */
	AbstractGameHelpAnimator(Context context, T view, List<Integer> animationIds){
		for(Integer id : animationIds){
			try{
				animation.add(AnimationUtils.loadAnimation(context, id));
			}
			catch (Resources.NotFoundException ex) {
				Log.e(this.getClass().getSimpleName(), "Error loading animation "+id, ex);
			}
		}
		
		this.view = view;
	}
	
	/**
	 * The same Animation instances are reused for every call, so each call replaces the listener,
	 * and with it the cursor, of any queue still running. If any animation loaded, viewsInQueue
	 * must hold at least one view.
	 */
	protected final void animate(List<View> viewsInQueue){
		AnimListListener listener = new AnimListListener(viewsInQueue, animation);
		for(int i=0; i<animation.size();i++){
			animation.get(i).setAnimationListener(listener);
		}
		
		if( !animation.isEmpty()){
			viewsInQueue.get(0).startAnimation(animation.get(0));
		}
	}
	
	public abstract void process();
}

/*
 * Plays a short help animation that nudges the review pager sideways to hint that pages can be
 * swiped. process() rebuilds a ValueAnimator from the pager's current state and starts it. The
 * animator's start and end callbacks open and close a fake drag on the pager. On each frame,
 * AnimListener turns the animated position into a drag offset. Offsets are applied only while the
 * pager is fake dragging and shouldSpeak reports false.
 */
package com.syladex.fc.game.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.syladex.fc.game.interfaces.IShouldSpeak;
import com.syladex.fc.presentation.features.games.learn.view.ReviewItView;
import com.syladex.fc.presentation.features.games.learn.view.ReviewItViewPager;
import android.util.Log;

import java.util.Collections;

public class ReviewItHelpAnimator extends AbstractGameHelpAnimator<ReviewItView> {

    private ValueAnimator animator;
    private ReviewItViewPager viewPager;

    private AnimListener animListener;

    private int duration;
    private float density;
    private ViewConfiguration configuration;
    private IShouldSpeak shouldSpeak;

    public ReviewItHelpAnimator(Context ctx, ReviewItView view, IShouldSpeak shouldSpeak) {
        super(ctx, view, Collections.emptyList());
        this.shouldSpeak = shouldSpeak;
        viewPager = view.getReviewItPager();
        // The catch covers only a missing resource, so if getInteger throws, configuration stays
        // null and getAnimateWidth falls back to a fling velocity of 100.
        try {
            density = ctx.getResources().getDisplayMetrics().density;
            // integer resource with the help animation duration
            duration = ctx.getResources().getInteger(2131427332);
            configuration = ViewConfiguration.get(ctx);
        } catch (Resources.NotFoundException e) {
            Log.w(getClass().getSimpleName(), "No reviewit help animation duration in resources, default:100");
            duration = 100;
        }
    }

    /**
     * Takes the distance a minimum-velocity fling would cover in one duration, floored at 25 dp.
     * For example, a velocity of 150 px/s and a duration of 100 ms give 15 px, while density 2
     * gives 50 px, so the result is 50.
     */
    private int getAnimateWidth() {
        int minFlingVelocity = (configuration == null) ? 100 : configuration.getScaledMinimumFlingVelocity();
        return Math.max( ( minFlingVelocity * duration  ) / 1000, (int)(density * 25) );
    }

	@Override
    public void process() {
		// Rebuilding on every call re-reads the adapter count and the current item, so the swing
		// matches the page shown now.
		reInitAnimator();
		if ( animator != null ) {
			animator.start();
		}
	}

	void reInitAnimator() {
        // Cancelling fires onAnimationCancel, which ends any fake drag still open. Dropping the
        // update listeners stops the old animator from pushing more drag offsets.
        if ( animator != null ) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }

		int totalItems = (viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
        int currentItem = viewPager.getCurrentItem();
        // With an empty or missing adapter nothing can be dragged, so animator stays null and
        // process() skips start().
        if ( totalItems == 0 ) {
            animator = null;
            return;
        }

		int width = getAnimateWidth();
		// A page that is not the first can swing both ways, through 0 to -width to width to 0,
		// over twice the duration. On the first page, or with one page, it goes only 0 to width to
		// 0.
		if ( currentItem != 0 && totalItems > 1) {
			animator = ValueAnimator.ofInt( 0, - width, width, 0);
			animator.setDuration( duration * 2 );
		} else {
			animator = ValueAnimator.ofInt(0, width, 0 );
			animator.setDuration( duration );
		}

		animator.addListener( new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) {
				if ( viewPager.isFakeDragging() ) viewPager.endFakeDrag();
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
                try {
                    if ( viewPager.isFakeDragging() ) viewPager.endFakeDrag();
                } catch (Exception e) {
                    Log.e("ReviewItHelpAnimator::onAnimationEnd", e.getMessage(), e);
                }
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
				viewPager.beginFakeDrag();
			}

		});

		// A new listener per animator restarts oldDragPosition at 0, which matches the first
		// animated value, so the first offset is 0.
		animListener = new AnimListener( viewPager );
		animator.setInterpolator( new AccelerateInterpolator() );
		animator.addUpdateListener(animListener);
	}

    class AnimListener implements ValueAnimator.AnimatorUpdateListener {

        private ReviewItViewPager viewPager;
		/**
		 * Holds the previous animated value so that each frame drags by the difference. The
		 * offsets add up to zero once the value returns to 0.
		 */
		private int oldDragPosition = 0;

        AnimListener( ReviewItViewPager viewPager ) {
            this.viewPager = viewPager;
        }

        @Override
        public void onAnimationUpdate( ValueAnimator animation ) {

            final int dragPosition = (Integer) animation.getAnimatedValue();
            final int offset = dragPosition - oldDragPosition;
            oldDragPosition = dragPosition;

			if ( viewPager.isFakeDragging() && !shouldSpeak.shouldSpeak()) {
                try {
                    viewPager.fakeDragBy( offset );
                } catch (Exception e) {
                    Log.e("ReviewItHelpAnimator::onAnimationUpdate", e.getMessage(), e);
                }
            }
		}
	}
}

/*
 * Plays an animation resource on a view a set number of times, for a time span, or endlessly, and
 * keeps a TransitionDrawable background in step with each pass. A plain animation repeats through
 * the framework's repeat count, while an AnimationSet is replayed by hand from onAnimationEnd
 * through a post to the owner. The callbacks update the counters and the transition, and pass
 * start, throttled repeat and end events on to the client listener. cancel, destroy and isEnded
 * need start() to have run first, since the animation object only exists once it is loaded.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

/**
 * Repeats an animation loaded from a resource on the owner view for the
 * given number of seconds. If the owner's background is a
 * TransitionDrawable, its transition is run along with each repetition.
 */
public class RepeatableAnimation implements AnimationListener {
/**
 * If count == INFINITE then the animation repeats forever
 */
    public final int INFINITE = -1;
    private boolean withReverse;
    private int seconds = INFINITE;
    private int count = INFINITE;
    private View owner;
    private Animation anim;
    private final Context context;
    private int id;
    private AnimationListener listener;
    private int currentCount;
    private int currentCountInSecond;
    private Drawable timerDrawable;
    private MODE mode = MODE.SINGLE;
    boolean currentReverse;
    /**
     * Set by cancel and cleared by start; it blocks the manual replay of an AnimationSet,
     * including a replay that is already posted.
     */
    private boolean cancelled;
    private static enum MODE {
        SINGLE,
        SET
    }

    public RepeatableAnimation(final Context context, final int xamlId, final View owner, final int count, final boolean reverse) {
        // One value serves as both the repeat count and the time limit; doStart replaces count
        // with a value derived from seconds unless seconds is INFINITE.
        this.count = this.seconds = count;
        this.owner = owner;
        this.context = context;
        this.id = xamlId;
        this.withReverse = reverse;
    }

    public void setAnimationListener(final AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * If seconds != -1 - then repeat this animation while duration the same
     * the seconds value
     * @param seconds duration limit in seconds
     */
    public void setSecondsLimit(final int seconds) {
        this.seconds = seconds;
    }

    public void cancel() {
        // Flagged before cancelling so that neither an end callback fired by the cancel nor an
        // already posted replay restarts the set.
        this.cancelled = true;
        this.anim.cancel();
        this.currentCount = 0;
        this.currentReverse = false;
        if (timerDrawable != null && timerDrawable instanceof TransitionDrawable) {
            ((TransitionDrawable)timerDrawable).resetTransition();
        }
        this.owner.clearAnimation();
    }

    public void destroy() {
        this.listener = null;
        cancel();
        this.timerDrawable = null;
    }

    public boolean isEnded() {
        return anim.hasEnded();
    }

    public void start() {
        this.currentCount = 0;
        this.currentCountInSecond = 0;
        this.currentReverse = false;
        this.cancelled = false;
        doStart();
    }

    private void doStart() {
        this.anim = AnimationUtils.loadAnimation(context, id);
        this.anim.setAnimationListener(this);
        if (seconds != INFINITE) {
            // The pass count is the time limit divided by one pass in seconds, rounded up: 3 s
            // with a 500 ms animation gives ceil(3/0.5) = 6.
            Float duration = Float.valueOf(anim.getDuration());
            duration = duration/1000.0f;
            Float s = Float.valueOf(this.seconds);
            this.count = (int)Math.ceil(s/duration);
        }
        // An AnimationSet is replayed pass by pass from onAnimationEnd, with reverse turned off; a
        // single animation is told to repeat count-1 more times by the framework.
        if (anim instanceof AnimationSet) {
            this.mode = MODE.SET;
            withReverse = false;
        } else {
            this.mode = MODE.SINGLE;
            this.anim.setRepeatCount(count-1);
            if (withReverse) {
                this.anim.setRepeatMode(Animation.REVERSE);
            }
        }
        this.owner.startAnimation(anim);
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Only a set that is not cancelled and has passes left is replayed; the pre-increment
        // counts the pass that just ended, so with count 6 the sixth end falls to the end branch.
        if (MODE.SET.equals(mode) && !cancelled && (count == INFINITE || ++currentCount < count)) {
            // Passes per second, by integer division: count 6 over 3 seconds gives 2, so the
            // client hears one repeat for every two passes.
            Float c = Float.valueOf(count/seconds);
            if (++currentCountInSecond >= c) {
                currentCountInSecond=0;
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
            // The restart is posted to the owner's queue, and the runnable checks cancelled again
            // because cancel may run before it executes.
            owner.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    RepeatableAnimation.this.anim.reset();
                    if (RepeatableAnimation.this.timerDrawable instanceof TransitionDrawable) {
                        ((TransitionDrawable)timerDrawable ).startTransition((int) RepeatableAnimation.this.anim.getDuration());
                    }
                    RepeatableAnimation.this.owner.startAnimation(RepeatableAnimation.this.anim);
                }
            });
        } else if (count != INFINITE && listener != null) {
            // Reached for a single animation, for the last pass of a set, or after cancel; an
            // endless animation never reports an end.
            listener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        ++currentCount;
        Float c = Float.valueOf(count/seconds);
        if (++currentCountInSecond >= c) {
            currentCountInSecond=0;
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
        }
        // While passes remain and the owner is enabled, the transition alternates direction when
        // reverse is on, matching the REVERSE repeat mode; otherwise it restarts forward.
        if (count == INFINITE || currentCount < count) {
            if (owner.isEnabled() && timerDrawable instanceof TransitionDrawable) {
                currentReverse = !currentReverse;
                if (withReverse && currentReverse) {
                    ((TransitionDrawable)timerDrawable ).reverseTransition((int) anim.getDuration());
                } else {
                    ((TransitionDrawable)timerDrawable ).startTransition((int) anim.getDuration());
                }
            }
        }
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        // Manual replays of a set also fire this callback, so only the first pass is reported as a
        // start.
        if (currentCount == 0 && listener != null) {
            listener.onAnimationStart(animation);
        }
        final Drawable background = owner.getBackground();
        timerDrawable = background != null ? background.getCurrent() : null;
        if (timerDrawable instanceof TransitionDrawable) {
            if (withReverse && currentReverse) {
                ((TransitionDrawable)timerDrawable ).reverseTransition((int) anim.getDuration());
            } else {
                ((TransitionDrawable)timerDrawable ).startTransition((int) anim.getDuration());
            }
        }
    }
}

/*
 * Changes a view's content in two animated phases. A prev animator plays on the parent view,
 * listeners are then told to apply the new Values, and a post animator plays before listeners hear
 * the change is complete. The constructor reads two animator resource ids from styled attributes
 * and builds a PropertyAnimationProcessor, and setText hands Values to it. Each animator's end
 * listener posts the next step onto the parent view's queue, either phase can be skipped by a
 * flag, and when no animation was built the Values go to the AnimationObject directly.
 */
package com.syladex.fc.presentation.features.games.learn.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject.Values;
import com.syladex.fc.presentation.features.games.learn.animation.listeners.iface.ChangeTextAnimatorListener;
import com.syladex.fc.presentation.features.games.learn.animation.listeners.iface.IChangeTextAnimatorListener;

import java.util.HashSet;
import java.util.Set;

import app.util2.Logger;

public class ChangeTextAnimator {



    public static interface IAnimationListener {
        void onPrevAnimation();
        void onPostAnimation();
    }

    /**
     * As an inner class, each processor uses its enclosing animator's context, object, listeners
     * and skip flags. mValues holds the single pending change, so a setText made before the phases
     * end replaces it and the remaining callbacks pass the newer Values.
     */
    public abstract class AnimationProcessor {
        protected Values mValues;
        public abstract AnimationProcessor build(AnimationObject object, int prevAnimationId, int postAnimationId);
        public abstract boolean inited();
        public abstract void startPrevAnimation();
        public abstract void startPostAnimation();

        /**
         * With the prev phase skipped, listeners still receive OnPrevAnimation synchronously, so
         * SIMPLE_CHANGETEXT_LISTENER applies the values before the post phase starts.
         */
        private void startPrev() {
            if (!isSkipPrevAnimation()) {
                startPrevAnimation();
            } else {
                callOnPrevAnimation(getAnimationObject(), mValues);
                startPost();
            }
        }

        /**
         * When skipped, completion is reported at once on the calling thread rather than after a
         * posted animator end.
         */
        private void startPost() {
            if (!isSkipPostAnimation()) {
                startPostAnimation();
            } else {
                onPostAnimation();
            }
        }

        /**
         * Without built animators the values go straight to the object and no listener is called,
         * so OnPrevAnimation and OnPostAnimation fire only on the animated path.
         */
        public void initObjectChanging(Values values) {
            if (!inited()) {
                Logger.getInstance().debug("No animation.");
                getAnimationObject().setValues(values);
                return;
            }
            this.mValues = values;
            startPrev();
        }

        /**
         * This is the midpoint of a change, reached once the prev animator ends: listeners apply
         * the content, then the post phase begins.
         */
        public void onPrevAnimation() {
            callOnPrevAnimation(getAnimationObject(), mValues);
            startPost();
        }

        public void onPostAnimation() {
            callOnPostAnimation(getAnimationObject(), mValues);
        }
    }

    public class PropertyAnimationProcessor extends AnimationProcessor {
        protected AnimatorSet prevAnimator;
        protected AnimatorSet postAnimator;

        public PropertyAnimationProcessor() {

        }

        @Override
        public AnimationProcessor build(AnimationObject object, int prevAnimationId, int postAnimationId) {
            // A failure loading either animator is logged and swallowed, and both animators are
            // then cleared. The casts expect animator-set resources.
            try {
                prevAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), prevAnimationId);
                prevAnimator.addListener(new PrevAnimatorListener(object, this));
                postAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), postAnimationId);
                postAnimator.addListener(new PostAnimatorListener(object, this));
            } catch (Exception ex) {
                Logger.error("Error build animation processor", ex);
                prevAnimator = null;
                postAnimator = null;
            }
            return this;
        }

        @Override
        public boolean inited() {
            // build() sets both animators or, on any failure, neither, so this is true only when
            // both loaded.
            return this.prevAnimator != null || this.postAnimator != null;
        }

        @Override
        public void startPrevAnimation() {
            if (this.prevAnimator == null) {
                Logger.getInstance().debug("No animation - prevAnimator is null.");
                return;
            }
            // Setting the target before every start makes the animator act on whatever view the
            // object's public mParent holds at that moment.
            this.prevAnimator.setTarget(getAnimationObject().mParent);
            this.prevAnimator.start();
        }

        @Override
        public void startPostAnimation() {
            if (this.postAnimator == null) {
                Logger.getInstance().debug("No animation - postAnimator is null.");
                return;
            }
            this.postAnimator.setTarget(getAnimationObject().mParent);
            this.postAnimator.start();
        }
    }

    /**
     * Both subclasses post the processor step to the parent view instead of calling it inside the
     * animator's end callback, so the step runs later through the view's queue.
     */
    public abstract class AnimatorListener extends AnimatorListenerAdapter {
        private final AnimationObject mObject;
        private final AnimationProcessor processor;

        public AnimatorListener(AnimationObject object, AnimationProcessor processor) {
            this.mObject = object;
            this.processor = processor;
        }

        public void onPrevEnd() {
            this.mObject.mParent.post(this.processor::onPrevAnimation);
        }

        public void onPostEnd() {
            this.mObject.mParent.post(this.processor::onPostAnimation);
        }
    }

    public class PrevAnimatorListener extends AnimatorListener {

        public PrevAnimatorListener(AnimationObject object, AnimationProcessor processor) {
            super(object, processor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onPrevEnd();
        }
    }

    public class PostAnimatorListener extends AnimatorListener {

        public PostAnimatorListener(AnimationObject object, AnimationProcessor processor) {
            super(object, processor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onPostEnd();
        }
    }

    /**
     * This default listener applies the new Values at the midpoint, between the prev and post
     * animations, and does nothing on completion.
     */
    public final static IChangeTextAnimatorListener SIMPLE_CHANGETEXT_LISTENER = new IChangeTextAnimatorListener() {
        @Override
        public void OnPrevAnimation(AnimationObject object, Values values) {
            object.setValues(values);
        }
        @Override
        public void OnPostAnimation(AnimationObject object, Values values) {}

        @Override
        public void destruct() {

        }
    };

    private final Context context;
    private final AnimationObject mObject;
    /**
     * Because this is a set, adding the same listener twice registers it once, and HashSet gives
     * no fixed call order among listeners.
     */
    private final Set<IChangeTextAnimatorListener> mListeners = new HashSet<>();
    /**
     * The skip flags are only ever set to true, and nothing in this class clears them, so a skip
     * lasts for the animator's lifetime.
     */
    private boolean skipPostAnimation;
    private boolean skipPrevAnimation;
    private AnimationProcessor currentProcessor;

    public Context getContext() {
        return this.context;
    }

    public AnimationObject getAnimationObject() {
        return this.mObject;
    }

    private boolean isSkipPostAnimation() {
        return this.skipPostAnimation;
    }

    private boolean isSkipPrevAnimation() {
        return this.skipPrevAnimation;
    }

    public void skipPostAnimation() {
        this.skipPostAnimation = true;
    }

    public void skipPrevAnimation() {
        this.skipPrevAnimation = true;
    }

    /**
     * Registers the first listener before init builds the processor. An error while reading
     * attributes is rethrown from here, so construction fails.
     */
    public ChangeTextAnimator(Context ctx, AttributeSet attrs, AnimationObject object, IChangeTextAnimatorListener listener) {
        this.context = ctx;
        this.mObject = object;
        this.addListener(listener);
        init(attrs);
    }

    /**
     * Missing attributes fall back to the hide_animation and show_animation animator resources. If
     * obtainStyledAttributes returns null, no processor is built and setText later applies values
     * without animation. The TypedArray is recycled even when building throws.
     */
    private void init(AttributeSet attrs) {
        try {
            TypedArray a = this.context.obtainStyledAttributes(
                    attrs, R.styleable.ChangeTextAnimation);
            if (a != null) {
                try {
                    int prevAnimationId = a.getResourceId(R.styleable.ChangeTextAnimation_changeTextPrevAnimationId, R.animator.hide_animation);
                    int postAnimationId = a.getResourceId(R.styleable.ChangeTextAnimation_changeTextPostAnimationId, R.animator.show_animation);
                    this.currentProcessor = new PropertyAnimationProcessor().build(this.mObject, prevAnimationId, postAnimationId);
                }
                finally {
                    a.recycle();
                }
            }
        } catch (Exception ex) {
            Logger.error("Error obtain animation resource", ex);
            throw ex;
        }
    }

    /**
     * A ChangeTextAnimatorListener is also handed this animator through setParent.
     */
    public void addListener(IChangeTextAnimatorListener listener) {
        this.mListeners.add(listener);
        if (listener instanceof ChangeTextAnimatorListener) {
            ((ChangeTextAnimatorListener) listener).setParent(this);
        }
    }

    public void removeListener(IChangeTextAnimatorListener listener) {
        this.mListeners.remove(listener);
    }

    public void clearListener() {
        this.mListeners.clear();
    }

    public void callOnPrevAnimation(AnimationObject object, Values values) {
        for (IChangeTextAnimatorListener listener: this.mListeners) {
            listener.OnPrevAnimation(object, values);
        }
    }

    public void callOnPostAnimation(AnimationObject object, Values values) {
        for (IChangeTextAnimatorListener listener: this.mListeners) {
            listener.OnPostAnimation(object, values);
        }
    }

    /**
     * This is the entry point for each content change, and it falls back to a direct setValues
     * when init built no processor.
     */
    public void setText(Values values) {
        if (this.currentProcessor == null) {
            Logger.getInstance().debug("No animation - processor is null");
            getAnimationObject().setValues(values);
            return;
        }
        this.currentProcessor.initObjectChanging(values);
    }
}

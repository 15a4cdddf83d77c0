/*
 * Changes the content of an AnimationObject in two animated phases: a prev animation plays on the
 * parent view, listeners then receive OnPrevAnimation with the new Values, a post animation plays,
 * and listeners receive OnPostAnimation. setText enters the chain, which is run by the processor
 * built in init from styled attributes, and each animator's end listener posts the next step to
 * the parent view's queue. Without a working processor the Values are applied directly and
 * listeners are not called. Either phase can be skipped by flag, in which case its listener
 * callback fires at once.
 */
package com.syladex.fc.game.learn.animation;

import app.util2.Logger;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.syladex.fc.R;
import com.syladex.fc.game.learn.animation.AnimationObject.Values;
import com.syladex.fc.game.learn.animation.listeners.iface.ChangeTextAnimatorListener;
import com.syladex.fc.game.learn.animation.listeners.iface.IChangeTextAnimatorListener;

import java.util.HashSet;
import java.util.Set;

public class ChangeTextAnimator {
    
    /**
     * Applies the new values in the prev callback, so the visible change falls between the two
     * animations; it does nothing after the post animation.
     */
    public static final IChangeTextAnimatorListener SIMPLE_CHANGETEXT_LISTENER = new IChangeTextAnimatorListener() {

        @Override
        public void OnPrevAnimation(AnimationObject parent, Values values) {
            parent.setValues(values);
        }

        @Override
        public void OnPostAnimation(AnimationObject parent, Values values) {
        }

        @Override
        public void destruct() {
        }
    };

    private AnimationProcessor currentProcessor;
    /**
     * A set, so adding the same listener twice has no effect, and the call order among listeners
     * is unspecified.
     */
    private final Set<IChangeTextAnimatorListener> mListeners = new HashSet<IChangeTextAnimatorListener>();
    private final Context context;
    /**
     * Both skip flags are only ever set to true here and then apply to every later setText.
     */
    private boolean skipPrevAnimation;
    private boolean skipPostAnimation;
    private final AnimationObject mObject;

    abstract class AnimationProcessor {
        /**
         * Held between the phases; a setText during a running chain replaces it, so pending
         * callbacks get the newer values.
         */
        protected Values mValues;
        
        abstract AnimationProcessor build(AnimationObject object, int prevAnimationResourceId, int postAnimationResourceId);
        abstract boolean inited();
        abstract void startPrevAnimation();
        abstract void startPostAnimation();

        void initObjectChanging(Values values) {
            if (!inited()) {
                Logger2.debug("No animation.");
                mObject.setValues(values);
            } else {
                this.mValues = values;
                startPrev();
            }
        }
        
        private void startPost() {
            if (!skipPostAnimation)
                startPostAnimation();
            else
                onPostAnimation();
        }

        private void startPrev() {
            if (!skipPrevAnimation)
                startPrevAnimation();
            else {
                // With the prev animation skipped, its callback runs synchronously and the post
                // phase follows at once.
                callOnPrevAnimation(mObject, mValues);
                startPost();
            }
        }

        void onPrevAnimation() {
            callOnPrevAnimation(mObject, mValues);
            startPost();
        }

        void onPostAnimation() {
            callOnPostAnimation(mObject, mValues);
        }
    }

    abstract class AnimatorListener extends AnimatorListenerAdapter {
        /**
         * This is the same object as the outer mObject when built from init, which passes that
         * object to build.
         */
        private final AnimationObject mObject;
        private final AnimationProcessor processor;

        protected AnimatorListener(AnimationObject object, AnimationProcessor processor) {
            mObject = object;
            this.processor = processor;
        }

        protected void onPrevEnd() {
            // Posting runs the next step on the view's queue after the animator has finished
            // dispatching its end event, not inside that callback.
            mObject.mParent.post(processor::onPrevAnimation);
        }

        protected void onPostEnd() {
            mObject.mParent.post(processor::onPostAnimation);
        }
    }

    class PrevAnimatorListener extends AnimatorListener {

        protected PrevAnimatorListener(AnimationObject object, AnimationProcessor processor) {
            super(object, processor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onPrevEnd();
        }
    }

    class PostAnimatorListener extends AnimatorListener {

        protected PostAnimatorListener(AnimationObject object, AnimationProcessor processor) {
            super(object, processor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onPostEnd();
        }
    }

    class PropertyAnimationProcessor extends AnimationProcessor {
        protected AnimatorSet prevAnimator;
        protected AnimatorSet postAnimator;

        @Override
        AnimationProcessor build(AnimationObject object, int prevAnimationResourceId, int postAnimationResourceId) {
            // If either load fails, both animators are cleared and the processor is not inited.
            try {
                // The cast fails, and is caught below, if the resource is not an animator set.
                this.prevAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, prevAnimationResourceId);
                this.prevAnimator.addListener(new PrevAnimatorListener(object, this));

                this.postAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, postAnimationResourceId);
                this.postAnimator.addListener(new PostAnimatorListener(object, this));
            } catch (Exception e) {
                Logger2.error("Error build animation processor", e);
                // Clearing both means a failure on the second load also discards the first, so
                // after build the animators are either both set or both null.
                this.prevAnimator = null;
                this.postAnimator = null;
            }
            return this;
        }

        @Override
        boolean inited() {
            // True if either animator loaded. A missing prev is only logged when its phase starts,
            // and the chain stops there without notifying listeners; a missing post ends it at once.
            return (this.prevAnimator != null) || (this.postAnimator != null);
        }
        
        @Override
        void startPrevAnimation() {
            if (prevAnimator == null) {
                Logger2.debug("No animation - prevAnimator is null.");
                return;
            }
            // setTarget is called before every start so the loaded set animates the parent view.
            this.prevAnimator.setTarget(mObject.mParent);
            this.prevAnimator.start();
        }

        @Override
        void startPostAnimation() {
            if (postAnimator == null) {
                Logger2.debug("No animation - postAnimator is null.");
                // Calling back directly keeps the post listeners notified even with no post
                // animator.
                onPostAnimation();
                return;
            }

            this.postAnimator.setTarget(mObject.mParent);
            this.postAnimator.start();
        }
    }

    public ChangeTextAnimator(Context context, AttributeSet attrs, AnimationObject parent, IChangeTextAnimatorListener listener) {
        this.context = context;
        this.mObject = parent;
        // The listener is added before init, so it is registered even if init then throws.
        addListener(listener);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        try {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextAnimation);
            try {
                if (obtainStyledAttributes != null) {
                    // Attributes not set on the view fall back to R.animator.hide_animation and
                    // R.animator.show_animation.
                    int prevAnimationResourceId = obtainStyledAttributes.getResourceId(R.styleable.ChangeTextAnimation_changeTextPrevAnimationId, R.animator.hide_animation);
                    int postAnimationResourceId = obtainStyledAttributes.getResourceId(R.styleable.ChangeTextAnimation_changeTextPostAnimationId, R.animator.show_animation);

                    // currentProcessor stays null if the styled array is null, which makes setText
                    // apply values directly.
                    currentProcessor = new PropertyAnimationProcessor().build(mObject, prevAnimationResourceId, postAnimationResourceId);
                }
            } finally {
                // Recycling in finally returns the array even when reading an attribute throws.
                if (obtainStyledAttributes != null)
                    obtainStyledAttributes.recycle();
            }
        } catch (Exception e) {
            Logger2.error("Error obtain animation resource", e);
            // The error is logged and rethrown, so the constructor fails.
            throw e;
        }
    }

    public void addListener(IChangeTextAnimatorListener listener) {
        mListeners.add(listener);
        // Links such listeners back to this animator.
        if (listener instanceof ChangeTextAnimatorListener)
            ((ChangeTextAnimatorListener) listener).setParent(this);
    }

    protected void callOnPostAnimation(AnimationObject parent, Values values) {
        for (IChangeTextAnimatorListener listener : mListeners)
            listener.OnPostAnimation(parent, values);
    }

    protected void callOnPrevAnimation(AnimationObject parent, Values values) {
        for (IChangeTextAnimatorListener listener : mListeners)
            listener.OnPrevAnimation(parent, values);
    }

    public void clearListener() {
        this.mListeners.clear();
    }

    public void removeListener(IChangeTextAnimatorListener listener) {
        this.mListeners.remove(listener);
    }

    public void setText(Values values) {
        if (currentProcessor == null) {
            Logger2.debug("No animation - processor is null");
            mObject.setValues(values);
        } else
            currentProcessor.initObjectChanging(values);
    }

    public void skipPostAnimation() {
        this.skipPostAnimation = true;
    }

    public void skipPrevAnimation() {
        this.skipPrevAnimation = true;
    }

    public interface IAnimationListener {
        public void onPostAnimation();

        public void onPrevAnimation();
    }
}

/*
 * Swaps the content of an AnimationObject between two animations: a "prev" animation plays, the
 * new values are applied, then a "post" animation plays. setText hands the values to the processor
 * chosen in init, either a view-animation or a property-animator variant, built from styled
 * attributes. Each animation's end listener posts back onto the parent view, and those callbacks
 * call the user listener's OnPrevAnimation, then start the post step, then call OnPostAnimation.
 * The skip flags let either step be bypassed while still making the listener calls. Without a
 * working processor, the values are applied directly with no animation.
 */
package com.syladex.fc.game.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syladex.fc.R;
import com.syladex.fc.game.animation.AnimationObject.Values;
import android.util.Log;

public class ChangeTextAnimator {
    /**
     * A default listener that applies the values in OnPrevAnimation, which runs between the two
     * animations, and does nothing after the post animation.
     */
    public static final ChangeTextAnimatorListener SIMPLE_CHANGETEXT_LISTENER = new ChangeTextAnimatorListener() {
        @Override
        public void OnPostAnimation(AnimationObject object, Values values) {
        }

        @Override
        public void OnPrevAnimation(AnimationObject object, Values values) {
            object.setValues(values);
        }
    };

    /**
     * The index is matched against the integer read from the styled attribute in getType: 0
     * selects view animations and 1 selects property animators.
     */
    enum AnimatorType {
        View(0), Property(1);

        private int index;

        AnimatorType(int index) {
            this.index = index;
        }

        int getIndex() {
            return index;
        }
    }

    public static interface IAnimationListener {
        public void onPostAnimation();

        public void onPrevAnimation();
    }

    public static interface ChangeTextAnimatorListener {
        public void OnPostAnimation(AnimationObject object, Values values);

        public void OnPrevAnimation(AnimationObject object, Values values);
    }

    class PostAnimListener extends AnimListener {

        protected PostAnimListener(AnimationObject object, AnimationProcessor processor) {
            super(object, processor);
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            onPostEnd();
        }
    }

    class PrevAnimListener extends AnimListener {

        protected PrevAnimListener(AnimationObject object, AnimationProcessor processor) {
            super(object, processor);
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            onPrevEnd();
        }
    }

    /**
     * Both end hooks use View.post, so the processor step runs in a later pass of the parent's
     * message queue rather than inside the animation callback.
     */
    abstract class AnimListener implements Animation.AnimationListener {
        private final AnimationProcessor processor;
        private final AnimationObject mObject;

        protected AnimListener(AnimationObject object, AnimationProcessor processor) {
            this.mObject = object;
            this.processor = processor;
        }

        protected void onPostEnd() {
            mObject.mParent.post(new Runnable() {
                @Override
                public void run() {
                    processor.onPostAnimation();
                }
            });
        }

        protected void onPrevEnd() {
            mObject.mParent.post(new Runnable() {
                @Override
                public void run() {
                    processor.onPrevAnimation();
                }
            });
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }
    }

    class PostAnimatorListener extends AnimatorListener {

        protected PostAnimatorListener(AnimationObject object, AnimationProcessor processor) {
            super(object, processor);
        }

        @Override
        public void onAnimationEnd(Animator anim) {
            onPostEnd();
        }
    }

    class PrevAnimatorListener extends AnimatorListener {

        protected PrevAnimatorListener(AnimationObject object, AnimationProcessor processor) {
            super(object, processor);
        }

        @Override
        public void onAnimationEnd(Animator anim) {
            onPrevEnd();
        }

    }

    /**
     * Does the same job as AnimListener, for Animator-based animations.
     */
    abstract class AnimatorListener extends AnimatorListenerAdapter {
        private final AnimationProcessor processor;
        private final AnimationObject mObject;

        protected AnimatorListener(AnimationObject object, AnimationProcessor processor) {
            this.mObject = object;
            this.processor = processor;
        }

        protected void onPostEnd() {
            mObject.mParent.post(new Runnable() {
                @Override
                public void run() {
                    processor.onPostAnimation();
                }
            });
        }

        protected void onPrevEnd() {
            mObject.mParent.post(new Runnable() {
                @Override
                public void run() {
                    processor.onPrevAnimation();
                }
            });
        }
    }

    /**
     * Carries the state of one text change. mValues is stored by initObjectChanging and read by
     * the listener calls after each animation. Subclasses supply loading, starting and the inited
     * check.
     */
    abstract class AnimationProcessor {
        protected Values mValues;

        abstract AnimationProcessor build(AnimationObject object, int prevRes, int postRes);

        abstract void startPostAnimation();

        abstract boolean inited();

        private void startPost() {
            if (!skipPostAnimation) {
                startPostAnimation();
            } else {
                onPostAnimation();
            }
        }

        abstract void startPrevAnimation();

        /**
         * When the prev step is skipped, the listener's OnPrevAnimation runs synchronously, and
         * the post step follows at once.
         */
        private void startPrev() {
            if (!skipPrevAnimation) {
                startPrevAnimation();
            } else {
                if (getListener() != null) {
                    getListener().OnPrevAnimation(mObject, mValues);
                }

                startPost();
            }
        }

        /**
         * Called from the posted prev-end callback. The post step starts only when a listener
         * exists; the constructor rejects a null listener, so it always does.
         */
        void onPrevAnimation() {
            if (getListener() != null) {
                getListener().OnPrevAnimation(mObject, mValues);

                startPost();
            }
        }

        /**
         * If nothing loaded, the values are applied directly without calling the listener at all.
         */
        void initObjectChanging(Values values) {

            if (!inited()) {
                Log.w(getClass().getSimpleName(), "No animation.");
                mObject.setValues(values);
            } else {
                mValues = values;
                startPrev();
            }
        }

        void onPostAnimation() {
            if (getListener() != null) {
                getListener().OnPostAnimation(mObject, mValues);
            }
        }
    }

    /**
     * Both AnimatorSets target the parent view, so the animated properties belong to mParent.
     */
    class PropertyAnimationProcessor extends AnimationProcessor {
        protected AnimatorSet prevAnimator;
        protected AnimatorSet postAnimator;

        /**
         * A load or cast failure is logged, both animators are cleared, and build still returns
         * this.
         */
        @Override
        AnimationProcessor build(AnimationObject object, int prevRes, int postRes) {
            try {
                prevAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, prevRes);
                prevAnimator.setTarget(object.mParent);
                prevAnimator.addListener(new PrevAnimatorListener(object, this));

                postAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, postRes);
                postAnimator.setTarget(object.mParent);
                postAnimator.addListener(new PostAnimatorListener(object, this));
            } catch (Exception ex1) {
                Log.e(getClass().getSimpleName(), "Error build animation processor", ex1);
                prevAnimator = null;
                postAnimator = null;
            }

            return this;
        }

        @Override
        boolean inited() {
            return prevAnimator != null || postAnimator != null;
        }

        /**
         * A missing post animator still completes the cycle by calling onPostAnimation directly.
         */
        @Override
        void startPostAnimation() {
            if (postAnimator == null) {
                Log.w(getClass().getSimpleName(), "No animation - postAnimator is null.");
                onPostAnimation();
            } else {
                postAnimator.start();
            }
        }

        /**
         * A missing prev animator only logs a warning. No end callback fires, so no listener call
         * or post step follows for this change.
         */
        @Override
        void startPrevAnimation() {
            if (prevAnimator == null) {
                Log.w(getClass().getSimpleName(), "No animation - prevAnimator is null.");
            } else {
                prevAnimator.start();
            }
        }
    }

    /**
     * Animations are started on mParent through startAnimation.
     */
    class ViewAnimationProcessor extends AnimationProcessor {
        private Animation prevAnim;
        private Animation postAnim;

        /**
         * Failures are logged, and either loaded animation counts as inited; unlike the property
         * version, an animation loaded before a failure is kept.
         */
        @Override
        AnimationProcessor build(AnimationObject object, int prevRes, int postRes) {
            try {
                prevAnim = AnimationUtils.loadAnimation(context, prevRes);
                prevAnim.setAnimationListener(new PrevAnimListener(object, this));

                postAnim = AnimationUtils.loadAnimation(context, postRes);
                postAnim.setAnimationListener(new PostAnimListener(object, this));
            } catch (Exception ex1) {
                Log.e(getClass().getSimpleName(), "Error build animation processor", ex1);
            }
            return this;
        }

        @Override
        boolean inited() {
            return prevAnim != null || postAnim != null;
        }

        /**
         * If postAnim is null, only a warning is logged and OnPostAnimation is not called for this
         * change.
         */
        @Override
        void startPostAnimation() {
            if (postAnim == null) {
                Log.w(getClass().getSimpleName(), "No animation - postAnim is null.");
            } else {
                mObject.mParent.startAnimation(postAnim);
            }
        }

        @Override
        void startPrevAnimation() {
            if (prevAnim == null) {
                Log.w(getClass().getSimpleName(), "No animation - prevAnim is null.");
            } else {
                mObject.mParent.startAnimation(prevAnim);
            }
        }
    }

    private Context context;
    private AnimationProcessor currentProcessor;
    private ChangeTextAnimatorListener listener;
    /**
     * Once set by skipPostAnimation or skipPrevAnimation, these flags stay true for the life of
     * the instance.
     */
    private boolean skipPostAnimation;
    private boolean skipPrevAnimation;

    private AnimationObject mObject;

    private ChangeTextAnimator() {
    }

    /**
     * A null listener fails fast with NullPointerException. Errors while reading attributes
     * propagate out of the constructor after init logs them.
     */
    public ChangeTextAnimator(Context context, AttributeSet attrs, AnimationObject object,
            ChangeTextAnimatorListener listener) {
        if (listener == null) {
            throw new NullPointerException("Failed: listener cannot be null.");
        }

        this.context = context;
        this.mObject = object;
        this.listener = listener;

        init(attrs);
    }

    /**
     * Reads styleable index 0 with a default of 0, which selects View. An unknown value or any
     * exception also falls back to View.
     */
    private AnimatorType getType(TypedArray typedAttrs) {
        try {
            int val = typedAttrs.getInteger(0, AnimatorType.View.ordinal());

            for (AnimatorType type : AnimatorType.values()) {
                if (type.getIndex() == val) {
                    return type;
                }
            }

            return AnimatorType.View;

        } catch (Exception ex) {
            // fall back to the default type
        }

        return AnimatorType.View;
    }

    /**
     * The prev animation comes from styleable index 2 and the post animation from index 1, each
     * with a fixed default resource. The TypedArray is recycled in finally even when building
     * fails. If obtainStyledAttributes returns null, currentProcessor stays null and setText
     * applies values directly.
     */
    private void init(AttributeSet attrs) {
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextAnimation);

            if (typedArray != null) {
                try {
                    AnimatorType type = getType(typedArray);

                    int animationPrev = typedArray.getResourceId(2, 2130771992);
                    int animationPost = typedArray.getResourceId(1, 2130771996);

                    if (AnimatorType.View.equals(type)) {
                        currentProcessor = new ViewAnimationProcessor().build(mObject, animationPrev, animationPost);
                    } else {
                        currentProcessor = new PropertyAnimationProcessor().build(mObject, animationPrev,
                                animationPost);
                    }

                } finally {
                    typedArray.recycle();
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Error obtain animation resource", ex);
            throw ex;
        }
    }

    public ChangeTextAnimatorListener getListener() {
        return listener;
    }

    /**
     * The text change itself is asynchronous. When a processor exists, the values reach the object
     * only once the prev animation ends, or immediately if the prev step is skipped.
     */
    public void setText(Values newTextVal) {
        if (currentProcessor == null) {
            Log.w(getClass().getSimpleName(), "No animation - processor is null");
            mObject.setValues(newTextVal);
        } else {
            currentProcessor.initObjectChanging(newTextVal);
        }
    }

    public void skipPostAnimation() {
        skipPostAnimation = true;
    }

    public void skipPrevAnimation() {
        skipPrevAnimation = true;
    }
}

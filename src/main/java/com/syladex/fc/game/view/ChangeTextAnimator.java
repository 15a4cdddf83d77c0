/*
 * Swaps the text of a TextView in two animated phases. First a prev animation plays, then the
 * listener's OnPrevAnimation runs (the simple listener sets the new text there), and then a post
 * animation plays followed by OnPostAnimation. The constructor reads the ChangeTextAnimation
 * styled attributes to choose view animations or property animators and their resources, and it
 * builds a single processor. setText hands the text to that processor. The processor runs the
 * chain, or sets the text directly when nothing loaded. Each end-of-animation listener posts the
 * next phase to the view's message queue, so it runs after the animation callback has returned.
 */
package com.syladex.fc.game.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.syladex.fc.R;
import android.util.Log;

public class ChangeTextAnimator {


    public interface ChangeTextAnimatorListener
    {
        public void OnPrevAnimation(TextView view, CharSequence repaltedText);
        public void OnPostAnimation(TextView view, CharSequence repaltedText);
    }

    /**
     * Values of the animator-type attribute: 0 selects view animations and 1 selects property
     * animators. getType matches the attribute value against getIndex.
     */
    enum AnimatorType
    {
        View(0),
        Property(1);
        private int index;
        AnimatorType(int index)
        {
            this.index = index;
        }
        int getIndex()
        {
            return index;
        }
    }

    /**
     * Base for view-animation listeners. A subclass picks which processor phase an animation's end
     * triggers, and that phase is posted through the owning view.
     */
    abstract class AnimListener implements Animation.AnimationListener {

        private final TextView owner;
        private final AnimationProcessor processor;

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


        protected void onPrevEnd()
        {
            owner.post(new Runnable() {
                @Override
                public void run() {
                    processor.onPrevAnimation();
                }
            });
        }
        protected void onPostEnd()
        {
            owner.post(new Runnable() {
                @Override
                public void run() {
                    processor.onPostAnimation();
                }
            });
        }
        protected AnimListener(TextView view, AnimationProcessor processor) {
            super();
            this.owner = view;
            this.processor = processor;
        }

    }

    class PrevAnimListener extends AnimListener
    {
        protected PrevAnimListener(TextView view, AnimationProcessor processor) {
            super(view, processor);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onPrevEnd();
      }
    }
    class PostAnimListener extends AnimListener
    {
        protected PostAnimListener(TextView view, AnimationProcessor processor) {
            super(view, processor);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onPostEnd();
      }
    }

    /**
     * Counterpart of AnimListener for property animators. It posts the same two processor phases
     * when an Animator ends.
     */
    abstract class AnimatorListener extends AnimatorListenerAdapter {

        private final TextView owner;
        private final AnimationProcessor processor;

        protected void onPrevEnd()
        {
            owner.post(new Runnable() {
                @Override
                public void run() {
                    processor.onPrevAnimation();
                }
            });
        }
        protected void onPostEnd()
        {
            owner.post(new Runnable() {
                @Override
                public void run() {
                    processor.onPostAnimation();
                }
            });
        }
        protected AnimatorListener(TextView view, AnimationProcessor processor) {
            super();
            this.owner = view;
            this.processor = processor;
        }

    }
    class PrevAnimatorListener extends AnimatorListener
    {
        protected PrevAnimatorListener(TextView view, AnimationProcessor processor) {
            super(view, processor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onPrevEnd();
        }
    }

    class PostAnimatorListener extends AnimatorListener
    {
        protected PostAnimatorListener(TextView view, AnimationProcessor processor) {
            super(view, processor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onPostEnd();
        }
    }


    /**
     * Runs one text change: initTextChanging stores the text and starts the prev phase. The prev
     * end leads to onPrevAnimation, which starts the post phase, and the post end leads to
     * onPostAnimation.
     */
    abstract class AnimationProcessor
    {
        protected CharSequence newText;
        abstract boolean inited();
        abstract AnimationProcessor build(TextView view, int prevAnimId, int postAnimId);
        /**
         * The public constructor rejects a null listener, so for any animator built through it the
         * listener is notified and the post phase always follows.
         */
        void onPrevAnimation()
        {
            if (getListener() != null) {
                getListener().OnPrevAnimation(view, newText);
                startPost();
            }
        }

        /**
         * When the post animation is skipped, the chain finishes at once by calling
         * onPostAnimation directly.
         */
        private void startPost() {
            if (!skipPostAnimation)
                startPostAnimation();
            else
                onPostAnimation();
        }

        /**
         * When the prev animation is skipped, the listener gets the new text immediately instead
         * of after an animation, and the post phase follows right away.
         */
        private void startPrev() {
            if (!skipPrevAnimation)
                startPrevAnimation();
            else {
                if (getListener() != null) {
                    getListener().OnPrevAnimation(view, newText);
                }
                startPost();
            }
        }

        abstract void startPrevAnimation();
        /**
         * Last step of the chain, so nothing is started after it.
         */
        void onPostAnimation()
        {
            if (getListener() != null) {
                getListener().OnPostAnimation(view, newText);
            }
        }
        abstract void startPostAnimation();
        /**
         * If the processor has no animations, the text is set directly and the listener is never
         * called. A second call before the chain ends overwrites newText, so the pending listener
         * calls receive the latest text.
         */
        void initTextChanging(CharSequence text)
        {
            if (!inited())
            {
                Log.w(getClass().getSimpleName(), "No animation.");
                view.setText(text);
            }
            else
            {
                newText = text;
                startPrev();
            }
        }
    }

    private Context context;
    private TextView view;
    private ChangeTextAnimatorListener listener = null;
    /**
     * Default listener that swaps the text between the two phases. The text therefore changes
     * after the prev animation and before the post animation, and nothing happens after the post
     * animation ends.
     */
    public final static ChangeTextAnimatorListener SIMPLE_CHANGETEXT_LISTENER = new ChangeTextAnimatorListener() {
        @Override
        public void OnPrevAnimation(TextView view, CharSequence repaltedText) {
            view.setText(repaltedText);
        }

        @Override
        public void OnPostAnimation(TextView view, CharSequence repaltedText) {

        }
    };

    public ChangeTextAnimatorListener getListener() {
        return listener;
    }

    /**
     * Prev animation is skipped, the text is changed immediately
     */
    public void skipPrevAnimation() {
        this.skipPrevAnimation = true;
    }
    /**
     * Post animation is skipped
     */
    public void skipPostAnimation() {
        this.skipPostAnimation = true;
    }

    /**
     * Both flags start false and are read by the processor on each text change. No method here
     * clears them once they are set.
     */
    private boolean skipPrevAnimation;
    private boolean skipPostAnimation;
    private ChangeTextAnimator() {
        super();
    }

    /**
     * context, view and listener must be assigned before init, because building a processor loads
     * resources through context and the processors later animate view.
     */
    public ChangeTextAnimator(Context context, AttributeSet attrs, TextView owner, ChangeTextAnimatorListener listener) {
        super();
        if (listener == null)
        {
            throw new NullPointerException("Failed: listener cannot be null.");
        }
        this.context = context;
        this.view = owner;
        this.listener = listener;
        init(attrs);

    }

    /**
     * Reads styleable index 2 and defaults to 0. Any value that no type matches, and any
     * exception, fall back to View. For example, 1 selects Property and 5 selects View.
     */
    private AnimatorType getType(TypedArray a)
    {
        AnimatorType res = AnimatorType.View;
        try {
            int index = a.getInteger(2, AnimatorType.View.ordinal());
            for (AnimatorType type : AnimatorType.values()) {
                if (type.getIndex() == index) {
                    res = type;
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            res = AnimatorType.View;
        }
        return res;
    }
    private AnimationProcessor currentProcessor;
    private void init(AttributeSet attrs)
    {
        try {
            // Styleable index 0 holds the prev animation resource and index 1 holds the post one,
            // each with a built-in default. Constructors without an AttributeSet pass null here.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextAnimation);
            if (a != null) {
                try {
                    AnimatorType type = getType(a);
                    int prevAnimId = a.getResourceId(0, 2130968593);
                    int postAnimId = a.getResourceId(1, 2130968598);
                    if (AnimatorType.View.equals(type)) {
                        currentProcessor = new ViewAnimationProcessor().build(view, prevAnimId, postAnimId);
                    } else {
                        currentProcessor = new PropertyAnimationProcessor().build(view, prevAnimId, postAnimId);
                    }
                }
                finally {
                    // The TypedArray is recycled even when building the processor throws.
                    a.recycle();
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(getClass().getSimpleName(), "Error obtain animation resource", ex);
            // The error is logged and rethrown, so construction of the animator fails.
            throw ex;
        }
    }

    /**
     * currentProcessor is null only when no TypedArray was obtained. In that case the text is set
     * without animation.
     */
    public void setText(CharSequence newText)
    {
        if (currentProcessor == null)
        {
            Log.w(getClass().getSimpleName(), "No animation - processor is null");
            view.setText(newText);
            return;
        }
        currentProcessor.initTextChanging(newText);
    }

    /**
     * Processor using property animators (AnimatorSet) loaded from resources.
     */
    class PropertyAnimationProcessor extends AnimationProcessor
    {
        protected AnimatorSet prevAnimator;
        protected AnimatorSet postAnimator;

        @Override
        boolean inited() {
            return  prevAnimator != null || postAnimator != null;
        }
        PropertyAnimationProcessor()
        {
            super();
        }
        @Override
        AnimationProcessor build(TextView view, int prevAnimId, int postAnimId) {
            try {
                // The resource must inflate to an AnimatorSet. Anything else lands in the catch,
                // which clears both animators, so inited reports false.
                prevAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, prevAnimId);
                prevAnimator.setTarget(view);
                // Each listener holds this processor, so the end of each animator calls back into
                // this processor's phases.
                prevAnimator.addListener(new PrevAnimatorListener(view, this));
                postAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, postAnimId);
                postAnimator.setTarget(view);
                postAnimator.addListener(new PostAnimatorListener(view, this));
            }
            catch (Exception ex)
            {
                Log.e(getClass().getSimpleName(), "Error build animation processor", ex);
                prevAnimator = null;
                postAnimator = null;
            }
            return this;
        }
        @Override
        void startPrevAnimation()
        {
            if (prevAnimator == null) {
                Log.w(getClass().getSimpleName(), "No animation - prevAnimator is null.");
            }
            else
                prevAnimator.start();
        }

        @Override
        void startPostAnimation()
        {
            // A missing post animator completes the chain at once, so OnPostAnimation still runs.
            if (postAnimator == null) {
                Log.w(getClass().getSimpleName(), "No animation - postAnimator is null.");
                onPostAnimation();
            }
            else
                postAnimator.start();
        }
    }
    /**
     * Processor using view animations loaded from resources.
     */
    class ViewAnimationProcessor extends AnimationProcessor
    {
        private Animation prevAnim;
        private Animation postAnim;

        @Override
        boolean inited() {
            return  prevAnim != null || postAnim != null;
        }
        ViewAnimationProcessor()
        {
            super();
        }

        @Override
        AnimationProcessor build(TextView view, int prevAnimId, int postAnimId) {
            // Unlike the property version, a failure here keeps whatever loaded. If only the post
            // resource fails, prevAnim stays set and inited reports true.
            try {
                prevAnim = AnimationUtils.loadAnimation(context, prevAnimId);
                prevAnim.setAnimationListener(new PrevAnimListener(view, this));
                postAnim = AnimationUtils.loadAnimation(context, postAnimId);
                postAnim.setAnimationListener(new PostAnimListener(view, this));
            }
            catch (Exception ex)
            {
                Log.e(getClass().getSimpleName(), "Error build animation processor", ex);
            }
            return this;
        }
        @Override
        void startPrevAnimation()
        {
            if (prevAnim == null) {
                Log.w(getClass().getSimpleName(), "No animation - prevAnim is null.");
            }
            else
                view.startAnimation(prevAnim);
        }

        @Override
        void startPostAnimation()
        {
            if (postAnim == null) {
                Log.w(getClass().getSimpleName(), "No animation - postAnim is null.");
            }
            else
                view.startAnimation(postAnim);
        }
    }
}

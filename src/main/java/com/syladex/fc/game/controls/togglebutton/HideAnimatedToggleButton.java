/*
 * Toggle button that plays a loaded animation before hiding itself. setVisibility catches a
 * request to go from visible to the subclass's hide state, marks the hide as pending and starts
 * the animation instead of hiding. When the animation ends, AnimListener posts a task that applies
 * the hide state, if it is still pending, and then notifies the optional state listener. Any other
 * visibility call applies at once and cancels a pending hide. Without a prior setAnimation call,
 * every visibility change applies directly.
 */
package com.syladex.fc.game.controls.togglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class HideAnimatedToggleButton extends ChangeTextSizeToggleButton {

    protected enum HideType {
        INVISIBLE(View.INVISIBLE),
        GONE(View.GONE);
        private int state;

        HideType(int state){
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    private Animation anim;
    /**
     * Cleared only while the end-of-animation task applies the hide, so that nested setVisibility
     * call skips needAnimate's animation path and reaches the view directly.
     */
    private volatile boolean animate = true;
    /**
     * Set when a hide animation starts and cleared by any direct visibility change, so showing the
     * button again mid-animation stops the later task from hiding it.
     */
    private boolean hidePending;
    private IStateChangedListener listener;

    public HideAnimatedToggleButton(Context context) {
        super(context);
    }

    public HideAnimatedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideAnimatedToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Animates only a change from VISIBLE to exactly the subclass's hide state; for an
     * INVISIBLE-type button, setVisibility(GONE) applies at once.
     */
    private boolean needAnimate(int newVisibility){
        int visibility = getVisibility();
        boolean result = animate && anim!= null && visibility == View.VISIBLE &&
                getHideType().getState() == newVisibility;
        return result;
    }

    protected abstract HideType getHideType();

    private void setAnimate(boolean value){
        animate = value;
    }

    public void setAnimation(int resouceId){
        anim = AnimationUtils.loadAnimation(getContext(), resouceId);
        // The listener captures the hide state at this point, so getHideType must already return
        // its final value.
        anim.setAnimationListener(new AnimListener(this,getHideType().getState()));
    }

    public void setStateChangedListener(IStateChangedListener listener){
        this.listener = listener;
    }

    public interface IStateChangedListener{
        void onStateChanged(HideAnimatedToggleButton caller);
    }

    class AnimListener implements Animation.AnimationListener {

        private HideAnimatedToggleButton owner;
        private int state;

        protected AnimListener(HideAnimatedToggleButton owner, int state) {
            this.owner = owner;
            this.state = state;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted so the visibility change runs as a later message on the UI thread rather than
            // inside the animation callback.
            owner.post(new Runnable() {
                @Override
                public void run() {
                    if(!hidePending){
                        return;
                    }
                    setAnimate(false);
                    owner.setVisibility(state);
                    setAnimate(true);
                    if(listener != null){
                        listener.onStateChanged(owner);
                    }
                }
            });
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    public void setVisibility(int visibility) {
        if(needAnimate(visibility)){
            hidePending = true;
            startAnimation(anim);
        } else {
            hidePending = false;
            super.setVisibility(visibility);
        }
    }

}

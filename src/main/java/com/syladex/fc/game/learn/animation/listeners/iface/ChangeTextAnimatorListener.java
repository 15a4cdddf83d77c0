/*
 * Base listener for ChangeTextAnimator. Both animation callbacks do nothing, so subclasses
 * override only the ones they need. destruct unregisters the listener from the parent given to
 * setParent.
 */
package com.syladex.fc.game.learn.animation.listeners.iface;

import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.animation.ChangeTextAnimator;

import java.lang.ref.WeakReference;

public abstract class ChangeTextAnimatorListener implements  IChangeTextAnimatorListener {

    /**
     * Held weakly, so the listener does not keep its animator alive. It stays null until setParent
     * is called.
     */
    private WeakReference<ChangeTextAnimator>   mChangeTextAnimator;

    @Override
    public void OnPrevAnimation(AnimationObject anim, AnimationObject.Values values) {

    }

    @Override
    public void OnPostAnimation(AnimationObject anim, AnimationObject.Values values) {

    }

    @Override
    public void destruct(){
        // Does nothing if setParent was never called or the animator has already been collected.
        if (mChangeTextAnimator != null && mChangeTextAnimator.get() != null) {
            mChangeTextAnimator.get().removeListener(this);
        }
    }

    public void setParent(ChangeTextAnimator parent) {
        mChangeTextAnimator = new WeakReference<ChangeTextAnimator>(parent);
    }

}

/*
 * Base listener for a ChangeTextAnimator that holds its parent only weakly and can detach itself
 * from it. Both animation callbacks are empty, so subclasses override only the ones they need.
 * destruct does nothing unless setParent was called first.
 */
package com.syladex.fc.presentation.features.games.learn.animation.listeners.iface;

import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.animation.ChangeTextAnimator;

import java.lang.ref.WeakReference;

public abstract class ChangeTextAnimatorListener implements IChangeTextAnimatorListener {

    private WeakReference<ChangeTextAnimator> mChangeTextAnimator;

    @Override
    public void destruct() {
        // This checks both that a parent was set and that the animator has not yet been
        // garbage-collected.
        if ((mChangeTextAnimator != null) && (mChangeTextAnimator.get() != null)) {
            mChangeTextAnimator.get().removeListener(this);
        }
    }

    @Override
    public void OnPostAnimation(AnimationObject animationObject, AnimationObject.Values prevValues) {

    }

    @Override
    public void OnPrevAnimation(AnimationObject animationObject, AnimationObject.Values postValues) {

    }

    public void setParent(ChangeTextAnimator changeTextAnimator) {
        mChangeTextAnimator = new WeakReference<ChangeTextAnimator>(changeTextAnimator);
    }
}

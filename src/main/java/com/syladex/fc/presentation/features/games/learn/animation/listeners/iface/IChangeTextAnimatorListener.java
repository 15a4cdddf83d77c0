/*
 * Listener contract for a text-change animation. Two callbacks receive the AnimationObject with a
 * Values snapshot, and destruct detaches the listener.
 */
package com.syladex.fc.presentation.features.games.learn.animation.listeners.iface;

import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;

public interface IChangeTextAnimatorListener {
    void destruct();
    void OnPrevAnimation(AnimationObject animationObject, AnimationObject.Values postValues);
    void OnPostAnimation(AnimationObject animationObject, AnimationObject.Values prevValues);
}

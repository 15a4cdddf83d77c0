/*
 * Callback contract with two hooks that take an AnimationObject and its Values, plus destruct for
 * teardown.
 */
package com.syladex.fc.game.learn.animation.listeners.iface;

import com.syladex.fc.game.learn.animation.AnimationObject;

public interface IChangeTextAnimatorListener {

    void OnPrevAnimation(AnimationObject anim, AnimationObject.Values values);
    void OnPostAnimation(AnimationObject anim, AnimationObject.Values values);
    void destruct();
}

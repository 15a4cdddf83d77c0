/*
 * Single no-argument callback that ScrollViewEventDetector fires when a touch ends as a tap.
 */
package com.syladex.fc.game.learn.auxiliary;

public interface OnSimpleClickListener {

    void onClick();
}

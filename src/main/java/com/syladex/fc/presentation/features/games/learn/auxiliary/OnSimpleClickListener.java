/*
 * A click callback with no arguments, used by ScrollViewEventDetector to report a tap.
 */
package com.syladex.fc.presentation.features.games.learn.auxiliary;

public interface OnSimpleClickListener {
    void onClick();
}

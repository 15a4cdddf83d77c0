/*
 * Tells a tap from a scroll by tracking vertical travel from ACTION_DOWN, and calls the click
 * listener on ACTION_UP only if the gesture never moved past the threshold.
 */
package com.syladex.fc.presentation.features.games.learn.auxiliary;

import android.view.MotionEvent;

public class ScrollViewEventDetector {
    private float _userTouchDownY = 0;
    private boolean _isScrolling = false;
    /**
     * This is the vertical distance from the down point beyond which the gesture counts as a
     * scroll. For example, a down at y=100 and a move to y=111 gives 11 > 10, so the later
     * ACTION_UP fires no click.
     */
    private final int SCROLL_THRESHOLD = 10;

    private OnSimpleClickListener _onClickListener;

    public ScrollViewEventDetector(OnSimpleClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    /**
     * Used to catch touch event in order to distinguish click and scroll
     */
    public boolean onMotionEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _userTouchDownY = event.getY();
                _isScrolling = false;
                // Returning false reports the event as not consumed here.
                return false;
            case MotionEvent.ACTION_UP:
                if (!_isScrolling && _onClickListener != null) {
                    _onClickListener.onClick();
                    // This returns true only when a click was actually delivered.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - _userTouchDownY) > SCROLL_THRESHOLD) {
                    _isScrolling = true;
                }
                return false;
            default:
                return false;
        }
    }
}

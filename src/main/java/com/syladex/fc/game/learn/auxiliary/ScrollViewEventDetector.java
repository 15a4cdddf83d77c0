/*
 * Tells taps apart from scrolls in a stream of touch events. A down records its Y position, and
 * any move farther than the threshold marks the gesture as a scroll. An up fires the click
 * listener only if no scroll happened. The state is only right when events arrive in down, move,
 * up order.
 */
package com.syladex.fc.game.learn.auxiliary;

import android.view.MotionEvent;

public class ScrollViewEventDetector {

    private OnSimpleClickListener _onClickListener;

    private float _userTouchDownY = 0;
    private boolean _isScrolling = false;

    /**
     * In the same units as MotionEvent.getY. A vertical drift of exactly 10 still counts as a tap,
     * while 10.5 marks a scroll.
     */
    private final int SCROLL_THRESHOLD = 10; // Adjust this threshold

    public ScrollViewEventDetector(OnSimpleClickListener onClickListener){

        _onClickListener = onClickListener;
    }

    public boolean onMotionEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _userTouchDownY = event.getY();
                _isScrolling = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - _userTouchDownY) > SCROLL_THRESHOLD ) {

                    _isScrolling = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Returns true only when a click was fired. Every other event returns false,
                // including an up after a scroll.
                if (!_isScrolling && _onClickListener != null) {

                    _onClickListener.onClick();
                    return true;
                }
                break;
        }

        return false;
    }

}

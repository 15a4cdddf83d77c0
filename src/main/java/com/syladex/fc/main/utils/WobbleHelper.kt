/*
 * Rocks a view back and forth around its bottom-centre pivot on a repeating loop. start records
 * the view, then in a posted block sets the pivot, builds a 900 ms rotation animator with
 * shrinking swings, and schedules loopRunnable after the start delay. Each run plays the animator,
 * counts a repeat and reposts itself. stop removes the pending run, cancels the animator and
 * resets rotation, and start calls it first to clear any earlier loop.
 */
package com.syladex.fc.main.utils

import app.util2.Logger
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class WobbleHelper(
    private val _intervalMillisMin: Long = 5L,
    private val _intervalMillisMax: Long = 8L,
    private val _startDelayMillis: Long = 4L,
    repeatCount: Int? = null // null == infinite
) {

    private fun getIntervalDelay(): Long {
        // The range is inclusive, so the defaults pick 5 to 8 ms.
        return (_intervalMillisMin.._intervalMillisMax).random()
    }

    /**
     * null becomes Int.MAX_VALUE, which the loop treats as unbounded.
     */
    private val _repeatCount: Int = repeatCount ?: Int.MAX_VALUE

    private var _currentRepeats: Int = 0
    private var _isRunning: Boolean = false

    private var _view: View? = null
    private var animator: ObjectAnimator? = null

    val isRunning
        get() = _isRunning


    private val loopRunnable = object : Runnable {
        override fun run() {
            // With repeatCount 3, the fourth run ends the loop.
            if (!_isRunning || _currentRepeats >= _repeatCount) {
                stop()
                return
            }

            Logger.getInstance().error("===> loop called")

            animator?.start()
            // The repost waits at least the animation length, so with the defaults max(5..8, 900)
            // = 900 ms and swings never overlap.
            _currentRepeats++
            _view?.postDelayed(this, maxOf(getIntervalDelay(), animator?.duration ?: 0L))
        }
    }

    fun start(view: View) {
        stop()

        if (_isRunning) return

        _isRunning = true
        _currentRepeats = 0
        _view = view

        view?.post {
            // Posted so width and height are measured before the pivot is placed.
            view.pivotX = view.width / 2f
            view.pivotY = view.height.toFloat()

            animator = ObjectAnimator.ofFloat(
                view,
                View.ROTATION,
                0f, -15f, 15f, -12f, 12f, -6f, 6f, 0f
            ).apply {
                duration = 900
                interpolator = AccelerateDecelerateInterpolator()
            }

            view.postDelayed(loopRunnable,  _startDelayMillis)
        }
    }

    fun stop() {
        if (!_isRunning) return

        _isRunning = false
        _view?.removeCallbacks(loopRunnable)

        animator?.cancel()
        animator = null

        // Leaves the view upright even when cancelled mid-swing.
        _view?.rotation = 0f
    }
}

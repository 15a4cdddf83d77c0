/*
 * Wraps an Android CountDownTimer so callers can poll whether a fixed countdown is cleared,
 * running or finished. The timer updates state only when it ends, and clear or finish drop the
 * timer so the next start builds a new one.
 */
package com.syladex.fc.app.auxiliary

import android.os.CountDownTimer

class CountDownTimerProperty(
    private val durationInMillis: Long,
    private val
    tickInterval: Long = durationInMillis
) {
    enum class State {
        CLEARED,
        STARTED,
        FINISHED,
    }

    private var countDownTimer: CountDownTimer? = null

    var state: State = State.CLEARED
        private set

    fun start() {
        if (countDownTimer == null) {
            countDownTimer =
                object : CountDownTimer(durationInMillis, tickInterval) {
                    override fun onTick(millisUntilFinished: Long) {
                        // No action needed
                    }

                    // Ticks do nothing; the tick interval defaults to the whole duration, so only
                    // this end callback changes state.
                    override fun onFinish() {
                        this@CountDownTimerProperty.state = State.FINISHED
                    }
                }
        }
        state = State.STARTED
        countDownTimer?.start()
    }

    fun clear() {
        countDownTimer?.cancel()
        state = State.CLEARED
        countDownTimer = null
    }

    fun finish() {
        countDownTimer?.cancel()
        state = State.FINISHED
        countDownTimer = null
    }

    /**
     * finish and then clear cancel and drop the timer, so start builds a fresh one and the state
     * ends as STARTED.
     */
    fun restart() {
        finish()
        clear()
        start()
    }
}

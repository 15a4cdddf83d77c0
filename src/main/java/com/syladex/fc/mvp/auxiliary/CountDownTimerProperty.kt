/*
 * Tracks whether a one-shot Android CountDownTimer is cleared, running or finished, and exposes
 * only that state, since ticks are ignored and onFinish just sets FINISHED. clear and finish
 * cancel and drop the timer, so restart, which calls finish then clear, always ends up building a
 * fresh timer in start.
 */
package com.syladex.fc.mvp.auxiliary

import android.os.CountDownTimer

class CountDownTimerProperty(
    private val durationInMillis: Long,
    private val tickInterval: Long = durationInMillis) {

    enum class State {
        CLEARED,
        STARTED,
        FINISHED
    }

    private var _countDownTimer: CountDownTimer? = null
    private var _state: State = State.CLEARED

    val state: State
        get() = _state

    fun clear() {
        _countDownTimer?.cancel()
        _state = State.CLEARED
        _countDownTimer = null
    }

    fun finish() {
        _countDownTimer?.cancel()
        _state = State.FINISHED
        _countDownTimer = null
    }

    fun restart() {
        finish()
        clear()
        start()
    }

    fun start() {
        // A timer that was never cleared or finished is reused, so a second start call restarts
        // that same object.
        _countDownTimer ?: run {
            _countDownTimer = object : CountDownTimer(durationInMillis, tickInterval) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    _state = State.FINISHED
                }
            }
        }

        _state = State.STARTED
        _countDownTimer?.start()
    }
}

/*
 * Keeps the last lifecycle state reported for each activity, keyed by its local class name, so
 * instances of one class share an entry; unrecorded activities read as NONE.
 */
package com.syladex.fc.main

import android.app.Activity

class ActivityLifecycleRecorder {
    private val _states = mutableMapOf<String, State>()

    /**
     * Only RESUMED and PAUSED count as visible.
     */
    enum class State(val visible: Boolean) {
        NONE(false),
        CREATED(false),
        STARTED(false),
        RESUMED(true),
        PAUSED(true),
        STOPPED(false),
        DESTROYED(false),
    }

    fun changeState(activity: Activity, state: State) {
        _states[activity.localClassName] = state
    }

    fun getState(activity: Activity): State = _states[activity.localClassName] ?: State.NONE
}

/*
 * Remembers the most recent lifecycle state of each activity in a map keyed by the activity's
 * local class name, so a later query can tell which state that activity last reached.
 */
package com.syladex.fc.presentation.features.app.utils

import android.app.Activity

class ActivityLifecycleRecorder() {

    /**
     * visible is true only for RESUMED and PAUSED, the two states between onResume and onStop.
     */
    enum class State(val visible: Boolean) {
        NONE(false),
        CREATED(false),
        STARTED(false),
        RESUMED(true),
        PAUSED(true),
        STOPPED(false),
        DESTROYED(false);
    }

    private val _states = mutableMapOf<String, State>()

    //-------------------------------------------------------------------------

    fun changeState(activity: Activity, state: State) {
        // Keying by class name means two live instances of the same activity class share one
        // entry, and the later call overwrites the earlier state.
        val activityName = activity.localClassName
        _states[activityName] = state
    }

    fun getState(activity: Activity): State {
        val activityName = activity.localClassName
        // An activity that was never recorded reports NONE rather than null.
        return _states[activityName] ?: State.NONE
    }

    //-------------------------------------------------------------------------

}

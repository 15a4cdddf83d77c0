package app.core

import app.invalidation.InvalidationCollector

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Holds either the store's in-memory state or per-table version counters.
class StoreStateHolder {
    /**
     * Holds a StoreState or an IntArray, depending on the constructor. Calling the methods meant
     * for the other kind throws ClassCastException.
     */
    @JvmField
    val state: MutableStateFlow<Any>

    /**
     * Creates a [StoreStateHolder] in the initial state.
     */
    constructor() {
        state = MutableStateFlow<Any>(InitialState)
    }

    /** Creates a holder of [tableCount] version counters, all starting at zero. */
    constructor(tableCount: Int) {
        state = MutableStateFlow<Any>(IntArray(tableCount))
    }

    /** Returns the current in-memory state. */
    fun getState(): StoreState = state.value as StoreState

    /** Updates state unless the current state is final or already has a version at least as new as [newState]. */
    fun updateState(newState: StoreState) {
        state.update { value ->
            val current = value as StoreState
            // InitialState and ExceptionState are always replaced. Data is replaced only by a
            // strictly newer version: at version 3, a new state with version 3 is dropped.
            // FinalState is kept forever.
            when (current) {
                is ExceptionState, InitialState -> newState
                is Data -> {
                    if (newState.version > current.version) {
                        newState
                    } else {
                        current
                    }
                }
                is FinalState -> current
                is InvalidState -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            }
        }
    }

    /** Increments the version counter of every table in [tableIds]. */
    fun incrementTableVersions(tableIds: Set<Int>) {
        // An empty set skips the update. A new array always counts as a new value, so updating
        // anyway would wake collectors for nothing.
        if (!tableIds.isEmpty()) {
            state.update { value ->
                val versions = value as IntArray
                // Builds a new array so the flow emits. For [2, 0, 5] and ids {0, 2} the result is
                // [3, 0, 6]; ids outside the array are ignored.
                IntArray(versions.size) { i -> if (tableIds.contains(i)) versions[i] + 1 else versions[i] }
            }
        }
    }

    /** Collects in-memory state updates using [collector]. */
    suspend fun collectState(collector: InvalidationCollector): Nothing = state.collect(collector)
}

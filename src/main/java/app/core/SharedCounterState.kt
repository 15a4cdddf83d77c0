/*
 * Pairs a NativeSharedCounter with a starting Long value as a CounterState.
 */
package app.core

import androidx.datastore.core.NativeSharedCounter

public class SharedCounterState(
    public val counter: NativeSharedCounter,
    public val startValue: Long,
) : CounterState

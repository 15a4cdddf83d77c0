/*
 * Runs a caller's update function on a shared value under a mutex, rejecting any call once
 * initFlag is set, and persists and caches the result only when it differs from the current value.
 */
package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

public class DataUpdater(
    public val mutex: Mutex,
    public val initFlag: Ref.BooleanRef,
    public val valueRef: Ref.ObjectRef<Any?>,
    public val store: StoreHolder,
) {
    public suspend fun updateData(
        updateFn: suspend (Any?) -> Any?,
    ): Any? {
        mutex.lock(null)
        val ref = valueRef
        try {
            val flag = initFlag
            if (flag.element) {
                throw IllegalStateException("InitializerApi.updateData should not be called after initialization is complete.")
            }

            val updated = updateFn.invoke(ref.element)

            // Only a changed value is written to the store.
            if (updated != ref.element) {
                // The store is written before the cached value changes, so if writeData throws,
                // valueRef keeps its old value, and the finally block still releases the mutex.
                store.writeData(updated, false)
                ref.element = updated
            }

            return ref.element
        } finally {
            mutex.unlock(null)
        }
    }
}

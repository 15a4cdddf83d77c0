/*
 * A FileStore over one file and serializer whose close() only sets an atomic closed flag.
 */
package app.core

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

open class ClosableFileStore<T>(
    @JvmField val file: File,
    @JvmField val serializer: StoreSerializer<T>
) : FileStore<T> {
    @JvmField
    val closed = AtomicBoolean(false)

    final override fun close() {
        closed.set(true)
    }

}

package pool

/**
 * A thread safe version of [ObjectPool].
 *
 * @param maxPoolSize The maximum number of objects the pool can contain.
 * It must be >0
 */
public class SynchronizedObjectPool<T: Any>(maxPoolSize: Int) : ObjectPool<T>(maxPoolSize) {
    /**
     * A private lock means outside code cannot synchronize on the pool and block these calls.
     */
    private val lock = Any()

    public override fun release(instance: T): Boolean {
        return synchronized(lock) { super.release(instance) }
    }

    public override fun acquire(): T? {
        return synchronized(lock) { super.acquire() }
    }
}

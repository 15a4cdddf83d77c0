package pool

import androidx.core.util.Pools.Pool

/**
 * A simple object pool.
 * Extend this class for objects that will be used very often and you want to minimize GC cycles
 * or them.
 *
 * @param maxPoolSize The maximum number of objects the pool can contain.
 * It must be >0
 */
@Suppress("UNCHECKED_CAST")
public open class ObjectPool<T: Any> : Pool<T> {
    private val pool: Array<Any?>
    private var size: Int = 0

    public constructor(maxPoolSize: Int) {
        if (maxPoolSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        this.pool = arrayOfNulls<Any>(maxPoolSize)
    }

    /**
     * The default capacity is 256 slots.
     */
    public constructor() {
        this.pool = arrayOfNulls<Any>(256)
    }

    /**
     * When the pool is full the instance is dropped silently. Unlike release, this does not check
     * whether the instance is already pooled.
     */
    public fun addToPool(instance: T) {
        val idx = size
        if (idx < pool.size) {
            pool[idx] = instance
            size = idx+1
        }
    }

    public override fun release(instance: T): Boolean {
        // The identity scan makes release linear in size. Releasing an instance that is already
        // pooled throws instead of storing it twice.
        for (i in 0 until size) {
            if (pool[i] === instance) throw IllegalStateException("Already in the pool!")
        }

        val idx = size
        if (idx < pool.size) {
            pool[idx] = instance
            size = idx + 1
            return true
        } else {
            return false
        }
    }

    public override fun acquire(): T? {
        if (size > 0) {
            val idx = size - 1
            val instance = pool[idx] as T
            // Clearing the slot drops the pool's reference to the instance it hands out.
            pool[idx] = null
            size -= 1
            return instance
        }

        return null
    }
}

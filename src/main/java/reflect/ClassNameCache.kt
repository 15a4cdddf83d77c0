/*
 * Memoizes the Java name of each KClass in a concurrent map, so repeat lookups skip reflection.
 */
package reflect

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * Caches the names of Java classes
 */
internal object ClassNameCache {
    private val names: MutableMap<KClass<*>, String> =
        ConcurrentHashMap<KClass<*>, String>() as MutableMap<KClass<*>, String>

    @JvmStatic
    fun getCachedName(kClass: KClass<*>): String {
        var name = ClassNameCache.names[kClass]
        // On a simultaneous miss, two threads may both store the name; the values are equal, so
        // either write can win.
        if (name == null) {
            name = kClass.java.name
            names += kClass to name
        }
        return name
    }
}

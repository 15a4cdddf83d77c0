/*
 * Holds a serializer with an initializer and a handler, either of which may be null; the
 * companion's insertion-ordered registry set and lock object are shared by all instances.
 */
package app.core

import java.util.LinkedHashSet

public class StoreHandle(
    serializer: StoreSerializer,
    initializer: ((Any?) -> Any?)?,
    handler: (() -> Any?)?,
) {

    public val serializer: StoreSerializer = serializer
    public val initializer: ((Any?) -> Any?)? = initializer
    public val handler: (() -> Any?)? = handler

    public companion object {
        public val registry: MutableSet<Any> = LinkedHashSet()
        public val lock: Any = Any()
    }
}

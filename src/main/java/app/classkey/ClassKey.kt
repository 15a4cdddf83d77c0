/*
 * Wraps a d_2 reference as a key whose equality and hash follow that reference, and whose text is
 * a name derived from it.
 */
package app.classkey

import kotlin.reflect.model.d_2
import i3.u_2

class ClassKey(@JvmField val klass: d_2<*>) {
    override fun equals(other: Any?): Boolean {
        return other is ClassKey && this.klass == other.klass
    }

    override fun hashCode(): Int {
        return this.klass.hashCode()
    }

    override fun toString(): String {
        return u_2.w(this.klass).name
    }
}

/*
 * Combines q_2 with the one-argument Function1 and declares nothing further.
 */
package ha;

import kotlin.jvm.functions.Function1;

public interface t_2
        extends q_2,
        Function1 {
}

/*
 * Combines q_2 with the two-argument Function2 and declares nothing further.
 */
package ha;

import kotlin.jvm.functions.Function2;

public interface v_2
        extends q_2,
        Function2 {
}

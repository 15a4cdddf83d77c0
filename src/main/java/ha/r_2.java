/*
 * Combines q_2 with the zero-argument Function0 and adds no members.
 */
package ha;

import kotlin.jvm.functions.Function0;

public interface r_2
        extends q_2,
        Function0 {
}

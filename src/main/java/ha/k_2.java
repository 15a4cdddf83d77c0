/*
 * Combines h_2 with the two-argument Function2 and declares nothing else.
 */
package ha;

import kotlin.jvm.functions.Function2;

public interface k_2
        extends h_2,
        Function2 {
}

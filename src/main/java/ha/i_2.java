/*
 * Combines h_2 with the one-argument Function1 and adds no members.
 */
package ha;

import kotlin.jvm.functions.Function1;

public interface i_2
        extends h_2,
        Function1 {
}

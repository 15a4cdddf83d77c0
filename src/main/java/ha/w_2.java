/*
 * Extends x_2 and Function2, narrowing getGetter to return v_2.
 */
package ha;

import kotlin.jvm.functions.Function2;

public interface w_2
        extends x_2,
        Function2 {
    public v_2 getGetter();
}

/*
 * Extends x_2 and Function0 with get, getDelegate and an r_2 getter.
 */
package ha;

import kotlin.jvm.functions.Function0;

public interface s_2
        extends x_2,
        Function0 {
    public Object get();

    public Object getDelegate();

    public r_2 getGetter();
}

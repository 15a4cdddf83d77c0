/*
 * Extends x_2 and Function1 with a receiver-taking get and a t_2 getter.
 */
package ha;

import kotlin.jvm.functions.Function1;

public interface u_2
        extends x_2,
        Function1 {
    public Object get(Object receiver);

    public t_2 getGetter();
}

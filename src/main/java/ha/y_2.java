/*
 * Extends b_2 with accessors that return a List, an e_2 and a boolean.
 */
package ha;

import java.util.List;

public interface y_2
        extends b_2 {
    public List e();

    public e_2 c();

    public boolean a();
}

/*
 * Extends e_2 with a name and a list of upper bounds.
 */
package ha;

import java.util.List;

public interface z_2
        extends e_2 {
    public String getName();

    public List getUpperBounds();
}

/*
 * Joins f_2, b_2 and e_2, adding qualified and simple names, type parameters and the boolean
 * methods h and g.
 */
package ha;

import java.util.List;

public interface d_2
        extends f_2,
        b_2,
        e_2 {
    public String getQualifiedName();

    public String getSimpleName();

    public List getTypeParameters();

    @Override
    public int hashCode();

    public boolean h(Object value);

    public boolean g();
}

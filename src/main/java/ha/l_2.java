/*
 * Combines u_2 and m_2, narrowing getSetter's return type to k_2.
 */
package ha;

public interface l_2
        extends u_2,
        m_2 {
    public k_2 getSetter();
}

/*
 * Combines s_2 and m_2, narrowing getSetter to return i_2.
 */
package ha;

public interface j
        extends s_2,
        m_2 {
    public i_2 getSetter();
}

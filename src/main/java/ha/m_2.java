/*
 * Extends x_2 with a getSetter accessor that returns h_2.
 */
package ha;

public interface m_2
        extends x_2 {
    public h_2 getSetter();
}

/*
 * Combines p_2 and g_2 and declares no members of its own.
 */
package ha;

public interface h_2
        extends p_2,
        g_2 {
}

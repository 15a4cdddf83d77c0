/*
 * Single-method interface whose d() returns an x_2.
 */
package ha;

public interface p_2 {
    public x_2 d();
}

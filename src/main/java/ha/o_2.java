/*
 * Extends b_2 without adding any members, acting as a type marker.
 */
package ha;

public interface o_2
        extends b_2 {
}

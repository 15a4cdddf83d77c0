/*
 * Extends c_2 with a q_2 getter plus isConst and isLateinit flags.
 */
package ha;

public interface x_2
        extends c_2 {
    public q_2 getGetter();

    public boolean isConst();

    public boolean isLateinit();
}

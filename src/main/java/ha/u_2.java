package ha;

import functions.OneArgFunction;

public interface u_2
        extends x_2,
        OneArgFunction {
    /**
     * Reads the value for the given receiver. The getter is narrowed to t_2.
     */
    public Object get(Object receiver);

    public t_2 getGetter();
}

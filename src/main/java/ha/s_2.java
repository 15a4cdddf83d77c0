package ha;

import functions.NoArgFunction;

public interface s_2
        extends x_2,
        NoArgFunction {
    /**
     * Reads the value with no receiver. The getter is narrowed to r_2.
     */
    public Object get();

    public Object getDelegate();

    public r_2 getGetter();
}

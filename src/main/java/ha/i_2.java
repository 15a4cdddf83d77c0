package ha;

import functions.OneArgFunction;

/**
 * An h_2 that can also be invoked with one argument.
 */
public interface i_2
        extends h_2,
        OneArgFunction {
}

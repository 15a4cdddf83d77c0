package ha;

import functions.DialogClickAction;

/**
 * An x_2 invoked with two arguments. The getter is narrowed to v_2.
 */
public interface w_2
        extends x_2,
        DialogClickAction {
    public v_2 getGetter();
}

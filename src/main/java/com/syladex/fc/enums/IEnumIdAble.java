/*
 * Lets enums expose an id, a name, all their values and a text.
 */
package com.syladex.fc.enums;

import H2.e_2;

public interface IEnumIdAble<T> {
    int getId();

    String getString();

    T[] getValues();

    String getText(e_2 localizer);
}

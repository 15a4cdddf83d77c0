/*
 * Contract for enums that expose a numeric id, a name string, text built with a Localizer, and
 * their full set of values.
 */
package com.syladex.fc.domain.enums;

import app.util2.Localizer;

public interface IEnumIdAble<T> {
    int getId();

    String getString();

    String getText(Localizer localizer);

    T[] getValues();
}

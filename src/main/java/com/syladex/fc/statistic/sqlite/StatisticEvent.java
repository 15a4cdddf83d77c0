/*
 * Plain event that carries only its source object and no other data.
 */
package com.syladex.fc.statistic.sqlite;

import java.util.EventObject;

public class StatisticEvent extends EventObject
{
    private static final long serialVersionUID = -1L;

    public StatisticEvent(Object source)
    {
        super(source);
    }

}

/*
 * Sorts games by their order value and breaks ties by id, so games with equal order still come out
 * in a fixed sequence.
 */
package com.syladex.fc.statistic.sqlite;

import java.util.Comparator;

public class GameIdOrderComparator implements Comparator<IGame>
{
    @Override
    public int compare(IGame o1, IGame o2)
    {
        if(o1 == o2)
        {
            return 0;
        }
        else if(o1 == null || o2 == null)
        {
            // When exactly one argument is null the result is -1, whichever side the null is on.
            return -1;
        }
        else if(o1.getOrder() < o2.getOrder())
        {
            return -1;
        }
        else if(o1.getOrder() > o2.getOrder())
        {
            return 1;
        }
        else if(o1.getId() < o2.getId())
        {
            return -1;
        }
        else if(o1.getId() > o2.getId())
        {
            return 1;
        }
        return 0;
    }

}

/*
 * Random integers from a half-open range: getRandom(2, 5) returns 2, 3 or 4, and getRandom(n)
 * returns 0 to n-1.
 */
package com.syladex.fc.helpers;

public class GameHelper {
    public static int getRandom(int maxValue) {
        return getRandom(0, maxValue);
    }

    public static int getRandom(int minValue, int maxValue) {
        return (int) Math.floor(Math.random() * (maxValue - minValue) + minValue);
    }
}

/*
 * Random integers in [lower, upper) from Math.random, scaled and floored; getRandom(3, 7) yields 3
 * to 6, and the one-argument form starts at 0.
 */
package com.syladex.fc.util;

public class GameHelper {

    public static int getRandom(int upperLimit) {
        return getRandom(0, upperLimit);
    }

    // get [lowerLimit, upperLimit)
    public static int getRandom(int lowerLimit, int upperLimit) {
        return (int) Math.floor(Math.random() * (upperLimit - lowerLimit) + lowerLimit);
    }

}

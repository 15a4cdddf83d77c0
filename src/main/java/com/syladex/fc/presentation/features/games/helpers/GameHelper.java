/*
 * Returns a random int from min inclusive to max exclusive, so min 2 and max 5 give 2, 3 or 4.
 */
package com.syladex.fc.presentation.features.games.helpers;

public class GameHelper {

    public static int getRandom(int min,  int max) {
        return (int) Math.floor((Math.random() * (max - min) + min));
    }

}

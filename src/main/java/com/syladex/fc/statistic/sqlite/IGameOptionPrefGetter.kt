/*
 * Exposes the game's random-word option and its window size.
 */
package com.syladex.fc.statistic.sqlite

interface IGameOptionPrefGetter {
    val randomWords: Boolean
    val windowSize: Int
}

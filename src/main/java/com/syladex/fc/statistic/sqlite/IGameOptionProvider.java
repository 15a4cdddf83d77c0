/*
 * Exposes the random-words and window-size settings as two boolean queries.
 */
package com.syladex.fc.statistic.sqlite;

public interface IGameOptionProvider
{
    boolean getRandomWords();
    boolean getWindowsSize();
}

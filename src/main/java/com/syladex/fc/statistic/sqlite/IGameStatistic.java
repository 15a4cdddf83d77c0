/*
 * Gives access to the game options held by a statistic source.
 */
package com.syladex.fc.statistic.sqlite;

public interface IGameStatistic
{
    IGameOption getGameOption();
}

/*
 * Abstract factory for the statistic model objects; the single static instance is the concrete
 * implementation, created when the class loads and returned by getFactory.
 */
package com.syladex.fc.statistic.sqlite;

import com.syladex.fc.statistic.sqlite.impl.StatisticFactoryImpl;

public abstract class StatisticFactory
{
    private static StatisticFactory _factory = new StatisticFactoryImpl();
    public static StatisticFactory getFactory()
    {
        return _factory;
    }
    public abstract IGameOption createGameOption();
    public abstract IState createState();
    public abstract IBox createBox();
    public abstract IBoxes createBoxes();
    public abstract IGame createGame();
}

/*
 * Concrete StatisticFactory whose create methods each return a fresh Box, Boxes, Game, GameOption
 * or State instance. GameOption.loadGames builds its games through
 * StatisticFactory.getFactory().createGame().
 */
package com.syladex.fc.statistic.sqlite.impl;

import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGame;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.StatisticFactory;

public class StatisticFactoryImpl extends StatisticFactory {

    @Override
    public IBox createBox() {
        return new Box();
    }

    @Override
    public IBoxes createBoxes() {
        return new Boxes();
    }

    @Override
    public IGame createGame() {
        return new Game();
    }

    @Override
    public IGameOption createGameOption() {
        return new GameOption();
    }

    @Override
    public IState createState() {
        return new State();
    }
}

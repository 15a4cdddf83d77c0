/*
 * Declares a stored, serializable game entry carrying names and abbreviations, an enabled flag, a
 * status, an order and its GameType; copy pulls another game's state into this one.
 */
package com.syladex.fc.statistic.sqlite;

import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.ISerializer;

public interface IGame extends IDataBaseHolder, ISerializer
{
    String getName();
    String getAbbr();
    boolean getEnabled();
    int getOrder();
    int getStatus();
    boolean getRealGame();
    GameType getType();
    void setEnabled(boolean enabled);
    void setRealGame(boolean realGame);
    void setStatus(int status);
    void setOrder(int i);
    void setType(GameType type);
    void addName(String name);
    void addAbbr(String abbr);
    boolean equals(Object obj);
    void copy(IGame src);
}

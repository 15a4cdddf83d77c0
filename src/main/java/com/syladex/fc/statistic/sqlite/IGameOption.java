/*
 * Declares the stored game settings: word window size, random word order, the games with lookups
 * by position, type or id, the active games and the last backup date. getNextGame takes a sparse
 * array of disabled games.
 */
package com.syladex.fc.statistic.sqlite;

import android.util.SparseArray;

import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.ISerializer;

import java.util.Date;
import java.util.Set;

public interface IGameOption extends IDataBaseHolder, ISerializer
{
    int getWindowSize();
    boolean getRandomWords();
    int getGameSize();
    int getActualGameSize();
    IGame getGame(int position);
    Set<IGame> getActualGames();
    IGame getGameByType(GameType gameType);
    IGame getGameById(int id);
    void setWindowSize(int windowSize);
    void setRandomWords(boolean randomWords);
    IGame getNextGame(SparseArray<IGame> disabledGames);
    void setGameEnabled(GameType type, boolean enabled);
    Date getLastBackupDate();
    void setLastBackupDate(Date date);
}

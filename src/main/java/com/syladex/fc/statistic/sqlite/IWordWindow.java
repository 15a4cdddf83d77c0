/*
 * Declares a window of word records with indexed access and a per-game selection of them.
 */
package com.syladex.fc.statistic.sqlite;

import com.syladex.fc.base.sqlite.IRecord;

import java.util.List;

public interface IWordWindow
{
    int getWordSize();
    IRecord getRecord(int i);
    List<IRecord> getRecordsForGame(GameType gameType, boolean isOrderUpdated);
}

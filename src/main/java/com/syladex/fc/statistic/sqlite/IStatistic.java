/*
 * Declares aggregate statistics over word records: the current and next word windows, lists of
 * learned, repeatable and not-learned words, date-based learn and repeat queries, counts by
 * status, and overall progress and quality.
 */
package com.syladex.fc.statistic.sqlite;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.statistic.sqlite.impl.RepeatInfo;

import java.util.Date;
import java.util.List;

public interface IStatistic
{
    IWordWindow getCurrentWordWindow();
    List<IRecord> getLearnedWords();
    List<IRecord> getRepeatableWords();
    List<IRecord> getNotLearnedWords();
    IWordWindow getNextWordWindow();
    /**
     * Both date queries return the records that are due at the given date.
     */
    List<IRecord> shouldLearn(Date date);
    List<IRecord> shouldRepeat(Date date);
    void resetStatistic(boolean fullReset);
    /**
     * Counting methods come in pairs, getNumberOf and getAllNumberOf, for each status kind.
     */
    int getNumberOf(IState.GeneralStatus generalStatus);
    int getAllNumberOf(IState.GeneralStatus generalStatus);
    float getProgress();
    float getQuality();
    void resetBox();
    void resetOnlyProgress();
    /**
     * Writes its result into the supplied RepeatInfo instead of returning a value.
     */
    void getDiffInMillisForRepeating(Date date, RepeatInfo repeatInfo);
    int getNumberOfWordForRepeating(Date date);
    int getNumberOfWordsWeCanRepeat();
    int getNumberOf(IState.GameStatus gameStatus);
    int getAllNumberOf(IState.ExtraStatus extraStatus);
    int getNumberOf(IState.ExtraStatus extraStatus);
    int getAllNumberOf(IState.GameStatus gameStatus);
    void recalculateDates();
    void resetCurrentWindow();
    int getAllNumberOfCheckedByWords(IState.CheckedBy checkedBy);
    int getNumberOfCheckedByWords(IState.CheckedBy checkedBy);
    int geNumberOfNotTouchedWords();

    void recalculateStatistic(boolean full);
}

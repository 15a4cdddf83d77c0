/*
 * Declares statistics kept per language pair: record ids grouped by status, right and wrong answer
 * counts for learning and repeating, and elapsed time by activity, all stamped with a date in
 * milliseconds.
 */
package com.syladex.fc.statistic.sqlite;

import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.ILanguagePair;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.ISerializer;

import java.util.List;

public interface IUserStatistic extends IDataBaseHolder, ISerializer {
    enum STATUS { LEARNING, LEARNED, REPEATED, ADDED };
    enum TIME_TYPE { LEARNING, REPEATING, TOTAL };
    enum ANSWERS_TYPE { RIGHT, WRONG, RIGHT_REPEAT, WRONG_REPEAT };

    public List<Integer> getRecordsFor(STATUS status, ILanguagePair pair);
    public void setRecordState(IRecord record, STATUS status, ILanguagePair pair);
    /**
     * Timing works as a pair of calls: this one records what is being timed, and stopCountingTime
     * adds the time since then to that counter.
     */
    public void startCountingTime(TIME_TYPE timeType, ILanguagePair pair);
    public void stopCountingTime();
    public long getDateInMillis();
    public void setDateInMillis(long dateInMillis);
    public Long getElapsedTimeInMillis(TIME_TYPE timeType, ILanguagePair languagePair);
    public void setAnswer(boolean isRight, ILanguagePair languagePair);
    public void setAnswerRepeat(boolean isRight, ILanguagePair languagePair);
    public Integer getAnswers(ANSWERS_TYPE answerType, ILanguagePair languagePair);

}

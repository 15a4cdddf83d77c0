/*
 * Declares the learning state of one word: its box and game, attempt and success counts, progress
 * and quality, date-based learn and repeat checks, and flags recording how the word was checked.
 * The nested enums give stored integer ids for check sources and extra status, and stage labels
 * used for counting. The interface combines persistence, serialization, cloning, copying,
 * comparison and date contracts.
 */
package com.syladex.fc.statistic.sqlite;

import com.syladex.fc.base.sqlite.IClone;
import com.syladex.fc.base.sqlite.IComparable;
import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.IDate;
import com.syladex.fc.base.sqlite.IDirectSerializer;
import com.syladex.fc.base.sqlite.IExtSerializer;
import com.syladex.fc.base.sqlite.impl.ICopy;

import java.util.Date;

public interface IState extends IExtSerializer, IDirectSerializer, IDataBaseHolder, IClone<IState>, ICopy<IState>
        , IComparable<IState>, IDate
{
    /**
     * Sources that can mark a word as checked; each has a fixed integer id for storage,
     * independent of declaration order.
     */
    enum CheckedBy
    {
        NONE(0),
        BY_GAME(1),
        BY_REPEAT_MODE(2),
        BY_ONE_GAME_MODE(3),
        BY_AUTO_PLAY(4),
        BY_REPEAT_MODE_INTERMEDIATE(5),
        BY_CHECK_MODE(6);

        private int mId;

        CheckedBy(int id)
        {
            mId = id;
        }

        /**
         * Linear search over all values; an id with no match, e.g. 7, yields NONE.
         */
        public static CheckedBy getCheckedBy(int id)
        {
            for (CheckedBy checkedBy: CheckedBy.values())
            {
                if(checkedBy.mId == id)
                {
                    return checkedBy;
                }
            }

            return NONE;
        }

        public int getId()
        {
            return mId;
        }
    }

    enum ExtraStatus
    {
        NORMAL(0),
        EXCLUDED_FROM_LEARNING(1);

        private int mId;

        ExtraStatus(int id)
        {
            mId = id;
        }

        /**
         * Same lookup scheme as CheckedBy: any unknown id resolves to NORMAL.
         */
        public static ExtraStatus getStatus(int id)
        {
            for (ExtraStatus checkedBy: ExtraStatus.values())
            {
                if(checkedBy.mId == id)
                {
                    return checkedBy;
                }
            }

            return NORMAL;
        }

        public int getId()
        {
            return mId;
        }
    }

    /**
     * Stage of a word within game learning; unlike the enums above it has no explicit id.
     */
    enum GameStatus
    {
        NOT_LEARNED,
        IS_LEARNING,
        HAVE_LEARNED
    }

    /**
     * Overall stage of a word, from new through game and Leitner learning to learned.
     */
    enum GeneralStatus
    {
        NEW_WORDS,
        GAME_LEARNING,
        LEITNER_LEARNING,
        HAVE_LEARNED
    }

    boolean isLearned();
    IBox getBox();
    int getAttempts();
    int getSuccessTimes();
    String getGameString();
    IGame getGame();
    boolean containGame(GameType gameType);
    void setResult(boolean result, GameType gameType);
    void resetBox();
    void reset(boolean fullReset);
    void setLearned();
    void setBox(IBox box);
    boolean isRepeatable();
    void setBoxResult(boolean result);
    void updateQuality(boolean result);
    float getProgress();
    float getQuality();
    void reset();
    void resetOnlyProgress();
    boolean shouldLearn(Date date);
    boolean shouldRepeat(Date date);
    Long diffInMillisForNextRepeating(Date date);
    /**
     * Tests a single check source, while the string getter and setter carry all check flags in one
     * stored form.
     */
    boolean getCheckedBy(CheckedBy checkedBy);
    String getCheckedByString();
    void setCheckedByString(String s);
    void clearCheckedBy();
    void clearCheckedBy(CheckedBy checkedBy);
    void setCheckedBy(CheckedBy checkedBy);
    ExtraStatus getExtraStatus();
    void setExtraStatus(ExtraStatus extraStatus);
    void updateProgressAfterChangingActualGames();
    GameStatus getGameStatus();
    GeneralStatus getGeneralStatus();
    float getGameLearningProgress();
}

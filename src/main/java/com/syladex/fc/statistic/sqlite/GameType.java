/*
 * Lists the game kinds, each with a fixed numeric id used for storage, with NONE and LAST as the
 * two ends of the sequence; getNextGame walks the fixed progression and getTypeById maps a stored
 * id back to a constant.
 */
package com.syladex.fc.statistic.sqlite;

public enum  GameType
{
    NONE(0),
    LEARN_IT(1),
    PAIR_IT(2),
    SELECT_IT(3),
    CHECK_IT(4),
    TYPE_IT(5),
    LAST(100);

    private int _id;

    GameType(int id)
    {
        _id = id;
    }

    public int getId()
    {
        return _id;
    }

    /**
     * Steps NONE → LEARN_IT → PAIR_IT → SELECT_IT → CHECK_IT → TYPE_IT → LAST, and LAST maps to
     * itself so repeated calls stop there; a null argument throws NullPointerException from the
     * switch.
     */
    public static GameType getNextGame(GameType gameType)
    {
        switch (gameType)
        {
            case NONE:
                return LEARN_IT;
            case LEARN_IT:
                return PAIR_IT;
            case PAIR_IT:
                return SELECT_IT;
            case SELECT_IT:
                return CHECK_IT;
            case CHECK_IT:
                return TYPE_IT;
            case TYPE_IT:
                return LAST;
            case LAST:
                return LAST;
            default:
                break;
        }
        return NONE;
    }

    /**
     * Any id without a case, e.g. 6 or -1, falls back to NONE instead of failing.
     */
    public static GameType getTypeById(int id)
    {
        switch (id)
        {
            case 0:
                return NONE;
            case 1:
                return LEARN_IT;
            case 2:
                return PAIR_IT;
            case 3:
                return SELECT_IT;
            case 4:
                return CHECK_IT;
            case 5:
                return TYPE_IT;
            case 100:
                return LAST;
        }

        return NONE;
    }
}

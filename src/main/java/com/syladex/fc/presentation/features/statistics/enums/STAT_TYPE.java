/*
 * Enumerates per-statistic kinds, each carrying a fixed numeric id from 1 to 8, and getById maps a
 * stored id back to its constant.
 */
package com.syladex.fc.presentation.features.statistics.enums;

public enum STAT_TYPE {
    WORDS_LEARNING(1),
    WORDS_LEARNED(2),
    WORDS_REPEATED(3),
    TIME_LEARNING(4),
    TIME_REPEATED(5),
    TIME_COMMON(6),
    QUALITY_RIGHT(7),
    QUALITY_WRONG(8);

    private int mId;

    STAT_TYPE(int id) {
        mId = id;
    }

    /**
     * Scans values() in order and returns the first id match; an id outside 1 to 8, such as 0 or
     * 9, yields null, so callers must handle a missing match.
     */
    public static STAT_TYPE getById(int id) {
        for(STAT_TYPE type : STAT_TYPE.values()) {
            if(type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public int getId() {
        return mId;
    }
}

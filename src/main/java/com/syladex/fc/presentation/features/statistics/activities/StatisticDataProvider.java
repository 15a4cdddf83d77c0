package com.syladex.fc.presentation.features.statistics.activities;

import com.github.mikephil.charting.data.Entry;

import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.presentation.features.statistics.enums.STAT_TOTAL_TYPE;
import com.syladex.fc.presentation.features.statistics.enums.STAT_TYPE;
import com.syladex.fc.presentation.features.statistics.getters.QualityRightDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.QualityWrongDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.TimeDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.TotalCategoriesDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.TotalQualityLearningDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.TotalQualityRepeatingDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.TotalTimeDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.TotalWordsDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.TotalWordsTotalDataGetter;
import com.syladex.fc.presentation.features.statistics.getters.WordDataGetter;
import com.syladex.fc.presentation.features.statistics.interfaces.IDataGetter;
import com.syladex.fc.presentation.features.statistics.interfaces.ITotalDataGetter;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView;
import com.syladex.fc.userstatistic.sqlite.enums.STATUS;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import grammar.LanguagePair;

/**
 * Turns statistic items keyed by millisecond timestamp into one chart slot per calendar day, plus
 * totals computed by the getters registered below.
 */
public class StatisticDataProvider {

    /**
     * Maps a day number (milliseconds divided by one day) to the original item key; after init,
     * days without data map to -1.
     */
    private final TreeMap<Long, Long> mSortedDates = new TreeMap<>();
    /**
     * Sentinels so the first key sets both bounds; while minDay exceeds maxDay, prepareDate
     * produces no slots.
     */
    private long maxDay = Long.MIN_VALUE;
    private long minDay = Long.MAX_VALUE;

    private EnumMap<STAT_TYPE, IDataGetter> mDataGetter = new EnumMap<STAT_TYPE, IDataGetter>(STAT_TYPE.class);
    private EnumMap<STAT_TOTAL_TYPE, ITotalDataGetter> mTotalDataGetter = new EnumMap<STAT_TOTAL_TYPE, ITotalDataGetter>(
            STAT_TOTAL_TYPE.class);

    private final Map<Long, IUserStatisticItemView> mData;
    private final IEntireDataBase mEntireDatabase;

    public StatisticDataProvider(Map<Long, IUserStatisticItemView> data, IEntireDataBase entireDatabase) {
        mData = data;
        mEntireDatabase = entireDatabase;

        mDataGetter.put(STAT_TYPE.WORDS_LEARNING, new WordDataGetter(STATUS.LEARNING));
        mDataGetter.put(STAT_TYPE.WORDS_LEARNED, new WordDataGetter(STATUS.LEARNED));
        mDataGetter.put(STAT_TYPE.WORDS_REPEATED, new WordDataGetter(STATUS.REPEATED));

        mDataGetter.put(STAT_TYPE.TIME_LEARNING, new TimeDataGetter(TIME_TYPE.LEARNING));
        mDataGetter.put(STAT_TYPE.TIME_REPEATED, new TimeDataGetter(TIME_TYPE.REPEATING));
        mDataGetter.put(STAT_TYPE.TIME_COMMON, new TimeDataGetter(TIME_TYPE.TOTAL));

        mDataGetter.put(STAT_TYPE.QUALITY_RIGHT, new QualityRightDataGetter());
        mDataGetter.put(STAT_TYPE.QUALITY_WRONG, new QualityWrongDataGetter());

        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNED, new TotalWordsDataGetter(STATUS.LEARNED, mEntireDatabase));
        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNING, new TotalWordsDataGetter(STATUS.LEARNING, mEntireDatabase));
        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_WORDS_TOTAL, new TotalWordsTotalDataGetter(mEntireDatabase));
        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_WORDS_CATEGORIES, new TotalCategoriesDataGetter(mEntireDatabase));

        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_TIME_LEARNING, new TotalTimeDataGetter(TIME_TYPE.LEARNING));
        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_TIME_REPEATING, new TotalTimeDataGetter(TIME_TYPE.REPEATING));
        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_TIME, new TotalTimeDataGetter(TIME_TYPE.TOTAL));

        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_QUALITY_LEARNING, new TotalQualityLearningDataGetter());
        mTotalDataGetter.put(STAT_TOTAL_TYPE.TOTAL_QUALITY_REPEATING, new TotalQualityRepeatingDataGetter());
    }

    /**
     * y stays 0 for an empty day or for a type with no registered getter.
     */
    private Entry getEntry(STAT_TYPE type, long date, IUserStatisticItemView card, LanguagePair langPair) {
        Entry entry = new Entry();
        entry.setX(date);
        entry.setY(0);
        if (card != null && mDataGetter.containsKey(type)) {
            entry.setY(mDataGetter.get(type).get(card, langPair));
        }
        return entry;
    }

    /**
     * Returns 0 when no total getter is registered for the type.
     */
    public long getInfo(final STAT_TOTAL_TYPE type, LanguagePair langPair) {
        long result = 0;
        if (mTotalDataGetter != null
                && mTotalDataGetter.get(type) != null) {
            switch (type) {
                // Total time is computed across all language pairs, so the pair is deliberately
                // passed as null.
                case TOTAL_TIME:
                    result = mTotalDataGetter.get(type).getTotal(mData, null);
                    break;
                default:
                    result = mTotalDataGetter.get(type).getTotal(mData, langPair);
                    break;
            }
        }
        return result;
    }


    /**
     * Must run once before prepareDate; returns false and leaves the range empty when there is no
     * data.
     */
    public boolean init() {
        if (mData != null) {
            for (long i : mData.keySet()) {
                // Integer division truncates, so 90,000,000 ms gives day 1; two items on the same
                // day collapse and the one iterated last wins.
                long d = i / TimeUnit.DAYS.toMillis(1);
                mSortedDates.put(d, i);
                maxDay = Math.max(d, maxDay);
                minDay = Math.min(d, minDay);
            }
            Set<Long> dates = mSortedDates.keySet();
            // Pads only to the left so at least nine days are shown: min 100, max 103 gives delta
            // 5, so days 95..103 are shown.
            if ((maxDay - minDay) < 8) {
                long delta = 8 - (maxDay - minDay);
                minDay = minDay - delta;
            }
            for (long i = minDay; i <= maxDay; i++) {
                // Gap days get the -1 marker, so every day in the range has a key.
                if (!dates.contains(i)) {
                    mSortedDates.put(i, -1L);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * One slot per day from minDay to maxDay inclusive, in ascending order; if init returned false
     * the loop never runs and mData is never read.
     */
    public List<Entry> prepareDate(STAT_TYPE type, LanguagePair langPair) {
        List<Entry> values = new ArrayList<>();
        for (long i = minDay; i <= maxDay; i++) {
            IUserStatisticItemView card = mData.get(mSortedDates.get(i));
            // The stored Long is unboxed for this comparison, so the -1 marker is compared by
            // value.
            if (mSortedDates.get(i) != -1L) {
                values.add(getEntry(type, i, card, langPair));
            } else {
                values.add(getEntry(type, i, null, null));
            }
        }

        return values;
    }
}

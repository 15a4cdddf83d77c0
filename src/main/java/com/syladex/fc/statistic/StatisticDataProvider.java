/*
 * Turns a map of statistic records keyed by millisecond timestamps into chart entries for one
 * STAT_TYPE at a time, and into single totals per STAT_TOTAL_TYPE. The constructor binds each type
 * to a getter object that reads the value out of a record. init must run before prepareDate. It
 * turns each key into a day number, sets the minDay..maxDay range that prepareDate walks, widens
 * that range to span at least eight days and marks days with no record as -1. As a result, every
 * day in the range yields an entry.
 */
package com.syladex.fc.statistic;

import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.statistic.getters.QualityRightDataGetter;
import com.syladex.fc.statistic.getters.QualityWrongDataGetter;
import com.syladex.fc.statistic.getters.TimeDataGetter;
import com.syladex.fc.statistic.getters.TotalCategoriesDataGetter;
import com.syladex.fc.statistic.getters.TotalQualityLearningDataGetter;
import com.syladex.fc.statistic.getters.TotalQualityRepeatingDataGetter;
import com.syladex.fc.statistic.getters.TotalTimeDataGetter;
import com.syladex.fc.statistic.getters.TotalWordsDataGetter;
import com.syladex.fc.statistic.getters.TotalWordsTotalDataGetter;
import com.syladex.fc.statistic.getters.WordDataGetter;
import com.syladex.fc.statistic.interfaces.IDataGetter;
import com.syladex.fc.statistic.interfaces.ITotalDataGetter;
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

import u1.ChartEntry;

import z2.StatisticContext;

public class StatisticDataProvider {
    private final Map<Long, IUserStatisticItemView> mData;
    private final IEntireDataBase mEntireDatabase;
    /**
     * Maps a day number to its original timestamp key, or to -1 for a day that has no record.
     */
    private final TreeMap<Long, Long> mSortedDates = new TreeMap<>();
    /**
     * These start values let the first key set both bounds.
     */
    private long maxDay = Long.MIN_VALUE;
    private long minDay = Long.MAX_VALUE;
    private EnumMap<STAT_TYPE, IDataGetter> mDataGetter = new EnumMap<>(STAT_TYPE.class);
    private EnumMap<STAT_TOTAL_TYPE, ITotalDataGetter> mTotalDataGetter = new EnumMap<>(STAT_TOTAL_TYPE.class);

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
     * x is the day number. Y stays 0 when there is no item or no getter is bound to the type.
     */
    private ChartEntry getEntry(STAT_TYPE statType, long x, IUserStatisticItemView item, StatisticContext context) {
        ChartEntry result = new ChartEntry();
        result.setX(x);
        result.setY(0.0f);

        if (item != null) {
            // we have info to adding into the current entry
            if (mDataGetter.containsKey(statType)) {
                result.setY(mDataGetter.get(statType).get(item, context));
            }
        }

        return result;
    }

    /**
     * The TOTAL_TIME getter always receives a null context. A type with no getter yields 0.
     */
    public long getInfo(STAT_TOTAL_TYPE type, StatisticContext context) {
        if (mTotalDataGetter != null) {
            ITotalDataGetter getter = mTotalDataGetter.get(type);
            if (getter != null) {
                return type == STAT_TOTAL_TYPE.TOTAL_TIME ?
                        getter.getTotal(mData, null) :
                        getter.getTotal(mData, context);
            }
        }

        return 0;
    }

    public boolean init() {
        if (mData != null) {
            for (Long key : mData.keySet()) {
                // Integer division by one day gives the day number. Example: key 3 × 86,400,000 +
                // 5 gives day 3. Two keys on the same day overwrite each other, so only the one
                // seen last in iteration is kept.
                long day = key / TimeUnit.DAYS.toMillis(1L);
                mSortedDates.put(day, key);

                maxDay = Math.max(day, maxDay);
                minDay = Math.min(day, minDay);
            }
            Set<Long> existKeys = mSortedDates.keySet();
            // the chart always covers at least maxDaysCount days
            final int maxDaysCount = 8;
            // Extends the range backwards from maxDay. Example: maxDay 100 and minDay 97 differ by
            // 3, so minDay becomes 97 − 5 = 92 and the range is 92..100.
            if ((maxDay - minDay) < maxDaysCount) {
                minDay -= (maxDaysCount - (maxDay - minDay));
            }

            // Fills each missing day with -1, so prepareDate finds a value for every index without
            // a null check.
            long index = minDay;
            while (index <= maxDay) {
                if (!existKeys.contains(index)) {
                    mSortedDates.put(index, new Long(-1));
                }
                index++;
            }

            return true;
        }
        // With null data nothing is built and minDay and maxDay keep their start values.
        return false;
    }

    /**
     * Produces one entry per day from minDay to maxDay, in ascending order. Days marked -1 get an
     * entry with Y of 0 regardless of the record lookup.
     */
    public List<ChartEntry> prepareDate(STAT_TYPE statType, StatisticContext context) {
        List<ChartEntry> result = new ArrayList<>();
        long index = minDay;
        while (index <= maxDay) {
            IUserStatisticItemView item = mData.get(mSortedDates.get(index));
            ChartEntry entry = mSortedDates.get(index) != -1 ?
                    getEntry(statType, index, item, context) :
                    getEntry(statType, index, null, null);
            result.add(entry);
            index++;
        }
        return result;
    }
}

/*
 * Counts uses per calendar day, keyed by the day number since the epoch. Counts are saved to
 * preferences as "day:count" strings. load merges the stored entries into the map. addTimes and
 * subTimes change today's count, and getTimes reads it. save keeps the five latest days and writes
 * them back.
 */
package com.syladex.fc.main;

import com.crashlytics.android.Crashlytics;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.util.Helper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GoogleImageUsingTimersCounter {
    private HashMap<Long, Integer> mTimes;

    public GoogleImageUsingTimersCounter(){
        mTimes = new HashMap<>();
    }

    /**
     * The first call on a day stores times as that day's count; later calls add to it.
     */
    public void addTimes(int times){
        long today = getToday();
        if (!mTimes.containsKey(today))
            mTimes.put(today, times);
        else {
            int currentValue = mTimes.get(today).intValue();
            currentValue += times;
            mTimes.put(today, currentValue);
        }
    }

    public int getTimes(){
        long today = getToday();
        if (mTimes.containsKey(today)){
            return mTimes.get(today).intValue();
        }
        // A day with no entry counts as zero uses.
        return 0;
    }

    protected Long getToday(){
        long millis = Helper.getBeginOfCurrentDayInMillis();
        // Dividing start-of-day millis by 86,400,000 gives the day number. Example: 172,800,000 ms
        // gives day 2.
        millis /= TimeUnit.DAYS.toMillis(1);
        return millis;
    }

    public void load(){
        long today = getToday();
        // If nothing is stored, the default set holds one entry for today with count 0.
        String defaultVal = String.format("%d:%d", today, 0);
        Set<String> defaultValues = new HashSet<String>();
        defaultValues.add(defaultVal);
        Set<String> data = PreferenceParams.getInstance().getParam(PreferenceParams.Types.TODAY_GOOGLE_IMAGE_USING_TIMES, defaultValues);
        try{
            for (String itt : data){
                String[] parsed = itt.split("\\:");
                long timestamp = today;
                // An entry that does not split into exactly two parts is recorded for today with a
                // count of 3.
                int value = 3;
                if (parsed != null && parsed.length == 2){
                    // A non-numeric part throws and stops the loop. Entries already read stay in
                    // the map.
                    timestamp = Long.valueOf(parsed[0]).longValue();
                    value = Integer.valueOf(parsed[1]).intValue();
                }
                // put overwrites any count already held in memory for the same day.
                mTimes.put(timestamp, value);
            }
        } catch(Exception ex){
            Log.e(getClass().getName(), "load", ex);
            Crashlytics.log(Log.ERROR, "GoogleImageUsingTimersCounter::load", ex.getMessage());
            Crashlytics.logException(ex);
        }
    }

    public void save(){
        // Removes the smallest keys, which are the oldest days. Example: seven stored days lose
        // the two oldest.
        while (mTimes.size() > 5){
            Long key = Collections.min(mTimes.keySet());
            mTimes.remove(key);
        }

        Set<String> data = new HashSet<String>();
        for (Long time : mTimes.keySet()){
            int value = mTimes.get(time).intValue();
            data.add(String.format("%d:%d", time.longValue(), value));
        }
        PreferenceParams.getInstance().setParam(PreferenceParams.Types.TODAY_GOOGLE_IMAGE_USING_TIMES, data);
    }

    /**
     * Lowers today's count but never below 0. Example: 5 minus 7 gives 0, and 5 minus 5 also gives
     * 0. If today has no entry, nothing changes.
     */
    public void subTimes(int times){
        long today = getToday();
        if (mTimes.containsKey(today)){
            int currentValue = mTimes.get(today).intValue();
            if (currentValue > times){
                mTimes.put(today, currentValue - times);
            } else {
                mTimes.put(today, 0);
            }
        }
    }
}

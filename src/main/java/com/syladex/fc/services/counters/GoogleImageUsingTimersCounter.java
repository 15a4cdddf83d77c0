/*
 * Counts uses per day for non-premium users, keyed by a whole-day number and persisted in
 * preferences as a set of "day:times" strings. load fills the in-memory map from preferences,
 * addTimes adds to today's count and saves at once, and getTimes reads today's count. For premium
 * users, load, save and addTimes do nothing and getTimes returns 0.
 */
package com.syladex.fc.services.counters;

import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.services.billing.BillingService;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.util2.AppUtilsKt;
import app.util2.Logger;

public class GoogleImageUsingTimersCounter {
    /**
     * Cap on days kept in the map; save drops the oldest days beyond it.
     */
    private static final int MAX_SET_SIZE = 5;

    public static final int MAX_TIMES_PER_DAY = 3;
    private HashMap<Long, Integer> mTimes = new HashMap<>();
    private PreferenceParams _preferences;
    private BillingService _billingService;

    public GoogleImageUsingTimersCounter(PreferenceParams preferences, BillingService billingService) {
        this._preferences = preferences;
        this._billingService = billingService;
    }

    private boolean askForRestrictionTimes() {
        return !this._billingService.isPremium();
    }

    public void addTimes(int times) {
        if (askForRestrictionTimes()) {
            // For example, adding 1 twice on the same day stores 1 and then 2; a day with no entry
            // starts from the amount added.
            Long today = this.getToday();
            if (!mTimes.containsKey(today)) {
                mTimes.put(today, times);
            }
            else {
                Integer value = mTimes.get(today);
                mTimes.put(today, value + times);
            }
            this.save();
        }
    }

    public int getTimes() {
        int result = 0;
        if (askForRestrictionTimes()) {
            Long today = this.getToday();
            if (mTimes.containsKey(today)) {
                result = mTimes.get(today);
            }
        }
        return result;
    }

    public Long getToday() {
        // The returned long is divided by the milliseconds in one day, giving a whole-day count
        // that every call within the same day shares as its map key.
        return AppUtilsKt.startOfDayUtcMillis() / TimeUnit.DAYS.toMillis(1);
    }

    public void load() {
        if (askForRestrictionTimes()) {
            Long today = this.getToday();
            // With nothing stored, the default set holds only today with 0 uses.
            String defaultValue = String.format("%d:%d", today, 0);
            HashSet<String> defaultMaxArray = new HashSet<>();
            defaultMaxArray.add(defaultValue);
            Set<String> collection = _preferences.getParam(PreferenceParams.Types.TODAY_GOOGLE_IMAGE_USING_TIMES, defaultMaxArray);
            try {
                for (String record : collection) {
                    String[] split = record.split("\\:");
                    // An entry that does not split into exactly two parts is recorded as today at
                    // the daily maximum; for example, "abc" sets today's count to 3.
                    long day = today;
                    int times = MAX_TIMES_PER_DAY;
                    if (split != null && split.length == 2) {
                        day = Long.parseLong(split[0]);
                        times = Integer.parseInt(split[1]);
                    }
                    mTimes.put(day, times);
                }
            } catch (Exception ex) {
                Logger.error("load", ex);
            }
        }
    }

    public void save() {
        if (askForRestrictionTimes()) {
            // Removes the smallest day key until at most five remain; for example, days 10 to 15
            // lose day 10.
            while (mTimes.size() > MAX_SET_SIZE) {
                Long minKey = Collections.min(this.mTimes.keySet());
                this.mTimes.remove(minKey);
            }
            // Builds a new set on each save, so the stored value holds exactly the days now in the
            // map.
            HashSet<String> times = new HashSet<String>();
            for (Long day : this.mTimes.keySet()) {
                times.add(String.format("%d:%d", day, this.mTimes.get(day)));
            }
            _preferences.setParam(PreferenceParams.Types.TODAY_GOOGLE_IMAGE_USING_TIMES, times);
        }
    }
}

package com.syladex.fc.presentation.features.statistics.controls;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.util2.AppUtilsKt;

/**
 * Formats x-axis day numbers as day.month in UTC.
 */
public class XAxisDateValueFormatter extends ValueFormatter {

    private Date mDate;
    private SimpleDateFormat mFormatter;
    private TimeZone mTimeZone;

    public XAxisDateValueFormatter(Date date) {
        mTimeZone = AppUtilsKt.UTC_ZONE;

        mDate = date;
        mFormatter = new SimpleDateFormat("dd.MM", Locale.getDefault());
        mFormatter.setTimeZone(mTimeZone);
    }

    @Override
    public String getFormattedValue(float value) {
        // the axis value is a day number since the epoch
        long longValue = TimeUnit.DAYS.toMillis((long)value);
        // Value 1 gives 86,400,000 ms, which is midnight UTC, so the date is formatted in UTC;
        // fractions are dropped by the cast.
        return mFormatter.format(new Date(longValue));
    }
}

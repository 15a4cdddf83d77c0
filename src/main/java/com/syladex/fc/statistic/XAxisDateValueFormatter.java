/*
 * Converts a chart X value, taken as a whole day count, to milliseconds and formats it as a
 * day.month label in UTC. UTC keeps whole-day values on their own calendar day. The fraction is
 * dropped: 3.9 becomes day 3, or 259,200,000 ms.
 */
package com.syladex.fc.statistic;

import U2.DateConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import v1.AxisValueFormatter;

public class XAxisDateValueFormatter extends AxisValueFormatter {
    private Date mDate;
    private TimeZone mTimeZone = TimeZone.getTimeZone("UTC");
    private SimpleDateFormat mFormatter = new SimpleDateFormat("dd.MM", Locale.getDefault());

    public XAxisDateValueFormatter(Date date) {
        mDate = date;
        mFormatter.setTimeZone(mTimeZone);
    }

    @Override
    public String getFormattedValue(float fDays) {
        long days = (long) fDays;
        long x = TimeUnit.DAYS.toMillis(days);
        return mFormatter.format(DateConverter.Converter.toDate(x));
    }
}

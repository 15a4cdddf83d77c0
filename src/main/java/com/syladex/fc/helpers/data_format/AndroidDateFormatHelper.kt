/*
 * Formats millisecond timestamps for display, either as a medium-style date in the GUI locale or
 * as a relative duration taken from plural resources for minutes, hours or days.
 * getTimeDiffAsDuration measures against the current time and falls back to getAsDate beyond a
 * year. getLastBackupString builds on it and shows the "never" string for negative times or an
 * empty duration.
 */
package com.syladex.fc.helpers.data_format

import U2.Localizer
import U2.Utils

import com.syladex.fc.R
import com.syladex.fc.helpers.LanguageHelper

import java.text.DateFormat
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class AndroidDateFormatHelper(localizer: Localizer) : DateFormatHelper {
    private val _localizer: Localizer = localizer

    override fun getAsDate(dateInMillis: Long): String {
        val dateFormat =
            DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageHelper.getGUILocale())
        return dateFormat.format(Utils.toDate(dateInMillis))
    }

    override fun getLastBackupString(lastTimeInMillis: Long): String {
        var lastBackupDate = _localizer.getString(R.string.time_never)
        // A negative timestamp means no backup exists, so the "never" text is kept.
        if (lastTimeInMillis >= 0) {
            val timeDiff = getTimeDiffAsDuration(lastTimeInMillis)
            if (!Utils.isEmpty(timeDiff)) {
                lastBackupDate = timeDiff
            }
        }
        return lastBackupDate
    }

    override fun getTimeDiffAsDuration(dateInMillis: Long): String {
        val s1 = Utils.now().time
        val s2 = Utils.toDate(dateInMillis).time
        // The difference is now minus the given time, so future times give negative counts; the
        // thresholds compare absolute values.
        val diff = s1 - s2
        val days = TimeUnit.MILLISECONDS.toDays(diff).toInt()
        val hours = TimeUnit.MILLISECONDS.toHours(diff).toInt()
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff).toInt()
        return when {
            abs(days) > 365 -> return getAsDate(dateInMillis)
            // At 24 hours or more the count switches to whole days, truncated: 30 hours gives days
            // = 1.
            abs(hours) >= 24 -> return _localizer.getQuantityString(R.plurals.date_diff_in_days_no_label, days, days)

            // A 90-minute gap gives hours = 1 and minutes = 90, so it skips this branch and is
            // shown as 1 hour.
            abs(minutes) < 60 ->
                _localizer.getQuantityString(R.plurals.date_diff_in_minutes_no_label, minutes, minutes)
            else -> _localizer.getQuantityString(R.plurals.date_diff_in_hours_no_label, hours, hours)
        }
    }

}

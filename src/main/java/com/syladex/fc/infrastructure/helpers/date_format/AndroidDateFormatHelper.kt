/*
 * Formats timestamps for display, using the GUI locale and localized plural strings.
 * getLastBackupString shows the "never" text for negative times and otherwise the relative
 * duration from getTimeDiffAsDuration. That method picks minutes, hours, days or a full date from
 * the whole-unit difference to now.
 */
package com.syladex.fc.infrastructure.helpers.date_format

import com.syladex.fc.R
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper

import app.util2.Localizer
import app.util2.currentDate
import app.util2.isEmptyString

import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class AndroidDateFormatHelper(
    languageHelper: LanguageHelper,
    localizer: Localizer
) : DateFormatHelper {

    private val _languageHelper: LanguageHelper = languageHelper
    private val _localizer: Localizer = localizer

    override fun getAsDate(dateInMillis: Long): String {
        // The date uses the medium style of the GUI locale rather than the device default.
        return DateFormat.getDateInstance(
            DateFormat.MEDIUM, _languageHelper.getGUILocale()
        ).format(Date(dateInMillis)).toString()
    }

    override fun getLastBackupString(lastTimeInMillis: Long): String {
        var lastBackupDateStr = _localizer.getString(R.string.time_never)
        // Zero counts as a valid time, so only negative values keep the "never" text.
        if (lastTimeInMillis >= 0) {
            getTimeDiffAsDuration(lastTimeInMillis)
                .let { strDuration ->
                    if (!strDuration.isEmptyString()) {
                        lastBackupDateStr = strDuration
                    }
                }
        }
        return lastBackupDateStr
    }

    override fun getTimeDiffAsDuration(dateInMillis: Long): String {
        val now = currentDate()
        val date = Date(dateInMillis)
        // The difference is positive for past times and negative for future ones. The divisions
        // below truncate toward zero, so 30 seconds gives 0 minutes.
        val diff = now.time - date.time
        val diffDays = (diff / TimeUnit.DAYS.toMillis(1)).toInt()
        val diffHours = (diff / TimeUnit.HOURS.toMillis(1)).toInt()
        val diffMinutes = (diff / TimeUnit.MINUTES.toMillis(1)).toInt()
        return when {
            // For example, a difference of 400 days shows the formatted date instead of a
            // duration.
            abs(diffDays.toDouble()) > 365 -> getAsDate(dateInMillis)
            // A difference of 90 minutes gives diffHours 1 and diffMinutes 90, which is not under
            // 60, so the hours plural is used with 1. abs lets future times of the same size take
            // the same branch with negative counts.
            abs(diffHours.toDouble()) < 24 -> {
                when {
                    abs(diffMinutes.toDouble()) < 60 -> _localizer.getQuantityString(
                        R.plurals.date_diff_in_minutes_no_label,
                        diffMinutes, diffMinutes
                    )
                    else -> _localizer.getQuantityString(
                        R.plurals.date_diff_in_hours_no_label,
                        diffHours, diffHours
                    )
                }
            }
            else -> _localizer.getQuantityString(
                R.plurals.date_diff_in_days_no_label,
                diffDays, diffDays
            )
        }.toString()
    }

}

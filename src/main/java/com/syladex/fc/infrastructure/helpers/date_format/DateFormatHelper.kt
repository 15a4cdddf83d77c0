package com.syladex.fc.infrastructure.helpers.date_format

/**
 * Formats millisecond timestamps for display in the GUI locale. Durations are measured from the
 * current time and can fall back to a plain date.
 */
interface DateFormatHelper {

    /**
     * @param dateInMillis - date in milliseconds. The method returns a date with medium format
     *        for the actual locale.
     * @return date in actual locale format.
     */
    fun getAsDate(dateInMillis: Long): String

    /**
     * @param lastTimeInMillis - time of the last backup in milliseconds, negative if there was none.
     * @return the time passed since the last backup, or a "never" text.
     */
    fun getLastBackupString(lastTimeInMillis: Long): String

    /**
     * @param dateInMillis - date in milliseconds.
     * @return string - the difference between current point in time (now) and date in "dateInMillis" formatted
     *                  like "3 days".
     */
    fun getTimeDiffAsDuration(dateInMillis: Long): String
}

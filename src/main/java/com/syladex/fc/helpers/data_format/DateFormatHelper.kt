/*
 * Contract for turning millisecond timestamps into date, duration and backup-label strings.
 */
package com.syladex.fc.helpers.data_format

interface DateFormatHelper {
    fun getAsDate(dateInMillis: Long): String
    fun getTimeDiffAsDuration(dateInMillis: Long): String
    fun getLastBackupString(lastTimeInMillis: Long): String
}

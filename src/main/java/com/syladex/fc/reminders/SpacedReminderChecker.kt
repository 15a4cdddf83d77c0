/*
 * Decides, on each background tick, whether to show a spaced-repetition notification. doWork()
 * fetches the reminder model and, only when the app is not visible, loads the category bases and
 * calls findSpacedReminder(). That method collects categories whose repetition fell due in the
 * past, provided the last app visit is recent, and shows one notification listing them. A
 * timestamp saved in preferences stops a new notification unless the latest due reference time is
 * at least a minute past it. Preferences, database list and model are all reached through the
 * MainApplication taken from the context.
 */
package com.syladex.fc.reminders

import U2.b_2
import app.util2.Logger as h_2
import android.content.Context

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.statistic.sqlite.impl.RepeatInfo

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import z2.j_2

class SpacedReminderChecker(context: Context) {
    private lateinit var _reminderModel: ReminderModel
    /**
     * Casts the application context, so this throws ClassCastException if the app's Application is
     * not MainApplication.
     */
    private val application: MainApplication
        get() {
            val app = _context.getApplicationContext()
            return app as MainApplication
        }

    private val preferences: PreferenceParams
        get() = application.getGeneralProvider().getPreferencesProvider().getPreferences()

    /**
     * Each access calls load() again; doWork reads it once per tick.
     */
    private val dbList: DataBaseList
        get() {
            val dbList = application.getGeneralProvider().getDataProviders().getSources().getDataBaseList()
            dbList.load()
            return dbList
        }

    private fun getLastSpacedRepetitionNotificationTime(): Long {
        return preferences.getParam<Long>(PreferenceParams.Types.LAST_SPACED_REPETITION_REMINDED_MILLIS_SHOWED, b_2.getMinDate().getTime())!!
    }

    private fun saveLastSpacedRepetitionNotificationTime(time: Long) {
        preferences.setParam<Long>(PreferenceParams.Types.LAST_SPACED_REPETITION_REMINDED_MILLIS_SHOWED, time)
    }

    /**
     * Days come from integer division of the absolute gap: a visit 21.9 days ago gives 21 and
     * shows, 22.0 days gives 22 and does not. The current time is passed as the fallback for the
     * last visit.
     */
    private fun shouldWeShowReminder(currentDate: Date): Boolean {
        val previousDate: Long = preferences.getParam<Long>(PreferenceParams.Types.LAST_APP_VISIT_TIME, b_2.getCurrentTimeInMillis())
        val millisDiff = abs(previousDate - currentDate.getTime())
        val nightHoursInDays = millisDiff / millisInDay

        // the last app visit was less than 22 days ago
        return (0 <= nightHoursInDays && nightHoursInDays < 22)
    }

    private fun findSpacedReminder() {
        val currentDate = b_2.getCurrentDate()
        val spaceIsOn: Boolean = _reminderModel.spacedReminders.value
        // One RepeatInfo is reused for every category; its fields are read right after each
        // getDiffInMillisForRepeating call.
        val repeatInfo = RepeatInfo()
        val categories: MutableList<CategoryInfo> = ArrayList<CategoryInfo>()
        // Holds currentDate minus each due category's diffInMillis; the largest value becomes the
        // reference time saved after notifying.
        val accu: MutableList<Long> = ArrayList<Long>()

        if (spaceIsOn && b_2.isNotNullOrEmpty(mCategories)) {
            var numberOfCategories = 0
            for (category in mCategories!!) {
                category.getDiffInMillisForRepeating(currentDate, repeatInfo)

                h_2.log("---> repeatInfo.isPast: " + repeatInfo.isPast + ", isFuture: " + repeatInfo.isFuture)
                h_2.log("---> repeatInfo.isPast: " + repeatInfo.pastInfo?.diffInMillis + " millis, number of words: " + repeatInfo.pastInfo.numberOfWords)
                if (repeatInfo.isPast) {
                    val diffInMillis = repeatInfo.pastInfo.diffInMillis

                    // Example: current time 10,000,000 and diffInMillis 60,000 give 9,940,000.
                    val timePassedSinceLearning = currentDate.getTime() - diffInMillis

                    // Depends only on currentDate and the last visit, so it gives the same answer
                    // for every category in this loop.
                    if (shouldWeShowReminder(currentDate)) {
                        h_2.log("---> shouldWeShowReminder: " + diffInMillis + " millis")
                        accu.add(timePassedSinceLearning)

                        h_2.log("---> show category: " + category.getName(j_2.FIRST) + ", words: " + repeatInfo.pastInfo.getNumberOfWords())
                        numberOfCategories++
                        categories.add(CategoryInfo(category.getName(j_2.FIRST), category.getName(j_2.SECOND), repeatInfo.pastInfo.getNumberOfWords()))
                    } else {
                        h_2.log("---> accu: switched off")
                    }
                }
            }
            h_2.log("---> numberOfCategories: " + numberOfCategories)
            if (!categories.isEmpty()) {
                val moreThanDay = accu.maxOrNull()
                if (moreThanDay != null) {
                    val lastTime = getLastSpacedRepetitionNotificationTime()
                    val timePassedSinceLastNotification = moreThanDay - lastTime
                    // Example: accu values 6,400,000 and 9,940,000 give 9,940,000; with 9,900,000
                    // saved the gap is 40,000 ms, under one minute, so nothing is shown and
                    // nothing saved.
                    if (timePassedSinceLastNotification >= 0 && timePassedSinceLastNotification >= TimeUnit.MINUTES.toMillis(1)) {
                        // Saved before displaying, so the next tick compares against this value.
                        saveLastSpacedRepetitionNotificationTime(moreThanDay)
                        h_2.log("---> findSpacedReminder: number of categories " + numberOfCategories)
                        NotificationDrawer.displaySpacedNotification(_context.applicationContext, categories)
                    }
                }
            }
        }
    }

    fun doWork() {
        h_2.log("---> SpacedReminderChecker: tick tick")
        // Must run before findSpacedReminder, which reads the lateinit _reminderModel; an
        // exception here is outside the try and reaches the caller.
        _reminderModel = application.getGeneralProvider().getModelsProvider().getReminderModel()
        if(!MainApplication.isAppVisible()) {
            try {
               mCategories = dbList.getBases()

                findSpacedReminder()
            } catch (ex: java.lang.Exception) {
                h_2.logError("SpacedReminderChecker::doWork, Error: ", ex)
            }
        }

    }

    data class CategoryInfo(
        var nativeName: String?,
        var learningName: String?,
        var numberOfWord: Int
    ){
        /**
         * Falls back from nativeName to learningName to the literal category, so the result is
         * never null.
         */
        fun getName(): String {
            var name = this.nativeName
            if (name == null) {
                name = this.learningName
            }
            if (name == null) {
                name = "category"
            }
            return name
        }
        fun getNumberOfWords (): Int {
            return this.numberOfWord
        }
    }


    /**
     * Null until doWork sets it from the database list before calling findSpacedReminder.
     */
    private var mCategories: List<IBase>? = null

    private val millisInDay = TimeUnit.DAYS.toMillis(1)
    private val millisInHour = TimeUnit.HOURS.toMillis(1)
    private val _context: Context = context

}

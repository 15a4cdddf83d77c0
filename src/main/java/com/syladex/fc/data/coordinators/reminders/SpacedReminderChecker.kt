/*
 * Sends one spaced-repetition notification, while the app is in the background, listing the
 * categories that have overdue words. doWork loads all categories into mCategories, and
 * findSpacedReminder depends on that field being set first. For each overdue category, the due
 * moment and a CategoryInfo are collected. A notification is sent only if the newest due moment is
 * at least a minute after the stored last-notified time. That time and the last app visit time are
 * both kept in preferences.
 */
package com.syladex.fc.data.coordinators.reminders

import android.content.Context
import kotlin.collections.maxOrNull
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.statistic.sqlite.impl.RepeatInfo
import java.util.Date
import java.util.concurrent.TimeUnit
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.currentDate
import app.util2.currentTimeMillis
import app.util2.getEpochDate
import app.util2.isNotEmptyCollection

class SpacedReminderChecker(context: Context) : BaseReminderChecker(context) {

    private val millisInDay: Long = TimeUnit.DAYS.toMillis(1)
    private val millisInHour: Long = TimeUnit.HOURS.toMillis(1)

    private var mCategories: List<IBase>? = null

    private fun findSpacedReminder() {
        val currDate = currentDate()

        // This setting gates the whole pass; when it is off, no category is examined.
        val isSpacedRepetitionOn =  data.models.reminderModel.spacedReminders.value!!

        // A single RepeatInfo is reused for every category, so its fields must be read before the
        // next getDiffInMillisForRepeating call overwrites them.
        val repeatInfo = RepeatInfo()
        var numberOfCategories: Int = 0
        val categoriesInfo = ArrayList<CategoryInfo>()
        val notificationTimeList = ArrayList< Long >()

        if (isSpacedRepetitionOn && mCategories.isNotEmptyCollection()) {
            for (cat in mCategories!!) {
                cat.getDiffInMillisForRepeating(currDate, repeatInfo)
                log.debug("---> repeatInfo.isPast: " + repeatInfo.isPast + ", isFuture: " + repeatInfo.isFuture)
                log.debug("---> repeatInfo.isPast: " + repeatInfo.pastInfo?.getDiffInMillis() + " millis, number of words: " + repeatInfo.pastInfo!!.numberOfWords)

                if (repeatInfo.isPast) {
                    val notificationTime = repeatInfo.pastInfo!!.getDiffInMillis()
                    // Subtracting how long ago the words became due from now gives the due moment:
                    // at 12:00, a diff of 2 hours gives 10:00.
                    val notificationDate = Date(currDate.time - notificationTime)
                    // The visit check ignores the category, so it gives the same answer for every
                    // category in one pass.
                    if (shouldWeShowReminder(currDate)) {
                        log.debug("---> shouldWeShowReminder: $notificationTime millis")

                        notificationTimeList.add(notificationDate.time)

                        numberOfCategories++
                        log.debug("---> show category: " + cat.getName(LanguageSide.FIRST) + ", words: " + repeatInfo.pastInfo!!.numberOfWords)
                        val info: CategoryInfo = CategoryInfo(
                            cat.getName(LanguageSide.FIRST),
                            cat.getName(LanguageSide.SECOND),
                            repeatInfo.pastInfo!!.numberOfWords
                        )
                        categoriesInfo.add(info)
                    } else {
                        log.debug("---> accu: switched off")
                    }
                }
            }

            log.debug("---> numberOfCategories: $numberOfCategories")

            if (categoriesInfo.isNotEmpty()) {

                // Only the newest due moment is compared, since one notification covers all the
                // collected categories.
                val notificationTimeMaxOrNull = notificationTimeList.maxOrNull()

                if(notificationTimeMaxOrNull != null) {
                    val lastSpacedRadetitionNotificationTime = getLastSpacedRepetitionNotificationTime()

                    // The stored time defaults to the epoch, so before the first notification the
                    // delta is large. Because the due moment is saved rather than now, a stored
                    // 10:00 and a newest due time of 10:00:30 are skipped, while 10:05 notifies
                    // and becomes the new stored time.
                    val nonShowedInThePastDeltaInMillis = notificationTimeMaxOrNull - lastSpacedRadetitionNotificationTime

                    // notify only when the newest due time is at least a minute after the last notification
                    if(nonShowedInThePastDeltaInMillis >= 0) {
                        if (nonShowedInThePastDeltaInMillis >= TimeUnit.MINUTES.toMillis(1)) {
                            saveLastSpacedRepetitionNotificationTime(notificationTimeMaxOrNull)

                            log.debug("---> findSpacedReminder: number of categories $numberOfCategories")
                            infrastructure.managers.notificationManager.displaySpacedNotification(categoriesInfo)
                        }
                    }
                }
            }
        }
    }

    private val database: IEntireDataBase
        /**
         * Each access fetches the database from its source and calls load() before returning it.
         */
        private get() {
            val database: IEntireDataBase = data.sources.dataBaseSource.dataBase
            database.load()
            return database
        }

    private fun getLastSpacedRepetitionNotificationTime(): Long {
        val lastSpacedRepetitionNotificationTime: Long? =
            preferences.getParam(PreferenceParams.Types.LAST_SPACED_REPETITION_REMINDED_MILLIS_SHOWED, getEpochDate().time)
        return lastSpacedRepetitionNotificationTime!!
    }

    private fun saveLastSpacedRepetitionNotificationTime(notificationTime: Long) {
        val currentNotificationTime = notificationTime
        preferences.setParam(
            PreferenceParams.Types.LAST_SPACED_REPETITION_REMINDED_MILLIS_SHOWED, currentNotificationTime
        )
    }

    private fun shouldWeShowReminder(currDate: Date): Boolean {
        // reminders are shown only within 22 days of the last app visit
        val lastAppVisitTime: Long? =
            preferences.getParam(PreferenceParams.Types.LAST_APP_VISIT_TIME, currentTimeMillis())
        // Integer division truncates, so 21.9 days gives 21 and the reminder still shows; with no
        // stored visit the default is now, which gives 0 days.
        val daysComplete = Math.abs(lastAppVisitTime!!.toLong() - currDate.time) / millisInDay
        return 0 <= daysComplete && daysComplete < 22
    }

    fun doWork() {
        log.debug("---> SpacedReminderChecker: tick tick")
        // Any exception while loading or searching is logged here, and that pass ends without a
        // notification.
        if (!MainApplication.isAppVisible) {
            try {
                database.getBases().also { mCategories = it }
                findSpacedReminder()
            } catch (ex: Exception) {
                log.error("SpacedReminderChecker::doWork, Error: ", ex)
            }
        }
    }


    /**
     * findSpacedReminder fills nativeName with the FIRST-side name and learningName with the
     * SECOND-side name.
     */
    data class CategoryInfo(
        var nativeName: String?,
        var learningName: String?,
        var numberOfWord: Int
    ) {
        val numberOfWords: Int
            get() = numberOfWord

        /**
         * Falls back from nativeName to learningName, and finally to the literal "category" when
         * both are null.
         */
        fun getName(): String {
            var name = nativeName
            if (name == null) {
                name = learningName
            }
            if (name == null) {
                name = "category"
            }
            return name
        }

    }

}

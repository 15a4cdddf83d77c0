/*
 * Schedules two repeating alarms through ReminderService, one for spaced repetition and one for
 * user-set weekly reminders, and tracks which user reminders have fired today.
 * checkNotificationService is the entry point: it sets the boot state, cancels both alarms and
 * restarts whichever one has data in ReminderModel. getNotFiredTodayReminders and
 * markReminderNotified share ReminderModel.lastNotifiedReminders, and each prunes a copy to the
 * current weekday before using it. Alarm start times are computed in UTC, while weekdays and
 * reminder times use the default time zone.
 */
package com.syladex.fc.data.coordinators

import com.syladex.fc.app.base.SubscriptionsHolderImpl
import com.syladex.fc.data.coordinators.reminders.Reminder
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.ReminderModel
import com.syladex.fc.infrastructure.receivers.SpacedAlertReceiver
import com.syladex.fc.infrastructure.receivers.UserAlertReceiver
import com.syladex.fc.infrastructure.services.reminders.ReminderService
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashSet
import java.util.TimeZone
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import app.util2.Logger
import app.util2.UTC_ZONE
import app.util2.currentDate
import app.util2.currentTimeMillis
import app.util2.isEmptyCollection

class ReminderCoordinator(
    private val _databaseModel: DatabaseModel,
    private val _reminderModel: ReminderModel,
    private val _reminderService: ReminderService,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : SubscriptionsHolderImpl(parentCoroutineScope) {

    companion object {
        //5 minutes in millis
        private val SpacedAlarmRepeatDelayFiveMinutes: Long = TimeUnit.MINUTES.toMillis(5)

        //60 minutes in millis
        private val SpacedAlarmRepeatDelayOneHour: Long = TimeUnit.MINUTES.toMillis(60)

        //5 minutes in millis
        private val UserAlarmRepeatDelay: Long = TimeUnit.MINUTES.toMillis(1) * 5
    }

    /**
     * Result of getNotFiredTodayReminders: reminders whose time today has passed without being
     * marked notified, sorted by the TreeSet (so Reminder must be Comparable), and the epoch
     * millis of the next pending reminder today or of the coming midnight.
     */
    data class NotFiredTodayReminders(
        var notFiredReminders: TreeSet<Reminder>,
        var nextReminderInMillis: Long = 0L
    )

    private fun cancelSpacedAlarm() {
        _reminderService.cancelPeriodicAlarm(SpacedAlertReceiver::class)
    }

    private fun cancelUserAlarm() {
        _reminderService.cancelPeriodicAlarm(UserAlertReceiver::class)
    }

    /**
     * Takes the smallest diffInMillis among boxes that are neither zero nor learned. That gives
     * one hour if the minimum exceeds 60 minutes, or if no such box exists, since it then stays
     * Long.MAX_VALUE. A 30-minute minimum or an unloaded database gives five minutes.
     */
    private val spacedAlarmRepeatDelay: Long
        private get() {
            var delay = SpacedAlarmRepeatDelayFiveMinutes
            if (_databaseModel.database.isLoaded) {
                var minDiff = Long.MAX_VALUE
                for (b in _databaseModel.database.boxes.boxes) {
                    if (b.isZeroBox || b.isLearnedBox) continue
                    if (b.diffInMillis < minDiff) {
                        minDiff = b.diffInMillis
                    }
                }
                if (minDiff > TimeUnit.MINUTES.toMillis(60)) {
                    delay = SpacedAlarmRepeatDelayOneHour
                }
            }
            _log.debug("---> getSpacedAlarmRepeatDelay, delay is $delay in millis")
            return delay
        }

    private fun removeAlreadyFiredReminders() {
        // Replaces the stored set with an empty one rather than clearing the old set in place.
        val last = TreeSet<Reminder>()
        _reminderModel.lastNotifiedReminders.value = last
    }

    private fun startSpacedAlarm() {
        //Strip minutes, seconds and milliseconds from the current time
        val currentTime = currentTimeMillis()
        val calendar: Calendar = GregorianCalendar(UTC_ZONE)
        calendar.timeInMillis = currentTime
        // At 14:37:22 UTC these steps give 14:00:00, and the added minute makes the first trigger
        // 14:01:00, so the start is tied to the hour rather than to the call time.
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val now = calendar.timeInMillis + TimeUnit.MINUTES.toMillis(1) // add 1 minute

        //Calculate SpacedRepetition delay
        val delay = spacedAlarmRepeatDelay
        //Add the alarm
        _reminderService.startPeriodicAlarm(SpacedAlertReceiver::class, delay, now)
        _log.debug("---> startSpacedAlarm start: $now, delay: $delay")
    }


    private fun startUserAlarm(startTimeInMillis: Long? = null) {
        //We round the time up to the next multiple of 5 minutes
        //e.g: 17:05  | 17:07 | 17:03 | 17:01
        //     17:10     17:10   17:05   17:05
        var nullable_startTimeInMillis = startTimeInMillis
        if (nullable_startTimeInMillis == null) {
            val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC"))
            calendar.timeInMillis = currentTimeMillis()
            _log.debug("---> startUserAlarm hour: " + calendar[Calendar.HOUR_OF_DAY] + ", minute: " + calendar[Calendar.MINUTE])
            // diff is always 1 to 5, so the abs changes nothing; 17:58 gives (11+1)*5-58 = 2, and
            // Calendar.add carries into the next hour, giving 18:00.
            val minutes = calendar[Calendar.MINUTE]

            //rounding:
            val diff = Math.abs((minutes / 5 + 1) * 5 - minutes)

            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            calendar.add(Calendar.MINUTE, diff)
            _log.debug("---> startUserAlarm hour(new): " + calendar[Calendar.HOUR_OF_DAY] + ", minute(new): " + calendar[Calendar.MINUTE] + " millis: " + calendar.timeInMillis)

            //Start date
            nullable_startTimeInMillis = calendar.timeInMillis
        } else {
            // A start time passed in is used unchanged; this formatting only feeds the debug log,
            // in the default time zone.
            val format: DateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            val nextFireDate = format.format(Date(nullable_startTimeInMillis))
            _log.debug("---> startUserAlarm next date: $nextFireDate")
        }

        //Add the alarm
        _reminderService.startPeriodicAlarm(
            UserAlertReceiver::class,
            UserAlarmRepeatDelay,
            nullable_startTimeInMillis
        )
    }

    /**
     * Deletes reminders, which day of week is not today
     *
     * @param reminders - reminders to modify
     */
    private fun updateNotifiedReminders(reminders: MutableSet<Reminder>) {
        // Edits the given set in place; callers pass copies made with toMutableSet.
        // Reminder.dayOfWeek is compared directly with Calendar.DAY_OF_WEEK, so it must use the
        // same numbering (Sunday is 1) for anything to be kept.
        if (!reminders.isEmptyCollection()) {
            val calendar = Calendar.getInstance()
            calendar.time = currentDate()
            val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
            val iterator = reminders.iterator()
            while (iterator.hasNext()) {
                val reminder = iterator.next()
                if (reminder.dayOfWeek != dayOfWeek) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Each alarm is cancelled before it is restarted, so calling this again reschedules from a
     * fresh start time. Any exception is logged and swallowed, and the steps after the failing one
     * are skipped.
     */
    fun checkNotificationService() {

        try {
            val hasSpacedRepetition = _reminderModel.spacedReminders.value
            val userAlert = _reminderModel.reminders.value
            val emptyAlert = userAlert.isEmpty()

            //We disable boot state only if both of alarms are disabled
            if (!hasSpacedRepetition && emptyAlert) {
                // Only SpacedAlertReceiver's boot state is switched, even when only user reminders
                // exist.
                _reminderService.disableBootState(SpacedAlertReceiver::class)
            } else {
                _reminderService.enableBootState(SpacedAlertReceiver::class)
            }
            //Cancel old schedules
            cancelSpacedAlarm()

            //Existing Spaced Repetition schedule - start the alarm
            if (hasSpacedRepetition) {
                startSpacedAlarm()
            }
            //START USER alarm
            cancelUserAlarm()
            if (!emptyAlert) {
                startUserAlarm()
            } else {
                // With no user reminders, the fired list ends up as an empty set.
                getNotFiredTodayReminders()
                removeAlreadyFiredReminders()
            }
        } catch (e: Exception) {
            _log.error("checkNotificationService: ", e)
        }
    }

    fun getNotFiredTodayReminders(): NotFiredTodayReminders {
        //notifiedReminders - all reminders
        //lastNotifiedReminders - reminders, which have already been notified
        val notifiedReminders = _reminderModel.reminders.value.toMutableSet()
        val lastNotifiedReminders = _reminderModel.lastNotifiedReminders.value.toMutableSet()
        updateNotifiedReminders(lastNotifiedReminders)
        val notFiredToday: MutableSet<Reminder> = HashSet()
        var nextReminderInMillis: Long
        val today = Calendar.getInstance()
        today.time = currentDate()
        val dayOfWeek = today[Calendar.DAY_OF_WEEK]
        val todayDate = Calendar.getInstance()
        todayDate.time = currentDate()
        val todayInMillis = todayDate.timeInMillis
        // setDate keeps today's date and the current seconds; each pass overwrites both hour and
        // minute, so reusing it across the loop carries nothing from the previous reminder.
        val setDate = Calendar.getInstance()
        setDate.time = currentDate()
        val calendar = Calendar.getInstance()
        // Local midnight at the start of today plus 24 hours is the fallback, which is the coming
        // midnight when no later reminder remains today.
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.HOUR_OF_DAY] = 0
        nextReminderInMillis = calendar.timeInMillis + TimeUnit.HOURS.toMillis(24)
        for (reminder in notifiedReminders) {
            if (lastNotifiedReminders.contains(reminder)) continue
            if (reminder.dayOfWeek != dayOfWeek) continue
            setDate[Calendar.MINUTE] = reminder.minute
            setDate[Calendar.HOUR_OF_DAY] = reminder.hour
            val diff = todayInMillis - setDate.timeInMillis
            // diff >= 0 means the reminder's time today has already come, so it counts as overdue
            // and unfired. At 10:30, a 09:00 reminder goes into the result, while reminders at
            // 12:15 and 16:00 set nextReminderInMillis to today's 12:15.
            val isMoreThanNow = diff >= 0.0f
            _log.debug("---> $isMoreThanNow diff : " + diff / 1000 / 60)
            if (isMoreThanNow) {
                notFiredToday.add(reminder)
            } else {
                nextReminderInMillis = Math.min(setDate.timeInMillis, nextReminderInMillis)
                _log.debug("---> next reminder = " + nextReminderInMillis / 1000 + " in sec")
            }
        }
        return NotFiredTodayReminders(
            TreeSet(notFiredToday),
            nextReminderInMillis
        )
    }

    /**
     * Entries from other weekdays are dropped before the add, and the set is written back even
     * when the reminder was already present.
     */
    fun markReminderNotified(reminder: Reminder) {
        val notifiedReminders = _reminderModel.lastNotifiedReminders.value.toMutableSet()
        updateNotifiedReminders(notifiedReminders)
        if (!notifiedReminders.contains(reminder)) {
            notifiedReminders.add(reminder)
        }
        _reminderModel.lastNotifiedReminders.value = notifiedReminders
    }

    /**
     * Starts the user alarm at the given epoch time instead of the next five-minute mark; after
     * that it repeats every five minutes.
     */
    fun restartUserAlarm(startTime: Long) {
        cancelUserAlarm()
        startUserAlarm(startTime)
    }


}

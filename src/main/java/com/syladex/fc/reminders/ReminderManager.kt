/*
 * Decides which reminder alarms exist and when they fire, using ReminderModel's spaced flag, its
 * user reminders and its set of reminders already notified. checkNotificationService is the entry
 * point: it toggles the SpacedAlertReceiver component, restarts the spaced alarm with a delay
 * derived from the database boxes, and restarts the user alarm on five-minute boundaries.
 * getNotFiredTodayReminders and markReminderNotified share lastNotifiedReminders, pruning it to
 * the current weekday before use. restartUserAlarm reschedules the user alarm at a time chosen by
 * the caller.
 */
package com.syladex.fc.reminders

import U2.b_2
import app.util2.Logger as c_2

import kotlinx.coroutines.CoroutineScope as K_2

import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashSet
import java.util.TimeZone
import java.util.TreeSet
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.min

class ReminderManager (
    databaseModel: DatabaseModel, reminderModel: ReminderModel, reminderService: ReminderService,
    log: c_2, parentCoroutineScope: K_2
    ): ViewModel(parentCoroutineScope) {

    private val _databaseModel: DatabaseModel = databaseModel
    private val _reminderService: ReminderService = reminderService
    private val _reminderModel: ReminderModel = reminderModel
    private val _log: c_2 = log


    companion object {
        /**
         * The spaced alarm period when some considered box interval is 60 minutes or less, or when
         * no database is loaded.
         */
        private val SpacedAlarmRepeatDelayFiveMinutes: Long = TimeUnit.MINUTES.toMillis(5)
        /**
         * The spaced alarm period when every considered box interval exceeds 60 minutes.
         */
        private val SpacedAlarmRepeatDelayOneHour: Long = TimeUnit.MINUTES.toMillis(60)
        /**
         * Matches the five-minute alignment in startUserAlarm, so each scheduled time after an
         * aligned start also falls on a minute divisible by five.
         */
        private val UserAlarmRepeatDelay: Long = TimeUnit.MINUTES.toMillis(5)
    }

    override fun onInit() {

    }

    private fun cancelSpacedAlarm() {
        _reminderService.cancelPeriodicAlarm(SpacedAlertReceiver::class)
    }

    private fun cancelUserAlarm() {
        _reminderService.cancelPeriodicAlarm(UserAlertReceiver::class)
    }

    fun checkNotificationService() {
        try {
            val spacedFlag: Boolean = _reminderModel.spacedReminders.value
            // This value is true when the reminder set is empty, so the branches below read true
            // as meaning there are no user reminders.
            val userReminders: Boolean = _reminderModel.reminders.value.isEmpty()

            // if both are disabled, we need to prevent a service to restart on a device boot
            // otherwise we want to have a service to be restarted if it's stopped or on a device reboot
            if (!spacedFlag && userReminders)
                // The receiver is disabled only when spaced reminders are off and there are no
                // user reminders. Only SpacedAlertReceiver is toggled here, whichever alarm is in
                // use.
                _reminderService.disableBootState(SpacedAlertReceiver::class)
            else
                _reminderService.enableBootState(SpacedAlertReceiver::class)

            // cancel spaced alarm manager just in case it's still active
            cancelSpacedAlarm()
            if (spacedFlag) {
                startSpacedAlarm()
            }

            // The user alarm is always cancelled first, so it stays off when there are no user
            // reminders.
            cancelUserAlarm()
            if (!userReminders) {
                startUserAlarm()
            } else {
                // trigger not fired previously reminders block
                getNotFiredTodayReminders()

                // all reminders should be removed from the lastNotification if user has no reminders
                removeAlreadyFiredReminders()
            }

        } catch (e: Exception) {
            _log.error("checkNotificationService: ", e)
        }
    }

    data class NotFiredTodayReminders (
        var notFiredReminders: TreeSet<Reminder>,
        var nextReminderInMillis: Long = 0L,
    )

    fun getNotFiredTodayReminders(): NotFiredTodayReminders {
        /**
         * Both sets are copies, so the pruning below never touches the model's stored set, and the
         * pruned fired set is not written back here.
         */
        val reminders = _reminderModel.reminders.value.toMutableSet()
        val firedToday = _reminderModel.lastNotifiedReminders.value.toMutableSet()

        updateNotifiedReminders(firedToday)

        val notFiredReminders = HashSet<Reminder>()

        val timeHelper = b_2.a
        val currentDay = timeHelper.z()

        val calendar = Calendar.getInstance()
        calendar.time = timeHelper.x()
        val currentTime = calendar.timeInMillis

        /**
         * Starts at the same instant as currentTime. Each reminder overwrites only the hour and
         * minute, so the date stays today and the seconds and milliseconds stay those from
         * b_2.a.x().
         */
        val nextReminderCalendar = Calendar.getInstance()
        nextReminderCalendar.time = timeHelper.x()

        // next reminders are hours from now
        var nextReminderAlarm : Long = timeHelper.o() + TimeUnit.HOURS.toMillis(24)
        for (reminder in reminders) {
            if (firedToday.contains(reminder))
                continue

            if (reminder.dayOfWeek != currentDay)
                continue

            nextReminderCalendar[Calendar.MINUTE] = reminder.minute
            nextReminderCalendar[Calendar.HOUR_OF_DAY] = reminder.hour

            // A result of zero or more means the reminder time has already passed today. Example:
            // at 10:30, a 09:00 reminder gives +90 minutes and is collected, while a 12:15
            // reminder gives −105 minutes and becomes a nextReminderAlarm candidate.
            val diff = currentTime - nextReminderCalendar.timeInMillis
            val isReminderDue = diff >= 0.0F

            _log.debug("---> $isReminderDue diff : " + (diff / 1000 / 60))

            if (isReminderDue) {
                notFiredReminders.add(reminder)
            } else {
                // Keeps the earliest upcoming reminder of today; if there is none, the initial
                // value of b_2.a.o() plus 24 hours is returned.
                nextReminderAlarm = min(nextReminderCalendar.timeInMillis, nextReminderAlarm)
                _log.debug("---> next reminder = " + (nextReminderAlarm/1000) + " in sec")
            }
        }

        /**
         * A TreeSet without a comparator needs Reminder to be Comparable; otherwise adding
         * elements throws ClassCastException.
         */
        return NotFiredTodayReminders(
            TreeSet(notFiredReminders),
            nextReminderAlarm
        )
    }

    fun markReminderNotified(reminder: Reminder) {
        val firedToday = _reminderModel.lastNotifiedReminders.value.toMutableSet()
        updateNotifiedReminders(firedToday)

        if (!firedToday.contains(reminder))
            firedToday.add(reminder)

        // Writes back the pruned set, so entries from other weekdays are dropped on every mark.
        _reminderModel.lastNotifiedReminders.value = firedToday
    }

    private fun removeAlreadyFiredReminders() {
        _reminderModel.lastNotifiedReminders.value = TreeSet<Reminder>()
    }

    private fun updateNotifiedReminders(firedReminders: MutableSet<Reminder>) {
        // keep only the reminders of the current day of week
        val timeHelper = b_2.a
        // Pruning is skipped whenever b_2.a.i0 returns true for the set.
        if (!timeHelper.i0(firedReminders)) {
            val currentDayOfWeek = timeHelper.z()
            val iterator = firedReminders.iterator()
            while (iterator.hasNext()) {
                val curElement = iterator.next()
                if (curElement.dayOfWeek != currentDayOfWeek) {
                    iterator.remove()
                }
            }
        }
    }

    private fun getSpacedAlarmRepeatDelay() : Long {
        var delay = SpacedAlarmRepeatDelayFiveMinutes

        val data = _databaseModel.databaseList.entireDataBase
        // Without a loaded database, the five-minute default stands.
        if (data != null && data.isLoaded()) {
            var smallestDiffInMillis = Long.MAX_VALUE

            for (box in data.boxes.boxes) {
                // Zero and learned boxes are left out of the search for the shortest interval.
                if (box.isZeroBox() || box.isLearnedBox())
                    continue

                if (box.diffInMillis < smallestDiffInMillis)
                    smallestDiffInMillis = box.diffInMillis
            }

            // Example: intervals of 30 min and 2 h give a minimum of 30 min, so the delay stays 5
            // min, while 2 h and 1 day give 1 h. With no eligible box the minimum stays
            // Long.MAX_VALUE, which also selects one hour.
            if (smallestDiffInMillis > TimeUnit.MINUTES.toMillis(60))
                delay = SpacedAlarmRepeatDelayOneHour
        }

        _log.debug("---> getSpacedAlarmRepeatDelay, delay is " + delay + " in millis")

        return delay
    }

    private fun startSpacedAlarm() {
        val timeHelper = b_2.a
        // An explicit start time is passed to startPeriodicAlarm, so the service's 30-second
        // default is not used for this alarm.
        val startTime = timeHelper.q(timeHelper.y()) + TimeUnit.MINUTES.toMillis(1)
        val repeatingDelay : Long = getSpacedAlarmRepeatDelay()

        _reminderService.startPeriodicAlarm(SpacedAlertReceiver::class, repeatingDelay, startTime)

        _log.debug("---> startSpacedAlarm start: $startTime, delay: $repeatingDelay")
    }

    private fun startUserAlarm(startTimeInMillis: Long? = null) {
        var startTime = startTimeInMillis
        if (startTime == null) {
            val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC"))
            val mTimeHelper = b_2.a
            calendar.setTimeInMillis(mTimeHelper.y())


            _log.debug("---> startUserAlarm hour: ${calendar[Calendar.HOUR_OF_DAY]}, minute: ${calendar[Calendar.MINUTE]}")
            val currentMinute = calendar[Calendar.MINUTE]
            // minutes left until the next multiple of five
            val minuteUntilTheAlarmWorks = abs((currentMinute / 5 + 1) * 5 - currentMinute)

            // Example: at 10:17:42 the step is (3+1)*5-17 = 3, and once the seconds are cleared
            // the start is 10:20:00. At exactly 10:20 the step is 5, giving 10:25, so the start is
            // always 1 to 5 minutes ahead.
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            calendar.add(Calendar.MINUTE, minuteUntilTheAlarmWorks)
            _log.debug("---> startUserAlarm hour(new): ${calendar[Calendar.HOUR_OF_DAY]}, minute(new): ${calendar[Calendar.MINUTE]} millis: ${calendar.timeInMillis}")
            startTime = calendar.timeInMillis
        } else {
            // An explicit start time is passed through unchanged and is only logged.
            val cFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            _log.debug("---> startUserAlarm next date: ${cFormat.format(Date(startTime))}")
        }

        _reminderService.startPeriodicAlarm(UserAlertReceiver::class, UserAlarmRepeatDelay, startTime)
    }

    /**
     * Cancels first, so the replacement runs from the caller's start time with the usual
     * five-minute period.
     */
    fun restartUserAlarm(startTime: Long) {
        cancelUserAlarm()
        startUserAlarm(startTime)
    }

    override fun onReset() {

    }
}

/*
 * Schedules repeating broadcasts to a given receiver class through AlarmManager, and switches that
 * class's component on or off in the package manager. Each alarm method builds an explicit intent
 * for the class with request code 1. This lets cancelPeriodicAlarm recreate a matching
 * PendingIntent, and starting again for the same class replaces its earlier alarm.
 */
package com.syladex.fc.infrastructure.services.reminders

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.util2.Logger
import app.util2.currentTimeMillis
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

class AndroidReminderService(val application: Application) : ReminderService {

    private val _application = application
    /**
     * Formatter with the default locale, used only for the debug log line.
     */
    private val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")

    override fun <T : Any> startPeriodicAlarm(classObject: KClass<T>, repeatingInMillis: Long, startMillis: Long?) {
        val alarmManager = _application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(_application, classObject.java)
        var pendingIntent = PendingIntent.getBroadcast(_application, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE)


        // With no startMillis the first alarm fires 30 seconds from now: a call at 1,000,000 ms
        // starts at 1,030,000 ms.
        val start = startMillis ?: (currentTimeMillis() + TimeUnit.SECONDS.toMillis(30))
        // The period is logged in whole seconds, so 3,600,000 ms prints as 3600.
        Logger.getLogger().debug("---> startPeriodicAlarm next date= ${formatter.format(Date(start))} period = ${repeatingInMillis / 1000} in sec")
        // RTC alarms do not wake the device; a due alarm is delivered when the device next wakes.
        // setRepeating alarms are inexact since API 19.
        alarmManager.setRepeating(
            AlarmManager.RTC,
            start,
            repeatingInMillis,
            pendingIntent
        )
    }

    override fun <T : Any> startPeriodicAlarmWakeUp(classObject: KClass<T>, repeatingInMillis: Long, startMillis: Long?) {
        val alarmManager = _application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(_application, classObject.java)
        var pendingIntent = PendingIntent.getBroadcast(_application, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE)

        // Works like startPeriodicAlarm but uses RTC_WAKEUP, which wakes the device when the alarm
        // is due, and does not log.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            startMillis ?: (currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)),
            repeatingInMillis,
            pendingIntent
        )
    }


    override fun <T : Any> cancelPeriodicAlarm(classObject: KClass<T>) {
        val alarmManager = _application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(_application, classObject.java)
        val pendingIntent = PendingIntent.getBroadcast(_application, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE)

        // Cancels only when the rebuilt intent matches one used to schedule. Both alarm methods
        // build this same PendingIntent, so either kind of alarm is cancelled.
        alarmManager.cancel(pendingIntent)
    }

    override fun <T : Any> disableBootState(classObject: KClass<T>) {
        val receiver = ComponentName(_application, classObject.java)
        // DONT_KILL_APP keeps the process running while the component state changes. The new state
        // persists until it is set again.
        _application.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP,
        )
    }

    override fun <T : Any> enableBootState(
        classObject: KClass<T>
    ) {
        val receiver = ComponentName(_application, classObject.java)
        _application.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP,
        )
    }
}

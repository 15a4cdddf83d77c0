/*
 * Schedules, cancels and toggles a broadcast receiver through AlarmManager and PackageManager for
 * the receiver class obtained from a_2.b. Every alarm uses a broadcast PendingIntent with request
 * code 1 and an explicit component, so cancelPeriodicAlarm matches whatever a start method
 * registered for the same class, while different classes keep separate alarms. Starting again for
 * a class replaces its earlier alarm, because AlarmManager cancels any alarm with an equal
 * PendingIntent first. The boot-state methods only flip the receiver component's enabled setting
 * and schedule nothing.
 */
package com.syladex.fc.reminders

import A3.a_2

import I3.d_2

import U2.b_2
import app.util2.Logger as h_2
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class AndroidReminderService(val application: Application): ReminderService {
    private val _application: Application = application
    /**
     * Used only for the debug line in startPeriodicAlarm.
     */
    private val formatter: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")

    override fun <T : Any> cancelPeriodicAlarm(classObject: d_2<T>) {
        val alarmManager = _application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(_application, a_2.b(classObject))
        // Request code 1 and the intent's component must match those in the start methods, or
        // cancel finds no equal PendingIntent and the alarm keeps firing.
        val pendingIntent = PendingIntent.getBroadcast(_application, 1, intent, PendingIntent.FLAG_IMMUTABLE)

        alarmManager.cancel(pendingIntent)
    }


    override fun <T : Any> disableBootState(classObject: d_2<T>) {
        // A disabled component receives no broadcasts at all, boot broadcasts included;
        // DONT_KILL_APP keeps the running process alive during the change.
        val receiver = ComponentName(_application, a_2.b(classObject))

        _application.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP)
    }

    override fun <T : Any> enableBootState(classObject: d_2<T>) {
        val receiver = ComponentName(_application, a_2.b(classObject))

        _application.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    override fun <T : Any> startPeriodicAlarm(classObject: d_2<T>, repeatingInMillis: Long, startMillis: Long?) {
        val alarmManager = _application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(_application, a_2.b(classObject))
        val pendingIntent = PendingIntent.getBroadcast(_application, 1, intent, PendingIntent.FLAG_IMMUTABLE)

        val log = h_2.getInstance()
        // With no startMillis, the first run is 30 seconds after b_2.a.y().
        val start = startMillis ?: (b_2.a.y() + TimeUnit.SECONDS.toMillis(30))
        // The period is logged in whole seconds, so 300000 ms appears as 300.
        log.debug("---> startPeriodicAlarm next date= " + formatter.format(Date(start)) + " period = " + repeatingInMillis / 1000 + " in sec")

        // RTC uses wall-clock millis and does not wake a sleeping device, so a due alarm is
        // delivered on the next wake. From API 19 onwards setRepeating is inexact, so firings may
        // drift.
        alarmManager.setRepeating(
            AlarmManager.RTC,
            start,
            repeatingInMillis,
            pendingIntent
        )
    }

    override fun <T : Any> startPeriodicAlarmWakeUp(classObject: d_2<T>, repeatingInMillis: Long, startMillis: Long?) {
        val alarmManager = _application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(_application, a_2.b(classObject))
        val pendingIntent = PendingIntent.getBroadcast(_application, 1, intent, PendingIntent.FLAG_IMMUTABLE)

        // Same as startPeriodicAlarm, except that RTC_WAKEUP wakes the device when the alarm is
        // due.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            startMillis ?: (b_2.a.y() + TimeUnit.SECONDS.toMillis(30)),
            repeatingInMillis,
            pendingIntent)
    }

}

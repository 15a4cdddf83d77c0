/*
 * Holds a reminder as a weekday, hour and minute, with a "day,hour,minute" text form that toString
 * writes and parse reads back. Equality and hashing use all three raw fields. Ordering instead
 * passes the weekday through AppUtilsKt.adjustWeekDay, so the week order follows that helper
 * rather than the stored day number.
 */
package com.syladex.fc.data.coordinators.reminders;

import app.util2.AppUtilsKt;

public class Reminder implements Comparable<Reminder> {
    public int dayOfWeek;
    public int hour;
    public int minute;

    /**
     * These defaults (day 1 at 13:00) are what parse returns for null or badly shaped input.
     */
    public Reminder() {
        this(1, 13, 0);
    }

    public Reminder(int dayOfWeek, int hour, int minute) {
        this.dayOfWeek = dayOfWeek;
        this.hour = hour;
        this.minute = minute;
    }

    public static Reminder parse(String data) {
        Reminder reminder = new Reminder();
        String[] dt;
        // The text must split into exactly three parts, or the defaults are kept; for example
        // "3,8,30" gives day 3 at 08:30. A part that is not an integer makes parseInt throw
        // NumberFormatException.
        if (data != null && (dt = data.split(",")).length == 3) {
            reminder.dayOfWeek = Integer.parseInt(dt[0]);
            reminder.hour = Integer.parseInt(dt[1]);
            reminder.minute = Integer.parseInt(dt[2]);
        }
        return reminder;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() == obj.getClass()) {
            Reminder other = (Reminder)obj;
            return this.dayOfWeek == other.dayOfWeek && this.hour == other.hour
                && this.minute == other.minute;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 17;
        result = prime * result + this.dayOfWeek;
        result = prime * result + this.hour;
        result = prime * result + this.minute;
        return result;
    }

    @Override
    public String toString() {
        // The output has the same comma-separated shape that parse reads, so a round trip keeps
        // all three fields.
        return String.format("%d,%d,%d", this.dayOfWeek, this.hour, this.minute);
    }

    @Override
    public int compareTo(Reminder another) {
        // Orders by one key: the adjusted weekday times 1440, plus minutes since midnight.
        int thisWeekDay = AppUtilsKt.adjustWeekDay(this.dayOfWeek) * 1440;
        // If adjustWeekDay returns 2, a reminder at 8:30 gets the key 2 * 1440 + 510 = 3390.
        int thisWeekDayInMinute = thisWeekDay + this.hour * 60 + this.minute;
        int otherWeekDay = AppUtilsKt.adjustWeekDay(another.dayOfWeek) * 1440;
        int otherWeekDayInMinute = otherWeekDay + another.hour * 60 + another.minute;

        int result;
        if (thisWeekDayInMinute < otherWeekDayInMinute) {
            result = -1;
        } else {
            result = thisWeekDayInMinute == otherWeekDayInMinute ? 0 : 1;
        }
        return result;
    }

}

/*
 * Holds one weekly reminder time as a day of week plus hour and minute, with a comma-separated
 * text form that parse reads and toString writes. Ordering follows the position within the week,
 * with the day first passed through Utils.normalizeDay.
 */
package com.syladex.fc.reminders;

import U2.Utils;

public class Reminder implements Comparable<Reminder> {
    public int dayOfWeek; // Calendar.DAY_OF_WEEK
    public int hour; // Calendar.HOUR_OF_DAY
    public int minute; // 0-59

    /**
     * Accepts "day,hour,minute", for example "3,8,15". A null string or one without exactly three
     * parts returns the default reminder (day 1, 13:00). A part that is not an integer throws
     * NumberFormatException.
     */
    public static Reminder parse(String strDate) {
        Reminder result = new Reminder();
        if (strDate != null) {
            String[] items = strDate.split(",");
            if (items.length == 3) {
                result.dayOfWeek = Integer.parseInt(items[0]);
                result.hour = Integer.parseInt(items[1]);
                result.minute = Integer.parseInt(items[2]);
            }
        }
        return result;
    }

    public Reminder() {
        this(1, 13, 0);
    }

    public Reminder(int dayOfWeek, int hour, int minute) {
        this.dayOfWeek = dayOfWeek;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public int compareTo(Reminder other) {
        // Converts to minutes from the start of the week. Normalized day d at 9:30 becomes d*1440
        // + 570, so any later day outranks any time on an earlier day.
        int timeToTest = Utils.INSTANCE.normalizeDay(this.dayOfWeek) * (24 * 60) + this.hour * 60 + this.minute;
        int timeToCompare = Utils.INSTANCE.normalizeDay(other.dayOfWeek) * (24 * 60) + other.hour * 60 + other.minute;

        if (timeToTest < timeToCompare) {
            return -1;
        }

        if (timeToTest > timeToCompare) {
            return 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Reminder other = (Reminder) obj;
        // Compares the raw dayOfWeek, not the normalized one used by compareTo.
        if (this.dayOfWeek == other.dayOfWeek && this.hour == other.hour && this.minute == other.minute)
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields equals compares, so equal reminders hash alike and work
        // as HashSet or HashMap keys.
        int result = 17;
        result = 31 * result + dayOfWeek;
        result = 31 * result + hour;
        result = 31 * result + minute;

        return result;
    }

    @Override
    public String toString() {
        return String.format("%d,%d,%d", dayOfWeek, hour, minute);
    }
}

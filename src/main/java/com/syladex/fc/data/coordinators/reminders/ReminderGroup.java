/*
 * Groups reminders that share one hour and minute, so that a time of day and its set of weekdays
 * can be handled as a unit. detectGroups builds these groups from a flat set of reminders into a
 * TreeSet ordered by time. add only accepts reminders at the group's time, and setTime rewrites
 * every member to keep that true. toString renders the time followed by weekday names looked up in
 * AppUtilsKt.getWeekdayNames.
 */
package com.syladex.fc.data.coordinators.reminders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.util2.AppUtilsKt;

public class ReminderGroup implements Comparable<ReminderGroup> {
    public int mHour = 0;
    public int mMinute = 0;

    /**
     * add keeps members at the group's time, but addReminderForDay does not check whether a day is
     * already present.
     */
    public List<Reminder> mReminders = new ArrayList<>();

    public ReminderGroup(int hour, int minute) {
        super();
        this.mHour = hour;
        this.mMinute = minute;
    }

    /**
     * Builds a 12:00 group with one reminder for each day number from 1 to 7.
     */
    public static ReminderGroup createDefaultGroup() {
        ReminderGroup group = new ReminderGroup(12, 0);
        group.add(new Reminder(1, 12, 0));
        group.add(new Reminder(2, 12, 0));
        group.add(new Reminder(3, 12, 0));
        group.add(new Reminder(4, 12, 0));
        group.add(new Reminder(5, 12, 0));
        group.add(new Reminder(6, 12, 0));
        group.add(new Reminder(7, 12, 0));
        return group;
    }

    public static Set<ReminderGroup> detectGroups(Set<Reminder> reminders) {
        TreeSet<ReminderGroup> groups = new TreeSet<>();
        if (!AppUtilsKt.isEmptyCollection(reminders)) {
            // The first existing group with the same time that lacks the reminder's day takes it;
            // otherwise a new group starts. For example, (1,8,0), (3,8,0) and (1,9,0) give 8:00
            // with days 1 and 3, and 9:00 with day 1. A repeated day at the same time opens a
            // second 8:00 group, which the TreeSet keeps because compareTo never returns 0.
            nextReminder:
            for (Reminder reminder : reminders) {
                for (ReminderGroup group : groups) {
                    if (group.isTheSameTime(reminder) && !group.containReminder(reminder)) {
                        group.add(reminder);
                        continue nextReminder;
                    }
                }

                ReminderGroup group = new ReminderGroup(reminder.hour, reminder.minute);
                group.add(reminder);
                groups.add(group);
            }

            return groups;
        } else {
            // An empty input gives an empty, newly created TreeSet.
            return groups;
        }
    }

    /**
     * A reminder at any other time is dropped without notice.
     */
    public void add(Reminder reminder) {
        boolean sameTime = this.isTheSameTime(reminder);
        if (sameTime) {
            this.mReminders.add(reminder);
        }
    }

    /**
     * Calling this twice for the same day adds two reminders for that day.
     */
    public void addReminderForDay(int dayOfWeek) {
        this.mReminders.add(new Reminder(dayOfWeek, this.mHour, this.mMinute));
    }

    public boolean containDay(int dayOfWeek) {
        boolean has = false;

        for (Reminder reminder : this.mReminders) {
            if (reminder.dayOfWeek == dayOfWeek) {
                has = true;
                break;
            }
        }

        return has;
    }

    /**
     * Returns true only when both the time and the weekday match.
     */
    public boolean containReminder(Reminder reminder) {
        if (this.isTheSameTime(reminder)) {
            return this.containDay(reminder.dayOfWeek);
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() == obj.getClass()) {
            ReminderGroup other = (ReminderGroup)obj;
            // The member lists are compared element by element in order, so the same days in a
            // different order do not count as equal.
            return this.mHour == other.mHour && this.mMinute == other.mMinute && (this.mReminders == null ? other.mReminders == null : this.mReminders.equals(other.mReminders));
        }

        return false;
    }

    public boolean isTheSameTime(Reminder reminder) {
        return reminder.minute == this.mMinute && reminder.hour == this.mHour;
    }

    /**
     * Only the first reminder for that day is removed. The loop breaks right after the removal, so
     * the for-each does not keep iterating over the changed list.
     */
    public void remove(int dayOfWeek) {
        if (this.containDay(dayOfWeek)) {
            int index = 0;

            for (Reminder reminder : this.mReminders) {
                int currentIndex = index++;
                if (reminder.dayOfWeek == dayOfWeek) {
                    this.mReminders.remove(currentIndex);
                    break;
                }
            }
        }

    }

    /**
     * Moving every member to the new time keeps isTheSameTime true for each of them.
     */
    public void setTime(int hour, int minute) {
        this.mHour = hour;
        this.mMinute = minute;

        for (Reminder reminder : this.mReminders) {
            reminder.hour = this.mHour;
            reminder.minute = this.mMinute;
        }

    }

    @Override
    public String toString() {
        boolean isFirst = true;
        StringBuilder builder = new StringBuilder();
        // A 7:05 group renders as "07:05  [ " followed by its weekday names, separated by commas,
        // and then " ]".
        builder.append(String.format("%02d:%02d  ", this.mHour, this.mMinute));
        LinkedHashMap shortWeeksName = AppUtilsKt.getWeekdayNames();
        builder.append("[ ");

        for (Reminder reminder : this.mReminders) {
            if (!isFirst) {
                builder.append(", ");
            }

            builder.append((String) shortWeeksName.get(reminder.dayOfWeek));
            isFirst = false;
        }

        builder.append(" ]");
        return builder.toString();
    }

    // Never returns 0 for equal times, so groups with the same time stay distinct in a TreeSet.
    @Override
    public int compareTo(ReminderGroup another) {
        // For example, 8:30 gives 510 and 9:00 gives 540, so the 8:30 group sorts first with a
        // result of -1.
        int thisTimeInMinute = this.mHour * 60 + this.mMinute;
        int otherTimeInMinute = another.mHour * 60 + another.mMinute;
        int result;
        if (thisTimeInMinute < otherTimeInMinute) {
            result = -1;
        } else if (thisTimeInMinute >= otherTimeInMinute) {
            // Equal times land here, so the result is 1 rather than 0.
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }
}

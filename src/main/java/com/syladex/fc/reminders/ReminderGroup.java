/*
 * Groups weekly reminders that share one time of day, keeping the shared hour and minute alongside
 * the list of per-day Reminder objects. detectGroups turns a flat set of reminders into a
 * time-ordered set of such groups. setTime moves the whole group, and addReminderForDay and remove
 * edit which days it covers.
 */
package com.syladex.fc.reminders;

import U2.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ReminderGroup implements Comparable<ReminderGroup> {
    public List<Reminder> mReminders;
    public int mHour;
    public int mMinute;

    public ReminderGroup(int hour, int minute) {
        mReminders = new ArrayList<Reminder>();
        this.mHour = hour;
        this.mMinute = minute;
    }

    /**
     * One reminder at 12:00 for each day value from 1 to 7.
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

    /**
     * For each reminder, joins the first existing group with the same time that lacks that day,
     * otherwise starts a new group. For example, day 1 at 9:00 and day 2 at 9:00 end up in one
     * group, while day 1 at 18:00 starts a second group. The result is a TreeSet, so groups are
     * kept in compareTo order.
     */
    public static Set<ReminderGroup> detectGroups(Set<Reminder> reminders) {
        Set<ReminderGroup> reminderGroups = new TreeSet<ReminderGroup>();
        if (Utils.INSTANCE.isEmpty(reminders)) {
            return reminderGroups;
        }

        for (Reminder reminder : reminders) {
            boolean hasGroup = false;
            for (ReminderGroup group : reminderGroups) {
                if (group.isTheSameTime(reminder) && !group.containReminder(reminder)) {
                    group.add(reminder);
                    hasGroup = true;
                    break;
                }
            }

            if (!hasGroup) {
                ReminderGroup group = new ReminderGroup(reminder.hour, reminder.minute);
                group.add(reminder);
                reminderGroups.add(group);
            }
        }
        return reminderGroups;
    }

    /**
     * Reminders at a different time are ignored without an error. A day already in the group is
     * not checked for, so callers must check containDay first to avoid duplicates.
     */
    public void add(Reminder reminder) {
        if (isTheSameTime(reminder)) {
            mReminders.add(reminder);
        }
    }

    /**
     * Creates the reminder from the group's own time, so it always matches isTheSameTime.
     */
    public void addReminderForDay(int dayOfWeek) {
        mReminders.add(new Reminder(dayOfWeek, mHour, mMinute));
    }

    public boolean containDay(int dayOfWeek) {
        boolean result = false;
        for (Reminder reminder : mReminders) {
            if (reminder.dayOfWeek == dayOfWeek) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean containReminder(Reminder reminder) {
        if (isTheSameTime(reminder)) {
            return containDay(reminder.dayOfWeek);
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReminderGroup other = (ReminderGroup) obj;
        if (mHour != other.mHour)
            return false;
        if (mMinute != other.mMinute)
            return false;
        // List.equals is order-sensitive, so two groups holding the same days added in a different
        // order are not equal.
        if (mReminders == null ? other.mReminders != null : !mReminders.equals(other.mReminders))
            return false;
        return true;
    }

    public boolean isTheSameTime(Reminder reminder) {
        return reminder.minute == mMinute && reminder.hour == mHour;
    }

    /**
     * Removes only the first reminder for that day, found by index so the list is not changed
     * while being iterated.
     */
    public void remove(int dayOfWeek) {
        if (containDay(dayOfWeek)) {
            for (int index = 0; index < mReminders.size(); ++index) {
                Reminder reminder = mReminders.get(index);
                if (reminder.dayOfWeek == dayOfWeek) {
                    mReminders.remove(index);
                    break;
                }
            }
        }
    }

    /**
     * Rewrites the time on every reminder in place. The Reminder objects are shared with whoever
     * holds them, so outside sets keyed by their hash see the changed fields.
     */
    public void setTime(int hour, int minute) {
        this.mHour = hour;
        this.mMinute = minute;

        for (Reminder reminder : mReminders) {
            reminder.hour = mHour;
            reminder.minute = minute;
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        // Produces text like "09:05  [ d1, d2 ]", zero-padding hour and minute and naming days
        // through Utils.getDayNames(true) in list order.
        result.append(String.format("%02d:%02d  ", mHour, mMinute));
        Map<Integer, String> dayNames = Utils.INSTANCE.getDayNames(true);
        boolean first = true;
        result.append("[ ");

        for (Reminder reminder : mReminders) {
            if (!first) {
                result.append(", ");
            }

            result.append(dayNames.get(reminder.dayOfWeek));
            first = false;
        }

        result.append(" ]");
        return result.toString();
    }

    @Override
    public int compareTo(ReminderGroup other) {
        // Orders groups by minutes since midnight, hour*60 + minute; 9:05 gives 545.
        int timeToTest = this.mHour * 60 + this.mMinute;
        int timeToCompare = other.mHour * 60 + other.mMinute;

        if (timeToTest < timeToCompare) {
            return -1;
        }

        if (timeToTest >= timeToCompare) {
            return 1;
        }

        return 0;
    }
}

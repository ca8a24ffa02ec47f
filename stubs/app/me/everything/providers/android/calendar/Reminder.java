package me.everything.providers.android.calendar;

/**
 * Replacement for me.everything providers-android: one row of CalendarContract.Reminders.
 */
public class Reminder {
    public long id;
    public long eventId;
    public int minutes;
    public int method;
}

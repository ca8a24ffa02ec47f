package me.everything.providers.android.calendar;

/**
 * Replacement for me.everything providers-android: one row of CalendarContract.Events.
 */
public class Event {
    public long id;
    public long calendarId;
    public String title;
    public String eventLocation;
    public long dTStart;
    public long dTend;
    public String rRule;
    public String accountType;
    public boolean deleted;
}

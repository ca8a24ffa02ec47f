package me.everything.providers.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

import me.everything.providers.core.Data;

/**
 * Replacement for me.everything providers-android: calendars, events and reminders read through
 * the ContentResolver. A query the provider refuses (no permission) returns null.
 */
public class CalendarProvider {
    private final Context context;

    public CalendarProvider(Context context) {
        this.context = context;
    }

    public Data<Calendar> getCalendars() {
        Cursor c = query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.Calendars.VISIBLE}, null, null);
        if (c == null) return null;
        List<Calendar> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                Calendar calendar = new Calendar();
                calendar.id = c.getLong(0);
                calendar.displayName = c.getString(1);
                calendar.accountName = c.getString(2);
                calendar.accountType = c.getString(3);
                calendar.visible = c.getInt(4) != 0;
                list.add(calendar);
            }
        } finally {
            c.close();
        }
        return new Data<>(list);
    }

    public Data<Event> getEvents(long calendarId) {
        Cursor c = query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID,
                CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE, CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.RRULE,
                CalendarContract.Events.ACCOUNT_TYPE, CalendarContract.Events.DELETED},
                CalendarContract.Events.CALENDAR_ID + "=?", new String[]{String.valueOf(calendarId)});
        List<Event> list = new ArrayList<>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Event event = new Event();
                    event.id = c.getLong(0);
                    event.calendarId = c.getLong(1);
                    event.title = c.getString(2);
                    event.eventLocation = c.getString(3);
                    event.dTStart = c.getLong(4);
                    event.dTend = c.getLong(5);
                    event.rRule = c.getString(6);
                    event.accountType = c.getString(7);
                    event.deleted = c.getInt(8) != 0;
                    list.add(event);
                }
            } finally {
                c.close();
            }
        }
        return new Data<>(list);
    }

    public Data<Reminder> getReminders(long eventId) {
        Cursor c = query(CalendarContract.Reminders.CONTENT_URI, new String[]{CalendarContract.Reminders._ID,
                CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD},
                CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)});
        List<Reminder> list = new ArrayList<>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Reminder reminder = new Reminder();
                    reminder.id = c.getLong(0);
                    reminder.eventId = c.getLong(1);
                    reminder.minutes = c.getInt(2);
                    reminder.method = c.getInt(3);
                    list.add(reminder);
                }
            } finally {
                c.close();
            }
        }
        return new Data<>(list);
    }

    /**
     * A SecurityException from the resolver becomes null, so getCalendars returns null while
     * getEvents and getReminders return an empty Data; the library's own provider does not catch
     * it.
     */
    private Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args) {
        try {
            return context.getContentResolver().query(uri, projection, selection, args, null);
        } catch (SecurityException e) {
            return null;
        }
    }
}

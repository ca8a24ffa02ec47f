package me.everything.providers.android.calendar;

/**
 * Replacement for me.everything providers-android: one row of CalendarContract.Calendars.
 */
public class Calendar {
    public long id;
    public String displayName;
    public String accountName;
    public String accountType;
    public boolean visible;

    @Override
    public String toString() {
        return "Calendar{id=" + id + ", displayName=" + displayName + ", account=" + accountName + ", visible=" + visible + "}";
    }
}

/*
 * Maps a fixed table of 23 cities to IANA time zone ids, where a city's id is its table index plus
 * one. getCityWithId turns an id into a City, and getHomeZoneId picks the id that best fits the
 * phone's current zone.
 */
package cn.selnorex.library.timezone;

import android.content.Context;

import java.util.TimeZone;

/**
 * 城市时区表（第二时区/家乡时区），id 从 1 开始
 */
public class TimeZoneOperator {
    private static final String[][] CITIES = {
            {"London", "United Kingdom", "Europe/London"},
            {"Paris", "France", "Europe/Paris"},
            {"Berlin", "Germany", "Europe/Berlin"},
            {"Madrid", "Spain", "Europe/Madrid"},
            {"Rome", "Italy", "Europe/Rome"},
            {"Athens", "Greece", "Europe/Athens"},
            {"Moscow", "Russia", "Europe/Moscow"},
            {"Dubai", "United Arab Emirates", "Asia/Dubai"},
            {"New Delhi", "India", "Asia/Kolkata"},
            {"Bangkok", "Thailand", "Asia/Bangkok"},
            {"Beijing", "China", "Asia/Shanghai"},
            {"Hong Kong", "China", "Asia/Hong_Kong"},
            {"Tokyo", "Japan", "Asia/Tokyo"},
            {"Sydney", "Australia", "Australia/Sydney"},
            {"Auckland", "New Zealand", "Pacific/Auckland"},
            {"Honolulu", "United States", "Pacific/Honolulu"},
            {"Los Angeles", "United States", "America/Los_Angeles"},
            {"Denver", "United States", "America/Denver"},
            {"Chicago", "United States", "America/Chicago"},
            {"New York", "United States", "America/New_York"},
            {"Sao Paulo", "Brazil", "America/Sao_Paulo"},
            {"Cairo", "Egypt", "Africa/Cairo"},
            {"Johannesburg", "South Africa", "Africa/Johannesburg"},
    };

    public TimeZoneOperator(Context context) {
    }

    /** 找不到时返回第一个城市 */
    public City getCityWithId(int id) {
        // Any id outside 1..23, such as 0 or 24, yields London's data, but the returned City still
        // carries the requested id.
        String[] c = CITIES[id >= 1 && id <= CITIES.length ? id - 1 : 0];
        return new City(id, c[0], c[1], c[2]);
    }

    /** 手机当前时区对应的城市 id（同名时区优先，其次同偏移） */
    public static int getHomeZoneId() {
        TimeZone local = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Falls back to id 1 when neither the zone id nor the current offset matches any city.
        int sameOffset = 1;
        // Walking backwards makes an offset match keep the lowest matching index, while an exact
        // id match returns at once and so always wins over offset matches.
        for (int i = CITIES.length - 1; i >= 0; i--) {
            if (CITIES[i][2].equals(local.getID())) return i + 1;
            // Offsets are compared at the current instant, so daylight saving counts:
            // Europe/Amsterdam matches Paris, Berlin, Madrid and Rome and resolves to Paris, id 2.
            if (TimeZone.getTimeZone(CITIES[i][2]).getOffset(now) == local.getOffset(now)) sameOffset = i + 1;
        }
        return sameOffset;
    }

    public static class City {
        public int id;
        public String city;
        public String country;
        public String timeZoneId;

        public City(int id, String city, String country, String timeZoneId) {
            this.id = id;
            this.city = city;
            this.country = country;
            this.timeZoneId = timeZoneId;
        }
    }
}

/*
 * Caches ISO country codes mapped to their display names in the default locale at fill time,
 * filled lazily in ISO list order.
 */
package cn.selnorex.library.country;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 国家名称（按当前语言，缓存；语言切换后 clearCountryMap）
 */
public class CountryOperator {
    private static final Map<String, String> countryMap = new LinkedHashMap<>();

    /** ISO 国家代码 → 当前语言的国家名 */
    public static synchronized Map<String, String> getCountryMap() {
        if (countryMap.isEmpty()) {
            for (String code : Locale.getISOCountries()) {
                countryMap.put(code, new Locale("", code).getDisplayCountry());
            }
        }
        // Callers get the cached map itself, so it is shared, and it is refilled only after
        // clearCountryMap empties it.
        return countryMap;
    }

    public static synchronized void clearCountryMap() {
        countryMap.clear();
    }
}

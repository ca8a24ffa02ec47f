/*
 * Parses a detail string of comma-separated key&value pairs into a TreeMap, then either averages
 * the values or merges two strings and writes the result back in ascending key order.
 */
package cn.selnorex.db.util;

import java.util.Map;
import java.util.TreeMap;

/** 心率明细串 "时段&值," 的处理 */
public class DBUtil {

    /** 明细中各时段心率的平均值，无数据为 0 */
    public static int countHeartRateAvg(String detail) {
        Map<Integer, Integer> map = parseDetail(detail);
        if (map.isEmpty()) return 0;
        int sum = 0;
        for (int v : map.values()) sum += v;
        // Integer division: values 70, 71 and 75 give 216 / 3 = 72.
        return sum / map.size();
    }

    /** 合并两段明细，同一时段取新值，按时段排序 */
    public static String mergeDetail(String oldDetail, String newDetail) {
        Map<Integer, Integer> map = parseDetail(oldDetail);
        // Newer pairs overwrite older ones with the same key, so "1&70," merged with "1&80,2&90,"
        // gives "1&80,2&90,".
        map.putAll(parseDetail(newDetail));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : map.entrySet()) sb.append(e.getKey()).append('&').append(e.getValue()).append(',');
        return sb.toString();
    }

    private static Map<Integer, Integer> parseDetail(String detail) {
        Map<Integer, Integer> map = new TreeMap<>();
        if (detail == null) return map;
        for (String item : detail.split(",")) {
            String[] kv = item.split("&");
            // Pieces without exactly one & are skipped, so an empty string gives an empty map; a
            // key or value that is not a number throws NumberFormatException.
            if (kv.length == 2) map.put(Integer.parseInt(kv[0].trim()), Integer.parseInt(kv[1].trim()));
        }
        return map;
    }
}

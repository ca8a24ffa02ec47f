/*
 * Reads and writes a key-length-value byte layout. entry encodes one item. The Builder collects
 * rules keyed by byte, and each typed rule wraps a raw DataParseCallback that turns the value
 * bytes into an Integer, String, Boolean, Date or Time. build copies the rule map, so rules added
 * to the builder later do not change parsers already built. parse walks the array from the offset
 * and hands each value to the rule for its key.
 */
package cn.selnorex.bluetooth.parse.base;

import cn.selnorex.bluetooth.mode.ReminderFinalBT;
import cn.selnorex.bluetooth.util.ParseUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 键值协议：从 offset 起依次为 key | len | value[len]
 */
public class PerfectProtocolParser {

    public interface OnDataCallBack<T> {
        void onDataParsed(T value);
    }

    public interface DataParseCallback {
        void onDataParsed(int key, byte[] value) throws Exception;
    }

    private final int offset;
    private final Map<Byte, DataParseCallback> rules;

    private PerfectProtocolParser(int offset, Map<Byte, DataParseCallback> rules) {
        this.offset = offset;
        this.rules = rules;
    }

    public void parse(byte[] data) throws Exception {
        int i = offset;
        // Each item needs at least its key and length bytes, so a single trailing byte is skipped.
        // A length that runs past the end is clipped: key 05 with length 04 and only two bytes
        // left gives a 2-byte value and ends the loop.
        while (i + 2 <= data.length) {
            byte key = data[i];
            int end = Math.min(data.length, i + 2 + (data[i + 1] & 0xFF));
            byte[] value = Arrays.copyOfRange(data, i + 2, end);
            i = end;
            // Keys without a rule are skipped, and a key that appears twice calls its rule both
            // times.
            DataParseCallback rule = rules.get(key);
            if (rule != null) rule.onDataParsed(key, value);
        }
    }

    /** 写入一项 key | len | value */
    public static byte[] entry(int key, byte... value) {
        // The length is one byte, so only values up to 255 bytes are described correctly.
        return ParseUtil.concat(new byte[]{(byte) key, (byte) value.length}, value);
    }

    public static class Builder {
        private int offset;
        private final Map<Byte, DataParseCallback> rules = new HashMap<>();

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder addRule(byte key, DataParseCallback callback) {
            // Adding the same key again replaces the earlier rule.
            rules.put(key, callback);
            return this;
        }

        public Builder addIntegerParseRule(byte key, OnDataCallBack<Integer> callBack) {
            // Reads the whole value as a little-endian number, so 10 27 gives 10000; an empty
            // value gives 0, and more than four bytes are cut to int.
            return addRule(key, (k, v) -> callBack.onDataParsed((int) ParseUtil.bytesToLong(v, 0, v.length - 1)));
        }

        public Builder addStringParseRule(byte key, OnDataCallBack<String> callBack) {
            return addRule(key, (k, v) -> callBack.onDataParsed(new String(v, StandardCharsets.UTF_8)));
        }

        public Builder addBooleanParseRule(byte key, OnDataCallBack<Boolean> callBack) {
            return addRule(key, (k, v) -> callBack.onDataParsed(v.length > 0 && v[0] != 0));
        }

        public Builder addDateParseRule(byte key, OnDataCallBack<ReminderFinalBT.Date> callBack) {
            return addRule(key, (k, v) -> {
                ReminderFinalBT.Date date = new ReminderFinalBT.Date();
                // Year is the first two bytes in little-endian order, followed by month and day; a
                // value shorter than four bytes throws out of parse.
                date.year = (int) ParseUtil.bytesToLong(v, 0, 1);
                date.month = v[2] & 0xFF;
                date.day = v[3] & 0xFF;
                callBack.onDataParsed(date);
            });
        }

        public Builder addTimeParseRule(byte key, OnDataCallBack<ReminderFinalBT.Time> callBack) {
            return addRule(key, (k, v) -> {
                ReminderFinalBT.Time time = new ReminderFinalBT.Time();
                time.hour = v[0] & 0xFF;
                time.min = v[1] & 0xFF;
                callBack.onDataParsed(time);
            });
        }

        public PerfectProtocolParser build() {
            return new PerfectProtocolParser(offset, new HashMap<>(rules));
        }
    }
}

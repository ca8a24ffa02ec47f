/*
 * Little-endian byte helpers for the protocol: reading and writing integers, joining arrays, and
 * UTF-8 encoding within a byte limit.
 */
package cn.selnorex.bluetooth.util;

import java.nio.charset.StandardCharsets;

/**
 * 字节工具，多字节整数都是小端（低字节在前）
 */
public class ParseUtil {

    /** data[from..to]（含两端）按小端读成整数 */
    public static long bytesToLong(byte[] data, int from, int to) {
        long value = 0;
        for (int i = to; i >= from; i--) {
            // Walks from the high byte down, so {0x10, 0x27} gives 0x2710; when to is below from
            // the result is 0.
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static byte[] longToBytes(long value, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // Keeps only the low len bytes, so 0x12345 with len 2 gives 45 23.
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    public static byte[] concat(byte[]... parts) {
        int len = 0;
        for (byte[] p : parts) len += p.length;
        byte[] out = new byte[len];
        int i = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, i, p.length);
            i += p.length;
        }
        return out;
    }

    /** UTF-8，最多 max 个字节（不截断半个字符） */
    public static byte[] utf8(String s, int max) {
        if (s == null) return new byte[0];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // Drops one char at a time, treating a surrogate pair as one unit, and re-encodes until
        // the bytes fit, so no character is split.
        while (b.length > max && s.length() > 0) {
            int end = s.length() - 1;
            if (end > 0 && Character.isSurrogatePair(s.charAt(end - 1), s.charAt(end))) end--;
            s = s.substring(0, end);
            b = s.getBytes(StandardCharsets.UTF_8);
        }
        return b;
    }
}

/*
 * Standalone helpers for firmware updates: CRC-16 over bytes, big-endian byte decoding, zip
 * extraction beside the archive, whole-file reading, and parsing of a device version string into
 * an OTAPathVersion.
 */
package cn.selnorex.ota.util;

import cn.selnorex.ota.mode.OTAPathVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 升级工具：CRC、字节转换、解压、设备版本解析
 */
public class OtaUtil {

    /** CRC-16/CCITT（0x1021，初值 0xFFFF），返回大端 2 字节 */
    public static byte[] crc16(byte[] data) {
        return crc16(data, false);
    }

    /** WBT21 用初值 0x0000 的 CRC-16/XMODEM */
    public static byte[] crc16(byte[] data, boolean isWBT21) {
        // For the string 123456789 the default gives 0x29B1 and the WBT21 variant gives 0x31C3;
        // null or empty data returns the initial value.
        int crc = isWBT21 ? 0x0000 : 0xFFFF;
        if (data != null) {
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    // Bits pushed above bit 15 are never fed back, because shifts only move left,
                    // and the mask after each byte drops them.
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }

    /** data[from..to]（含 to）按大端转 long */
    public static long bytesToLong(byte[] data, int from, int to) {
        long value = 0;
        // Reads an inclusive range as big-endian: bytes 0x01 0x02 over 0..1 give 258. More than 8
        // bytes keeps only the last 8, and from > to gives 0.
        for (int i = from; i <= to; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /** 解压到 zip 所在目录 */
    public static boolean unZip(String zipPath) {
        File zip = new File(zipPath);
        File dir = zip.getParentFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries that resolve outside the zip's directory, such as ../a.bin, are skipped.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                // Existing files are overwritten, and a failure part way through returns false and
                // leaves whatever was already written.
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    while ((len = in.read(buffer)) > 0) os.write(buffer, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] readFile(String path) throws java.io.IOException {
        File file = new File(path);
        // The array is sized from the length at open time. The loop reads until the array is full
        // or the stream ends, so a shorter stream leaves trailing zeros, and I/O errors reach the
        // caller.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0, len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) > 0) off += len;
        }
        return data;
    }

    /**
     * 设备版本字符串：字母+版本号，如 "N1.2R0.5H0.1"（T 触摸屏 R 图库 A Apollo B beta N Nordic H 心率 K Free scale）。
     * 只有数字时当作 Nordic 版本。
     */
    public static OTAPathVersion parseDeviceVersion(String deviceVersion) {
        OTAPathVersion version = new OTAPathVersion();
        // A null string yields an all-zero object whose version stays empty.
        if (deviceVersion == null) return version;
        version.version = deviceVersion;
        Matcher m = Pattern.compile("([A-Za-z])(\\d+(?:\\.\\d+)?)").matcher(deviceVersion);
        boolean found = false;
        // Each letter followed by a number is stored, case-insensitive, and a later repeat of a
        // letter overwrites the earlier one: T3.1A2 gives touch panel 3.1 and Apollo 2.
        while (m.find()) {
            found = true;
            float v = Float.parseFloat(m.group(2));
            switch (Character.toUpperCase(m.group(1).charAt(0))) {
                case 'T': version.touchPanelVersion = v; break;
                case 'R': version.pictureVersion = v; break;
                case 'A': version.apolloVersion = v; break;
                case 'B': version.betaVersion = v; break;
                case 'N': version.nordicVersion = v; break;
                case 'H': version.heartRateVersion = v; break;
                case 'K': version.freeScaleVersion = v; break;
                // Unknown letters are dropped but still count as found, so X1 leaves every version
                // at 0 and skips the fallback.
                default: break;
            }
        }
        if (!found) {
            Matcher number = Pattern.compile("\\d+(?:\\.\\d+)?").matcher(deviceVersion);
            // Only the first number is used: 1.05 gives Nordic 1.05.
            if (number.find()) version.nordicVersion = Float.parseFloat(number.group());
        }
        return version;
    }
}

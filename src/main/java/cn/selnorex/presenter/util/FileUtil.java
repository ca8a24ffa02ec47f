/*
 * Creates directories and copies a file byte for byte, reporting success as a boolean instead of
 * throwing.
 */
package cn.selnorex.presenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * An existing directory counts as success. The result is false for a null path or when mkdirs
     * fails, for example when a plain file already has that name.
     */
    public static boolean createDirectory(String path) {
        if (path == null) return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFile(String from, String to) {
        if (from == null || to == null || !new File(from).isFile()) return false;
        File target = new File(to);
        // Parent folders are made first and an existing target is overwritten. try-with-resources
        // closes both streams whether the copy succeeds or fails.
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "copyFile: " + e);
            return false;
        }
    }
}

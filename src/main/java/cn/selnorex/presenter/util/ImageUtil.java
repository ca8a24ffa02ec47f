/*
 * Loads, scales, merges and saves bitmaps, and flattens them to raw pixel bytes. The path and
 * resource overloads decode first and then use the scaling overload, so a failed decode comes back
 * as null, and getBytesByPhotoPath turns that into an empty array.
 */
package cn.selnorex.presenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * 图片工具（表盘图片等）。保存为无损 PNG 编码，读回的像素与保存时一致。
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /** 缩放到 width x height */
    public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        // Filtering smooths the scaled result; width and height must be positive, or
        // Bitmap.createScaledBitmap throws.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getBitmap(String path, int width, int height) {
        return getBitmap(BitmapFactory.decodeFile(path), width, height);
    }

    public static Bitmap getBitmap(Context context, int resId, int width, int height) {
        return getBitmap(BitmapFactory.decodeResource(context.getResources(), resId), width, height);
    }

    public static Bitmap loadImg(String path, int width, int height) {
        return getBitmap(path, width, height);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return false;
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality value 100. Parent folders are
            // created first, and any error returns false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil.e(TAG, "saveBitmap: " + e);
            return false;
        }
    }

    /** 把 top 按 bottom 的大小画在 bottom 上面，返回新图 */
    public static Bitmap mergeBitmap(Bitmap bottom, Bitmap top) {
        // With no bottom image, top is returned as it is, not copied.
        if (bottom == null) return top;
        // Drawing happens on a mutable ARGB_8888 copy, so bottom itself never changes; top is
        // stretched over its full size.
        Bitmap result = bottom.copy(Bitmap.Config.ARGB_8888, true);
        if (top != null) {
            new Canvas(result).drawBitmap(top, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        }
        return result;
    }

    /** 像素数据（ARGB_8888） */
    public static byte[] getBytesByBitmap(Bitmap bitmap) {
        if (bitmap == null) return new byte[0];
        // Other configs are converted first so that each pixel takes four bytes; for example, a
        // 240 x 240 image gives 230400 bytes.
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getByteCount());
        argb.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static byte[] getBytesByPhotoPath(String path, int width, int height) {
        return getBytesByBitmap(getBitmap(path, width, height));
    }
}

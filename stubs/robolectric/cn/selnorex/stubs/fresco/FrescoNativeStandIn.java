/*
 * Stand-in for the phone's native libraries of the image library (Fresco's libimagepipeline and
 * libnative-imagetranscoder), which exist only for Android's processors: Robolectric shadows of their native
 * methods, so that the app's SimpleDraweeViews load and show pictures (the avatar, watch faces) under Robolectric.
 * Memory chunks are Java arrays (a pointer is the chunk's number in its upper 32 bits, the offset below); JPEG
 * transcoding decodes, scales by numerator/8, rotates and compresses with Android's Bitmap.
 * Registered in robolectric.properties (shadows, instrumentedPackages).
 */
package cn.selnorex.stubs.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class FrescoNativeStandIn {

    @Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
    public static class MemoryChunk {
        private static final Map<Long, byte[]> chunks = new ConcurrentHashMap<>();
        private static final AtomicLong last = new AtomicLong();

        @Implementation
        protected static void __staticInitializer__() {}

        @Implementation
        protected static long nativeAllocate(int size) {
            long number = last.incrementAndGet();
            chunks.put(number, new byte[size]);
            return number << 32;
        }

        @Implementation
        protected static void nativeFree(long pointer) {
            chunks.remove(pointer >>> 32);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long pointer, byte[] to, int offset, int count) {
            System.arraycopy(chunk(pointer), (int) pointer, to, offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long pointer, byte[] from, int offset, int count) {
            System.arraycopy(from, offset, chunk(pointer), (int) pointer, count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            System.arraycopy(chunk(from), (int) from, chunk(to), (int) to, count);
        }

        @Implementation
        protected static byte nativeReadByte(long pointer) {
            return chunk(pointer)[(int) pointer];
        }

        private static byte[] chunk(long pointer) {
            return chunks.get(pointer >>> 32);
        }
    }

    @Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoderSoLoader")
    public static class TranscoderLoader {
        @Implementation
        protected static void ensure() {}
    }

    @Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoder")
    public static class JpegTranscoder {
        @Implementation
        protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotation, int scaleNumerator, int quality)
                throws IOException {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture == null) throw new IOException("not a picture");
            Matrix matrix = new Matrix();
            matrix.postScale(scaleNumerator / 8f, scaleNumerator / 8f);
            matrix.postRotate(rotation);
            Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true)
                    .compress(Bitmap.CompressFormat.JPEG, quality, out);
        }

        @Implementation
        protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out, int orientation,
                int scaleNumerator, int quality) throws IOException {
            nativeTranscodeJpeg(in, out, 0, scaleNumerator, quality);
        }
    }
}

package cn.selnorex.stubs.dfu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the watch's firmware-update target (no radio here): the target named by a device
 * address or DFU name takes each firmware image packet by packet and checks the received length.
 * A whole image that is a package with a version.txt (such as "N1.6") hands that version on to
 * {@link #installed}, where the watch's stand-in takes it as its new firmware.
 */
public class DfuTarget {
    public static final int PACKET_SIZE = 244;
    /** The watch that flashes a received package's version */
    public static volatile Consumer<String> installed;
    private final String deviceAddress;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private long expectedSize;

    public DfuTarget(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void startImage(long size) {
        image.reset();
        expectedSize = size;
    }

    public void sendPacket(byte[] data, int offset, int length) {
        image.write(data, offset, length);
    }

    /** true when the whole image arrived */
    public boolean validate() {
        if (expectedSize <= 0 || image.size() != expectedSize) return false;
        String version = packageVersion(image.toByteArray());
        Consumer<String> watch = installed;
        if (version != null && watch != null) watch.accept(version);
        return true;
    }

    private static String packageVersion(byte[] zip) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!"version.txt".equals(entry.getName())) continue;
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
                return text.toString(StandardCharsets.UTF_8.name()).trim();
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}

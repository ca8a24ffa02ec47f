package cn.selnorex.stubs.dfu;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the watch's firmware-update target (no radio here): the target named by a device
 * address or DFU name takes each firmware image packet by packet and checks the received length.
 */
public class DfuTarget {
    public static final int PACKET_SIZE = 244;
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
        return expectedSize > 0 && image.size() == expectedSize;
    }
}

/*
 * Builds and checks the byte frames exchanged with the watch: a header byte, command, action, key,
 * length, the data, then one checksum byte. The constructor masks the three codes to one byte each
 * and turns a null data array into an empty one. toFrame passes these values to frame. payload
 * undoes frame: it checks the header, the length and the checksum, and only then copies the data
 * out.
 */
package cn.selnorex.bluetooth.parse.base;

/**
 * 发给手表的一帧: AB | cmd | action | key | len | data[len] | sum
 * sum = 前面所有字节之和的低 8 位。回复用同样的格式和相同的 cmd/action/key。
 */
public class LeafCommandSendData {
    public static final int HEADER = 0xAB;
    public static final int READ = 0x70;
    public static final int WRITE = 0x71;
    public static final int DELETE = 0x72;
    public static final int EVENT = 0x73;
    public static final int MAX_DATA = 240;

    public final int commandCode;
    public final int action;
    public final int dataOperationCode;
    public final byte[] data;

    public LeafCommandSendData(int commandCode, int action, int dataOperationCode, byte... data) {
        this.commandCode = commandCode & 0xFF;
        this.action = action & 0xFF;
        this.dataOperationCode = dataOperationCode & 0xFF;
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] toFrame() {
        return frame(commandCode, action, dataOperationCode, data);
    }

    public static byte[] frame(int cmd, int action, int key, byte[] data) {
        // Data past MAX_DATA is dropped without notice, so a 300-byte array is sent as its first
        // 240 bytes with length byte 240.
        int len = Math.min(data.length, MAX_DATA);
        byte[] f = new byte[6 + len];
        f[0] = (byte) HEADER;
        f[1] = (byte) cmd;
        f[2] = (byte) action;
        f[3] = (byte) key;
        f[4] = (byte) len;
        System.arraycopy(data, 0, f, 5, len);
        // The checksum covers every byte from the header to the last data byte; for example AB 04
        // 70 01 00 sums to 0x120, so the checksum is 0x20.
        f[5 + len] = checksum(f, 5 + len);
        return f;
    }

    public static byte checksum(byte[] f, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) sum += f[i] & 0xFF;
        return (byte) sum;
    }

    /** 校验一帧，正确时返回数据部分，否则 null */
    public static byte[] payload(byte[] f) {
        // Rejects null, frames shorter than the six fixed bytes, and a wrong first byte; bytes
        // after the checksum are ignored.
        if (f == null || f.length < 6 || (f[0] & 0xFF) != HEADER) return null;
        int len = f[4] & 0xFF;
        if (f.length < 6 + len || f[5 + len] != checksum(f, 5 + len)) return null;
        byte[] d = new byte[len];
        System.arraycopy(f, 5, d, 0, len);
        return d;
    }
}

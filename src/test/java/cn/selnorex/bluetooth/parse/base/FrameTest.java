package cn.selnorex.bluetooth.parse.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import cn.selnorex.bluetooth.parse.BluetoothCommand;
import org.junit.Test;

/** The watch frame: what the app writes is read back whole, and a damaged or cut frame is refused. */
public class FrameTest {

    @Test
    public void frameCarriesItsDataAndRefusesDamage() {
        byte[] frame = BluetoothCommand.bind(1, 20, 0x01020304).sendData.toFrame();
        assertArrayEquals(new byte[] {1, 20, 4, 3, 2, 1}, LeafCommandSendData.payload(frame));

        byte[] damaged = frame.clone();
        damaged[6]++;
        assertNull(LeafCommandSendData.payload(damaged));
        byte[] cut = new byte[frame.length - 1];
        System.arraycopy(frame, 0, cut, 0, cut.length);
        assertNull(LeafCommandSendData.payload(cut));
    }
}

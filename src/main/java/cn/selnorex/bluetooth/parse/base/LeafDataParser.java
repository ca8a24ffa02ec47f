/*
 * Contract for reading a reply's data bytes and returning one of the step codes below, which
 * decides what happens next.
 */
package cn.selnorex.bluetooth.parse.base;

import cn.selnorex.bluetooth.BluetoothVar;

/**
 * 解析一帧回复的数据部分，返回下一步
 */
public interface LeafDataParser {
    int DONE = 0;     // 全部收到
    int FAIL = 1;     // 手表回复失败
    int CONTINUE = 3; // 继续接收
    int RESEND = 5;   // 数据丢失，重新获取

    int parseData(byte[] data, BluetoothVar bluetoothVar) throws Exception;
}

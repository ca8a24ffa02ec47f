/*
 * Pairs one outgoing frame with the parser for its reply. isReply compares cmd, action and key
 * with the masked codes of the request, so callers must pass values from 0 to 255.
 */
package cn.selnorex.bluetooth.parse.base;

/**
 * 一条命令：要发的帧和回复的解析器。结果通过 listener 通知（主线程）
 */
public class LeafData {

    public interface OnResultListener {
        void onResult(String mac, boolean success);
    }

    public final LeafCommandSendData sendData;
    public final LeafDataParser parser;
    public int category = 1;
    public OnResultListener listener;

    public LeafData(LeafCommandSendData sendData, LeafDataParser parser) {
        this.sendData = sendData;
        this.parser = parser;
    }

    public boolean isReply(int cmd, int action, int key) {
        return cmd == sendData.commandCode && action == sendData.action && key == sendData.dataOperationCode;
    }
}

/*
 * Maps a layout to reminder command bytes: the command is always 0x04 and the key is 0x10 plus the
 * type, so PERFECT gives 0x15.
 */
package cn.selnorex.bluetooth.util;

/**
 * 提醒命令: cmd 0x04；key 0x01 条数/删除，0x10 + 协议类型 为该布局的记录
 */
public class ReminderProtocolUtil {
    public static final int CMD_REMINDER = 0x04;
    public static final int KEY_COUNT = 0x01;

    public static int getCommandCode(int protocolType) {
        return CMD_REMINDER;
    }

    public static int getDataOperationCode(int protocolType) {
        return 0x10 + protocolType;
    }
}

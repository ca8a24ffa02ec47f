/*
 * Requests reminder records from a connected device and decodes each reply into a ReminderFinalBT,
 * collecting them in the shared BluetoothVar. The constructor derives the outgoing command's codes
 * from one reminder protocol type and hands the same type to the parser, so request and decoding
 * use the same layout. For each received record, parseData picks a byte layout by protocol type
 * and appends the result to bluetoothVar.reminderFinalBTDataList. It then compares the list with
 * bluetoothVar.remindCount, which must already be set, and returns a code telling the caller
 * whether collection is finished, must restart, or continues.
 */
package cn.selnorex.bluetooth.parse;

import cn.selnorex.bluetooth.BluetoothManager;
import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.mode.ReminderFinalBT;
import cn.selnorex.bluetooth.parse.base.LeafCommandSendData;
import cn.selnorex.bluetooth.parse.base.LeafData;
import cn.selnorex.bluetooth.parse.base.LeafDataParser;
import cn.selnorex.bluetooth.parse.base.PerfectProtocolParser;
import cn.selnorex.presenter.util.LogUtil;
import cn.selnorex.bluetooth.util.ParseUtil;
import cn.selnorex.bluetooth.util.ReminderProtocolType;
import cn.selnorex.bluetooth.util.ReminderProtocolUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Remind data
 */

public class ReminderGetData extends LeafData {

    public final static String TAG = BluetoothManager.class.getSimpleName();


    /**
     * @param command reminder protocol type, also used to pick the command and data operation codes
     */
    public ReminderGetData(int command) {
        // Command code and data operation code are both looked up from the same protocol type; the
        // middle byte is fixed at 112 for every type.
        super(new LeafCommandSendData(ReminderProtocolUtil.getCommandCode(command), (byte) 112, ReminderProtocolUtil.getDataOperationCode(command)), new ReminderGetParser(command));
    }

    /**
     * Keeps only the protocol type chosen at construction; all accumulation between records lives
     * in BluetoothVar.
     */
    private static class ReminderGetParser implements LeafDataParser {

        private int protocolType;

        public ReminderGetParser(int protocolType) {
            this.protocolType = protocolType;
        }

        @Override
        public int parseData(byte[] data, BluetoothVar bluetoothVar) throws Exception {
            // Returned unchanged when the record neither completes the set nor reveals a gap; only
            // 0 and 5 below are chosen by a specific condition.
            int nextCommand = 3;
            ReminderFinalBT reminderFinalBT = parseReminderBT(data);
            // A record with index 1 always starts a fresh list, dropping anything collected
            // before, so a restarted transfer does not mix with old records; a missing or empty
            // list is also replaced.
            if (bluetoothVar.reminderFinalBTDataList == null || bluetoothVar.reminderFinalBTDataList.size() == 0 || reminderFinalBT.index == 1) {
                bluetoothVar.reminderFinalBTDataList = new LinkedList<>();
            }
            bluetoothVar.reminderFinalBTDataList.add(reminderFinalBT);

            int remindCount = bluetoothVar.remindCount;
            // Worked case: with remindCount 3, records 1, 2, 3 give sizes 1, 2, 3 and the third
            // returns 0. Because the list holds at least one record after the add, a remindCount
            // of 0 or less never matches here.
            if (bluetoothVar.reminderFinalBTDataList.size() == remindCount) {//size = remindCount：获取完毕
                nextCommand = 0;
                LogUtil.i(TAG, "获取完所有提醒数据!!!");
            } else if (reminderFinalBT.index == remindCount) {//index==remindCount: data lost, need to fetch data again
                bluetoothVar.reminderFinalBTDataList.clear();
                nextCommand = 5;//需要重新去获取数据
                LogUtil.i(TAG, "有提醒数据丢失，需要重新获取!!!");
            }
            return nextCommand;
        }

        private ReminderFinalBT parseReminderBT(byte[] data) throws Exception {
            // Checks run in this order and the first match wins; a type that none of them accept
            // falls back to the normal layout.
            if (ReminderProtocolType.isPerfect(protocolType)) {
                return parseReminderBTPerfect(data);
            } else if (ReminderProtocolType.isExDate(protocolType)) {
                return parseReminderExDate(data);
            } else if (ReminderProtocolType.isExShock(protocolType)) {
                return parseReminderExShock(data);
            } else if (ReminderProtocolType.isExDateShock(protocolType)) {
                return parseReminderExDateShock(data);
            } else if (ReminderProtocolType.isExDateShockRepeate(protocolType)) {
                return parseReminderExDateShockRepeat(data);
            }
            return parseReminderBTNormal(data);
        }

        /**
         * Layout is index, type, hour, minute, cycle, enable, then optional UTF-8 content from
         * byte 6 to the end; an array shorter than 6 bytes throws ArrayIndexOutOfBoundsException.
         */
        private ReminderFinalBT parseReminderBTNormal(byte[] data) throws Exception {
            ReminderFinalBT reminderFinalBT = new ReminderFinalBT();
            reminderFinalBT.index = data[0] & 0xFF;
            reminderFinalBT.type = data[1] & 0xFF;

            ReminderFinalBT.Time time = new ReminderFinalBT.Time();
            time.hour = data[2] & 0xFF;
            time.min = data[3] & 0xFF;
            reminderFinalBT.timeList = new ArrayList<>();
            reminderFinalBT.timeList.add(time);

            // Cycle is stored without masking, so a byte 0xFF becomes -1, while the masked fields
            // read the same byte as 255.
            reminderFinalBT.cycle = data[4];
            // Any nonzero byte counts as enabled.
            reminderFinalBT.enable = (data[5] & 0xFF) == 0 ? false : true;

            // Content is left untouched when no bytes follow the fixed header.
            if (data.length > 6) { //长度是否大于6个才去获取内容
                reminderFinalBT.content = new String(data, 6, data.length - 6, StandardCharsets.UTF_8);
            }
            return reminderFinalBT;
        }

        /**
         * Same as the normal layout with a four-byte date block inserted after type, shifting
         * hour, minute, cycle and enable to bytes 6 to 9.
         */
        private ReminderFinalBT parseReminderExDate(byte[] data) throws Exception {
            ReminderFinalBT reminderFinalBT = new ReminderFinalBT();
            reminderFinalBT.index = data[0] & 0xFF;
            reminderFinalBT.type = data[1] & 0xFF;

            ReminderFinalBT.Date date = new ReminderFinalBT.Date();
            // Year is two bytes, low byte first: bytes 0x01, 0x02 give 1 + 2 * 256 = 513.
            date.year = (data[2] & 0xFF) + (data[3] & 0xFF) * 256;
            date.month = data[4] & 0xFF;
            date.day = data[5] & 0xFF;
            reminderFinalBT.date = date;

            ReminderFinalBT.Time time = new ReminderFinalBT.Time();
            time.hour = data[6] & 0xFF;
            time.min = data[7] & 0xFF;
            reminderFinalBT.timeList = new ArrayList<>();
            reminderFinalBT.timeList.add(time);

            reminderFinalBT.cycle = data[8];

            reminderFinalBT.enable = (data[9] & 0xFF) == 0 ? false : true;

            if (data.length > 10) { //长度是否大于10个才去获取内容
                reminderFinalBT.content = new String(data, 10, data.length - 10, StandardCharsets.UTF_8);
            }

            return reminderFinalBT;
        }

        /**
         * Normal layout plus a shock ring type byte at position 6, so content starts at byte 7.
         */
        private ReminderFinalBT parseReminderExShock(byte[] data) throws Exception {
            ReminderFinalBT reminderFinalBT = new ReminderFinalBT();
            reminderFinalBT.index = data[0] & 0xFF;
            reminderFinalBT.type = data[1] & 0xFF;

            ReminderFinalBT.Time time = new ReminderFinalBT.Time();
            time.hour = data[2] & 0xFF;
            time.min = data[3] & 0xFF;
            reminderFinalBT.timeList = new ArrayList<>();
            reminderFinalBT.timeList.add(time);
            reminderFinalBT.cycle = data[4];
            reminderFinalBT.enable = (data[5] & 0xFF) == 0 ? false : true;

            reminderFinalBT.shockRingType = data[6] & 0xFF;

            if (data.length > 7) { //长度是否大于7个才去获取内容
                reminderFinalBT.content = new String(data, 7, data.length - 7, StandardCharsets.UTF_8);
            }
            return reminderFinalBT;
        }

        /**
         * Date layout plus the shock ring type at byte 10, with content from byte 11.
         */
        private ReminderFinalBT parseReminderExDateShock(byte[] data) throws Exception {
            ReminderFinalBT reminderFinalBT = new ReminderFinalBT();
            reminderFinalBT.index = data[0] & 0xFF;
            reminderFinalBT.type = data[1] & 0xFF;

            ReminderFinalBT.Date date = new ReminderFinalBT.Date();
            date.year = (data[2] & 0xFF) + (data[3] & 0xFF) * 256;
            date.month = data[4] & 0xFF;
            date.day = data[5] & 0xFF;
            reminderFinalBT.date = date;

            ReminderFinalBT.Time time = new ReminderFinalBT.Time();
            time.hour = data[6] & 0xFF;
            time.min = data[7] & 0xFF;
            reminderFinalBT.timeList = new ArrayList<>();
            reminderFinalBT.timeList.add(time);

            reminderFinalBT.cycle = data[8];

            reminderFinalBT.enable = (data[9] & 0xFF) == 0 ? false : true;
            reminderFinalBT.shockRingType = data[10] & 0xFF;

            if (data.length > 11) { //长度是否大于11个才去获取内容
                reminderFinalBT.content = new String(data, 11, data.length - 11, StandardCharsets.UTF_8);
            }
            return reminderFinalBT;
        }

        /**
         * Byte 1 is not read here; type comes from byte 2, so every later field sits one byte
         * further on than in the date-shock layout.
         */
        private ReminderFinalBT parseReminderExDateShockRepeat(byte[] data) throws Exception {
            ReminderFinalBT reminderFinalBT = new ReminderFinalBT();
            reminderFinalBT.index = data[0] & 0xFF;
            reminderFinalBT.type = data[2] & 0xFF;

            ReminderFinalBT.Date date = new ReminderFinalBT.Date();
            date.year = (data[3] & 0xFF) + (data[4] & 0xFF) * 256;
            date.month = data[5] & 0xFF;
            date.day = data[6] & 0xFF;
            reminderFinalBT.date = date;

            ReminderFinalBT.Time time = new ReminderFinalBT.Time();
            time.hour = data[7] & 0xFF;
            time.min = data[8] & 0xFF;
            reminderFinalBT.timeList = new ArrayList<>();
            reminderFinalBT.timeList.add(time);

            reminderFinalBT.cycle = data[9];

            reminderFinalBT.enable = (data[10] & 0xFF) == 0 ? false : true;
            reminderFinalBT.shockRingType = data[11] & 0xFF;

            ReminderFinalBT.Repeat repeat = new ReminderFinalBT.Repeat();
            repeat.type = data[12] & 0xFF;
            // Repeat value comes from bytes 13 and 14 through ParseUtil.bytesToLong and is
            // narrowed to int; repeat type is the single byte before it.
            repeat.value = (int) ParseUtil.bytesToLong(data, 13, 14);
            reminderFinalBT.repeat = repeat;

            // Content starts after the two-byte repeat value.
            if (data.length > 15) { //长度是否大于15个才去获取内容
                int offset = 15;
                reminderFinalBT.content = new String(data, offset, data.length - offset, StandardCharsets.UTF_8);
            }

            return reminderFinalBT;
        }

        /**
         * Only index and id are read from fixed positions, without masking, so bytes 0x80 and
         * above become negative. The bytes from offset 2 on are handed to PerfectProtocolParser,
         * which invokes the callback registered for each key it meets.
         */
        private ReminderFinalBT parseReminderBTPerfect(byte[] data) throws Exception {
            final ReminderFinalBT reminderFinalBT = new ReminderFinalBT();
            reminderFinalBT.index = data[0];
            reminderFinalBT.id = data[1];
            PerfectProtocolParser.Builder builder = new PerfectProtocolParser.Builder();
            // Keys 0 to 8 below each map to one field; a field whose callback is never invoked is
            // not written by this method.
            builder.setOffset(2);
            builder.addIntegerParseRule((byte) 0, new PerfectProtocolParser.OnDataCallBack<Integer>() {
                @Override
                public void onDataParsed(Integer value) {
                    reminderFinalBT.type = value;
                }
            });
            builder.addStringParseRule((byte) 1, new PerfectProtocolParser.OnDataCallBack<String>() {
                @Override
                public void onDataParsed(String value) {
                    reminderFinalBT.content = value;
                }
            });
            builder.addIntegerParseRule((byte) 2, new PerfectProtocolParser.OnDataCallBack<Integer>() {
                @Override
                public void onDataParsed(Integer value) {
                    reminderFinalBT.cycle = value;
                }
            });
            builder.addDateParseRule((byte) 3, new PerfectProtocolParser.OnDataCallBack<ReminderFinalBT.Date>() {
                @Override
                public void onDataParsed(ReminderFinalBT.Date value) {
                    reminderFinalBT.date = value;
                }
            });
            builder.addTimeParseRule((byte) 4, new PerfectProtocolParser.OnDataCallBack<ReminderFinalBT.Time>() {
                @Override
                public void onDataParsed(ReminderFinalBT.Time value) {
                    // Each time value replaces the whole list, so if key 4 is delivered more than
                    // once only the last time survives.
                    reminderFinalBT.timeList = new ArrayList<>();
                    reminderFinalBT.timeList.add(value);
                }
            });
            builder.addRule((byte) 5, new PerfectProtocolParser.DataParseCallback() {
                @Override
                public void onDataParsed(int key, byte[] value) throws Exception {
                    // Takes the first two bytes of the raw value as repeat type and value, so a
                    // value shorter than two bytes throws.
                    reminderFinalBT.repeat = new ReminderFinalBT.Repeat(value[0], value[1]);
                }
            });
            builder.addBooleanParseRule((byte) 6, new PerfectProtocolParser.OnDataCallBack<Boolean>() {
                @Override
                public void onDataParsed(Boolean value) {
                    reminderFinalBT.enable = value;
                }
            });
            builder.addIntegerParseRule((byte) 7, new PerfectProtocolParser.OnDataCallBack<Integer>() {
                @Override
                public void onDataParsed(Integer value) {
                    reminderFinalBT.shockRingType = value;
                }
            });
            builder.addIntegerParseRule((byte) 8, new PerfectProtocolParser.OnDataCallBack<Integer>() {
                @Override
                public void onDataParsed(Integer value) {
                    reminderFinalBT.snoozeTime = value;
                }
            });
            PerfectProtocolParser perfectProtocolParser = builder.build();
            // The callbacks write into reminderFinalBT during this call, before the object is
            // returned below.
            perfectProtocolParser.parse(data);
            return reminderFinalBT;
        }
    }

}

/*
 * Saves the mood readings cached for a watch into the local database and tracks the newest one in
 * PSP.
 */
package cn.selnorex.presenter.logic;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.mode.MoodBT;
import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.presenter.implement.PSP;

import java.util.ArrayList;

/**
 * 手表同步数据的保存
 */
public class SyncBluetoothDataNew {

    /** 把手表上读到的疲劳度数据存入 MoodDB（同一时间戳只存一条），最新一条的时间和疲劳度存入 PSP，在 io 线程调用 */
    public static int saveMoodData(String mac) {
        BluetoothVar var = MBluetooth.getBluetoothVarByMAC(mac);
        // If there is no cached device state or no list, the result is 0 saved rows.
        if (var == null || var.moodBTDataList == null) return 0;
        int count = 0;
        // The loop runs over a copy, so changes made to the shared list during the loop do not
        // affect it.
        for (MoodBT mood : new ArrayList<>(var.moodBTDataList)) {
            MoodDB db = new MoodDB();
            db.setTimeStamp(mood.timeStamp);
            db.setFatigue(mood.fatigue);
            // count rises for each record that saveOrUpdate reports true for, whether it inserted
            // or updated the row.
            if (db.saveOrUpdate("timeStamp=?", String.valueOf(mood.timeStamp))) count++;
            // the latest measurement, which the heart-rate-variability screen reads back
            if (mood.timeStamp > PSP.INSTANCE.getLastHrvTime()) {
                // The comparison is strictly greater, so an equal timestamp keeps the stored
                // fatigue. List order does not matter, because only a later time replaces the
                // stored one.
                PSP.INSTANCE.setLastHrvTime(mood.timeStamp);
                PSP.INSTANCE.setLastFatigue(mood.fatigue);
            }
        }
        return count;
    }
}

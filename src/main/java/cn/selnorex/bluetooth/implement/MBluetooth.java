/*
 * Synchronized lazy registry holding one BluetoothVar per MAC; entries are never removed, and a
 * null MAC is stored under the same key as an empty MAC.
 */
package cn.selnorex.bluetooth.implement;

import cn.selnorex.bluetooth.BluetoothVar;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙模块：每块手表的状态
 */
public class MBluetooth {
    private static final Map<String, BluetoothVar> vars = new HashMap<>();

    public static synchronized BluetoothVar getBluetoothVarByMAC(String mac) {
        String key = mac == null ? "" : mac;
        BluetoothVar var = vars.get(key);
        if (var == null) {
            var = new BluetoothVar(key);
            vars.put(key, var);
        }
        return var;
    }
}

/*
 * Sends the current account's profile to a connected Bluetooth device. startSync first checks the
 * connection and whether a sync is already running. It then reads height and weight strings from
 * the database and converts imperial values to centimetres and kilograms. Finally it picks a
 * PBluetooth call by device mode. The static CURRENT_STATE is set to syncing after dispatch and
 * set to finished by the shared callback, which blocks overlapping syncs.
 */
package cn.selnorex.common.view.ui.threeplus.ui.datahelp;

import android.util.Log;

import cn.selnorex.db.implement.MDB;
import cn.selnorex.db.mode.HeightWeightDB;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.presenter.util.LogUtil;

public enum SyncUserInfoToDevice
{
    INSTANCE;
    private static String TAG = SyncUserInfoToDevice.class.getSimpleName();
    public static final int STATE_SYNCING_NOW = 1;
    public static final int STATE_SYNC_FINISH = 2;
    /**
     * Stays -1 until the first sync is dispatched; since it matches neither constant, startSync
     * may proceed.
     */
    public static int CURRENT_STATE = -1;

    public static int getSyncState()
    {
        return CURRENT_STATE;
    }

    public static void setSyncState(int state)
    {
        CURRENT_STATE = state;
    }

    public static void startSync(int age, int sex,int selDateYear, int selDateMonth, int selDateDay, int goal, String deviceMode, String currentAccount, String mac)
    {

        if (!PBluetooth.INSTANCE.isConnect())
        {
            LogUtil.e(TAG, "蓝牙未连接，不能同步个人数据");
            return;
        }
        // Only an unanswered dispatch blocks; STATE_SYNC_FINISH or -1 lets a new sync start.
        if (CURRENT_STATE == STATE_SYNCING_NOW)
        {
            LogUtil.e(TAG, "正在同步心率数据");
            return;
        }
        LogUtil.e(TAG, "age = " + age + ",sex = " + sex+",year = "+selDateYear+",month = "+selDateMonth+",day = "+selDateDay);
        LogUtil.e(TAG, "stepGoal = " + goal + ",deviceType = " + deviceMode + ",macs = " + mac);
        // Fallbacks kept when the stored value lacks a recognised unit or fails to parse.
        int height = 173;
        int weight = 65;
        int gar = 4;
        int stepLen = 0;

//用户信息
        HeightWeightDB user = MDB.INSTANCE.getHeightWeightDB(currentAccount);
        try
        {
            String currentHeight = user.getHeightValue();
            if (currentHeight.contains("cm"))
            {
                // The float is truncated, so "175.5 cm" becomes 175.
                height = (int) Float.parseFloat(currentHeight.split("cm")[0].trim());
                LogUtil.e(TAG, "当前身高 = " + height);
            } else if (currentHeight.contains("ft"))
            {
                // Imperial heights look like "5'9''ft": "5'9''" splits on the apostrophe into "5"
                // and "9", giving 69 inches, and 69 / 0.3937 truncates to 175.
                String currentTemp = currentHeight.split("ft")[0].trim();
                String[] array = currentTemp.split("'");
                int feet = Integer.parseInt(array[0]);
                int Inches = Integer.parseInt(array[1].split("''")[0]);
                float TotalInches = Inches + 12 * feet;
                height = (int) (TotalInches / 0.3937);
                LogUtil.e(TAG, "28T当前cms：= " + height);
                LogUtil.e(TAG, "当前身高 = " + height);
            }
        } catch (Exception e)
        {
            // A missing profile or malformed string lands here and resets height to its fallback.
            e.printStackTrace();
            height = 173;
            LogUtil.e(TAG, "28T距离问题异常值cms：= " + height);
        }

        try
        {
            String currentWeight = user.getWeightValue();
            if (currentWeight.contains("kg"))
            {
                weight = (int) Float.parseFloat(currentWeight.split("kg")[0]);
            } else
            {
                // Any value without "kg" is read as pounds, so "150 lbs" gives 150 / 2.2065 =
                // 67.98, truncated to 67.
                weight = (int) Float.parseFloat(currentWeight.split("lbs")[0].trim());
                weight = (int) (weight / 2.2065);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            weight = 65;
        }

        // Unsupported modes return before CURRENT_STATE changes, so no sync is marked in progress.
        switch (deviceMode)
        {
            case "HR":
            case "VIBE":
            case "Xlyne_L42A":
                PBluetooth.INSTANCE.setUserInfo(pvBluetoothCallback, sex, age, height, weight, stepLen, new String[]{mac});
                break;
            case "LITE":
                Log.e("个人信息", "身高 = " + height + ",体重 = " + weight);
                PBluetooth.INSTANCE.updateL28TUserInfo(pvBluetoothCallback, sex, selDateYear, selDateMonth, selDateDay, height, weight, stepLen, goal, gar, mac);
                break;
            default:
                LogUtil.e(TAG, "deviceType not supported: " + deviceMode);
                return;
        }
        CURRENT_STATE = STATE_SYNCING_NOW;
    }

    /**
     * Shared by both dispatch paths; success and failure both mark the sync finished, so a later
     * startSync is not blocked.
     */
    private static PVBluetoothCallback pvBluetoothCallback = new PVBluetoothCallback()
    {
        @Override
        public void onSuccess(Object[] result, int what, int arg1, String arg2, BluetoothCommandType bluetoothCommandType)
        {
            LogUtil.e(TAG, "onSuccess");
            CURRENT_STATE = STATE_SYNC_FINISH;
        }

        @Override
        public void onFail(String message, BluetoothCommandType commandType)
        {
            LogUtil.e(TAG, "onFail");
            CURRENT_STATE = STATE_SYNC_FINISH;
        }
    };
}

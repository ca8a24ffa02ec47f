/*
 * Converts health records from a BLE device or from server responses into database rows, and
 * stores them through a PVDBCall. The device paths (sport, sleep, heart rate) run on an RxJava io
 * thread. Unless PSP reports getIs42P, they shift each timestamp from GMT+8 to the default time
 * zone, save the rows, and then, on the main thread, call DoSomeThing and post an EventBus
 * message. The server paths run synchronously on the caller's thread. They convert GMT+8 time
 * strings with TimeConverter and pack sleep and heart-rate details into delimited strings before
 * saving. The single enum constant holds two comparators that every call shares.
 */
package cn.selnorex.presenter.logic.tzhelp;

import android.util.Log;

import cn.selnorex.bluetooth.mode.HeartRateBT;
import cn.selnorex.bluetooth.mode.SleepBT;
import cn.selnorex.bluetooth.mode.SportBT;
import cn.selnorex.db.mode.HeartRateDB;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.db.util.DBUtil;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.interfaces.PVDBCall;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.presenter.util.ModeConvertUtil;
import cn.selnorex.presenter.util.TimeUtil;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.server.mode.sport.GetHeartRateDataNet;
import cn.selnorex.server.mode.sport.GetSleepDataNet;
import cn.selnorex.server.mode.sport.GetSportDataNet;
import cn.selnorex.server.mode.sport.HeartRateSER;
import cn.selnorex.server.mode.sport.SleepDetailSER;
import cn.selnorex.server.mode.sport.SleepSER;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * 时区项目中，保存设备传递过来的数据的辅助类
 */
public enum TZDataHelper {
    /**
     * The enum's only constant gives a process-wide singleton, so the comparator fields below are
     * shared by all callers.
     */
    INSTANCE;
    /**
     * 日志标记
     */
    private static String TAG = TZDataHelper.class.getSimpleName();

    /**
     * <p>
     * 添加ble蓝牙传送过来的运动数据，数据的时间都是GMT+8
     *
     * @param sportBTs    ble蓝牙传送过来的运动数据
     * @param doSomeThing 处理完成后的回调
     * @param pvdbCall    数据库相关操作
     */
    public void saveSportData(final LinkedList<SportBT> sportBTs,
                              final DoSomeThing doSomeThing, final PVDBCall pvdbCall) {
        Log.e(TAG, "----保存设备传递过来的运动数据----");
        // The map step runs on the io thread and the subscriber runs on the main thread. If the
        // map step throws, only the error handler logs it, and neither the callback nor the
        // EventBus post happens.
        Observable.just(new Object()).map(o -> {
            // Timestamps are rewritten in place on the caller's SportBT objects, so the caller's
            // list reflects the shifted times once the map step has run.
            if (sportBTs != null && sportBTs.size() > 0) {

                Log.e(TAG, "将运动数据的时间改为真实的时间");
                for (int i = 0; i < sportBTs.size(); i++) {
                    if (!PSP.INSTANCE.getIs42P()) {
                        sportBTs.get(i).timeStamp = convertFromGmt8(sportBTs.get(i).timeStamp);
                    }
                }
            }
            // Unlike the sleep and heart paths, the conversion and addSportCacheList here run
            // whether or not the list is null or empty.
            List sportCacheDBList = ModeConvertUtil.sportBTToSportCacheDBListTZ(sportBTs);


            pvdbCall.addSportCacheList(sportCacheDBList);
            Log.e(TAG, "保存运动数据完毕");
            return new Object();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {//运行在主线程
            // The EventBus message is posted only when a callback was supplied, so a null
            // doSomeThing also suppresses the upload notification.
            if (doSomeThing != null) {
                doSomeThing.onSaveFinish();
                Log.e(TAG, "执行保存运动数据的回调");
                EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_SPORT "));
            }
        }, throwable -> Log.e(TAG, "保存运动数据失败", throwable));
    }

    /**
     * 保存蓝牙传送过来的睡眠数据
     *
     * @param sleepBTs    ble蓝牙传送过来的睡眠数据
     * @param doSomeThing 保存处理完成后
     * @param pvdbCall    数据库相关操作
     */
    public void saveSleepData(final LinkedList<SleepBT> sleepBTs,
                              final DoSomeThing doSomeThing, final PVDBCall pvdbCall) {
        Log.e(TAG, "----保存设备传递过来的睡眠数据----");

        Observable.just(new Object()).map(o -> {
            // On a null or empty list nothing is saved, but the subscriber still runs, so the
            // callback and EventBus post still happen.
            if (sleepBTs != null && sleepBTs.size() > 0) {

                Log.e(TAG, "将睡眠数据的时间改为真实的时间");
                // The shift is applied per record, because convertFromGmt8 depends on the default
                // zone's offset at each record's own instant.
                for (SleepBT sleepBT : sleepBTs) {

                    if (!PSP.INSTANCE.getIs42P()) {
                        sleepBT.timeStamp = convertFromGmt8(sleepBT.timeStamp);
                    }
                }
                pvdbCall.addSleepList(ModeConvertUtil.sleepBTToSleepDBListNew(sleepBTs));
                Log.e(TAG, "保存睡眠数据完毕");
            }
            return new Object();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            if (doSomeThing != null) {
                doSomeThing.onSaveFinish();
                Log.e(TAG, "执行保存睡眠数据的回调");
                EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_SLEEP "));

            }
        }, throwable -> Log.e(TAG, "保存睡眠数据失败", throwable));
    }

    /**
     * 保存蓝牙传送过来的心率数据，数据的时间都是GMT+8
     *
     * @param heartRateBTs
     * @param doSomeThing  保存处理完成后
     * @param pvdbCall     数据库相关操作
     */
    public void saveHeartData(final LinkedList<HeartRateBT> heartRateBTs,
                              final DoSomeThing doSomeThing, final PVDBCall pvdbCall) {
        Log.d(TAG, "----保存真实的心率数据----");
        Observable.just(new Object()).map(o -> {
            // Timestamps are in seconds, which is why they are multiplied by 1000L before
            // formatting for the log.
            if (heartRateBTs != null && heartRateBTs.size() > 0) {

                Log.e(TAG, "将心率数据的时间改为真实的时间");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                int index = 0;
                for (HeartRateBT heartRateBT : heartRateBTs) {

                    index++;
                    // Each record is logged before and after the shift with a 1-based index, so
                    // the two log lines for a record can be paired.
                    HeartRateDataLog.INSTANCE.writeHeartRate("index = " + index, "转化前 = " + heartRateBT.timeStamp,
                            "明文时间 = " + sdf.format(new Date(heartRateBT.timeStamp * 1000L)));
                    if (!PSP.INSTANCE.getIs42P()) {
                        heartRateBT.timeStamp = convertFromGmt8(heartRateBT.timeStamp);

                    }
                    HeartRateDataLog.INSTANCE.writeHeartRate("index = " + index, "转化后 = " + heartRateBT.timeStamp,
                            "明文时间 = " + sdf.format(new Date(heartRateBT.timeStamp * 1000L)));
                }
                Log.e("--心率数据--", "");

                pvdbCall.addHeartRateSubmitList(ModeConvertUtil.heartRateBTListToMapNew(heartRateBTs));
                Log.e(TAG, "保存心率数据成功");
            }
            return new Object();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            if (doSomeThing != null) {
                doSomeThing.onSaveFinish();
                Log.e(TAG, "执行保存心率数据的回调");
                EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_HEART_RATE "));

            }
        }, throwable -> Log.e(TAG, "保存心率数据失败", throwable));
    }

    /**
     * 保存从服务器上下载的真实的运动数据
     *
     * @param response
     * @param pvdbCall 数据库的操作
     */
    public void saveSportDataFromServer(BaseResponse response, PVDBCall pvdbCall) throws ParseException {
        Log.d(TAG, "----保存网络上下载下来的真实的运动数据----");
        // Any other response type is silently ignored. A ParseException from conversion propagates
        // to the caller with nothing saved.
        if (response instanceof GetSportDataNet) {
            GetSportDataNet net = (GetSportDataNet) response;
            Log.e(TAG, "保存网络上下载的运动数据");
            //解析SER数据
            Object[] result = ModeConvertUtil.sportSERToSportCacheDBListNew(net.details);
            List sportCacheDBs = (List) result[0];
            List realTimeSportDBS = (List) result[1];
            //保存运动数据
            if (sportCacheDBs != null && sportCacheDBs.size() > 0) {
                pvdbCall.addSportCacheList(sportCacheDBs);
                Log.e(TAG, "保存下载的运动数据");
            }
            //保存计时运动数据
            if (realTimeSportDBS != null && realTimeSportDBS.size() > 0) {
                pvdbCall.addRealTimeSportList(realTimeSportDBS);
                Log.e(TAG, "保存下载的计时运动数据");
            }
        }
    }

    /**
     * 保存从服务器上下载的真实的睡眠数据
     *
     * @param response
     * @param pvdbCall 数据库的操作
     */
    public void saveSleepDataFromServer(BaseResponse response, PVDBCall pvdbCall) throws ParseException {
        Log.d(TAG, "----保存从网络上下载的真实的睡眠数据----");
        if (response instanceof GetSleepDataNet) {
            GetSleepDataNet net = (GetSleepDataNet) response;
            //解析SER数据
            List<SleepDB> sleepDBs = convertQuerySleepData2SleepDB(net.sleeps);

            //保存网络上的真实的睡眠的数据
            if (sleepDBs != null && sleepDBs.size() > 0) {
                pvdbCall.addSleepList(sleepDBs);
                Log.e(TAG, "保存网络上的真实的睡眠数据了");
            }
        }
    }

    /**
     * 睡眠
     *
     * @param mSleepSERs
     * @return
     * @throws ParseException
     */
    private List<SleepDB> convertQuerySleepData2SleepDB(List<SleepSER> mSleepSERs) throws ParseException {
        // Stays null for null or empty input, and callers must check for that.
        List<SleepDB> mSleepDBs = null;
        if (mSleepSERs != null && mSleepSERs.size() != 0) {
            mSleepDBs = new ArrayList<>(mSleepSERs.size());
            SleepDB sleepDB;

            for (SleepSER sleepSER : mSleepSERs) {
                sleepDB = new SleepDB();
                sleepDB.setTotal(sleepSER.totalDuration);
                sleepDB.setDeep(sleepSER.deepDuration);
                sleepDB.setLight(sleepSER.lightDuration);
                sleepDB.setAwake(sleepSER.awakeDuration);
                sleepDB.setSleep(sleepSER.sleepDuration);
                sleepDB.setAwakeTime(sleepSER.awakeCount);
                // The detail string is built from the unconverted detail list, and
                // convertQuerySleepDataItem2String converts each start time itself.
                sleepDB.setDetail(convertQuerySleepDataItem2String(sleepSER.details));
                // Both times are overwritten in place on the server object with their default-zone
                // equivalents.
                sleepSER.startTime = TimeConverter.convertFromGmt8(sleepSER.startTime, TimeZone.getDefault());
                sleepSER.endTime = TimeConverter.convertFromGmt8(sleepSER.endTime, TimeZone.getDefault());

                //set the sleepDate to the waked up date, if user enter bed at night 12:00 and wake up at 5:00AM, the sleepDate is the 5:00AM date
                sleepDB.setDate(sleepSER.endTime.split(" ")[0]);
                sleepDB.setFlag(1);

                mSleepDBs.add(sleepDB);
            }
        }

        return mSleepDBs;
    }

    /**
     * 睡眠详情转换器
     *
     * @param details
     * @return
     */
    private String convertQuerySleepDataItem2String(List<SleepDetailSER> details) throws ParseException {
        String string = "";
        if (details != null && details.size() > 0) {
            // Sorts the caller's list in place by start time, so the segments are concatenated in
            // chronological order.
            Collections.sort(details, mComparatorSleep);

            for (SleepDetailSER detail : details) {
                // Each segment is appended as "<converted start>&<type>,", for example
                // "…&DEEP,…&LIGHT,", which leaves a trailing comma after the last entry.
                string = string + TimeConverter.convertFromGmt8(detail.startTime, TimeZone.getDefault()) + "&"
                        + sleepTypeIntToString(detail.status) + ",";
            }
        }
        return string;
    }

    /**
     * Orders sleep details by comparing their startTime values with compareTo.
     */
    private Comparator mComparatorSleep = new Comparator<SleepDetailSER>() {
        @Override
        public int compare(SleepDetailSER o1, SleepDetailSER o2) {
            return o1.startTime.compareTo(o2.startTime);
        }
    };

    /**
     * 保存从服务器中下载的心率数据
     *
     * @param response 心率数据服务器端下载数据回应
     * @param pvdbCall
     */
    public void saveHeartRateDataFromServer(BaseResponse response, PVDBCall pvdbCall) throws ParseException {
        Log.d(TAG, "----从服务器上下载心率数据----");
        if (response instanceof GetHeartRateDataNet) {
            GetHeartRateDataNet net = (GetHeartRateDataNet) response;
            //解析心率数据转换到HeartRateDB,方便数据库处理
            List<HeartRateDB> heartRateDBs = convertQueryHeartRateData2HeartRateDB(net.details);
            // 保存下载的心率数据
            if (heartRateDBs != null && heartRateDBs.size() > 0) {
                pvdbCall.updateHeartRateDetailList(heartRateDBs);
                Log.e(TAG, "保存下载的心率数据");
            }
        }
    }

    /**
     * 将从服务器上查询到的心率数据转化到数据库表中
     * 按日期分组，以5分钟为一个时段，依次拼接每条数据所在时段序号和平均心率，之间用逗号隔开
     * 具体格式为：例如 "120&80,121&110,122&100,"
     *
     * @param sers 从服务器上查询到的心率数据
     * @return
     */

    private List<HeartRateDB> convertQueryHeartRateData2HeartRateDB(List<HeartRateSER> sers) throws ParseException {

        List<HeartRateDB> resultData = null;

        if (sers != null && sers.size() > 0) {
            // Sorts by startTime, but grouping below uses the converted endTime, so the entries
            // within a day follow start order.
            Collections.sort(sers, mComparator);

            // Maps each date to its accumulated detail string. Because it is a HashMap, the order
            // of days in the result is unspecified.
            Map<String, String> map = new HashMap<>();
            String key;
            for (HeartRateSER ser : sers) {
                String ymdUpTimeH_m = TimeConverter.convertFromGmt8(ser.endTime, TimeZone.getDefault());
                key = ymdUpTimeH_m.split(" ")[0];
                // For example, two records on one day ending at 08:37 with average 80 and at 08:42
                // with average 90 give slots 517/5=103 and 522/5=104, producing "103&80,104&90,".
                String value = timeToMin(ymdUpTimeH_m.split(" ")[1]) + "&" + ser.heartAvg + ",";

                if (map.containsKey(key)) {
                    value = map.get(key) + value;
                }
                map.put(key, value);
            }
            if (map.size() > 0) {
                resultData = new LinkedList<>();
                HeartRateDB heartRateDB;
                for (Map.Entry<String, String> item : map.entrySet()) {
                    heartRateDB = new HeartRateDB();
                    heartRateDB.setDate(item.getKey());
                    heartRateDB.setDetail(item.getValue());
                    // The day's average is derived from the accumulated detail string by
                    // DBUtil.countHeartRateAvg.
                    heartRateDB.setAvg(DBUtil.countHeartRateAvg(item.getValue()));
                    resultData.add(heartRateDB);
                }
            }
        }

        return resultData;
    }

    /**
     * Turns "HH:mm…" into a 5-minute slot index using only the hour and minute fields. For
     * example, "23:59" gives 1439/5 = 287, so slots range from 0 to 287.
     */
    private int timeToMin(String time) {
        String[] split = time.split(":");
        return (Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1])) / 5;
    }

    /**
     * Orders heart-rate records by comparing their startTime values with compareTo.
     */
    private Comparator mComparator = new Comparator<HeartRateSER>() {
        @Override
        public int compare(HeartRateSER o1, HeartRateSER o2) {
            return o1.startTime.compareTo(o2.startTime);
        }
    };

    /**
     * 获取某一天的睡眠数据
     *
     * @return 指定日期的睡眠数据
     */
    public List<SleepDB> getDaySleepData(final Calendar calendar, final PVDBCall pvdbCall) {
        // Returns null if the query throws, after printing the stack trace, so callers must handle
        // null.
        List<SleepDB> val = null;
        try {
            // The calendar's instant in milliseconds is formatted by TimeUtil with format code 2
            // to produce the date key for the query.
            val = pvdbCall.getSleepList(TimeUtil.timeStampToString(calendar.getTimeInMillis(), 2));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    /**
     * Takes a timestamp in seconds, renders it as wall-clock text in the source zone, and reparses
     * that text as if it were in the target zone. For example, with a GMT target, 0 formats in
     * GMT+8 as "1970-01-01 08:00:00" and parses back as 28800. Sub-second precision is lost, and a
     * parse failure returns 0.
     */
    private long convert(long timeStamp, TimeZone source, TimeZone target) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(source);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp * 1000);
        String str = formatter.format(cal.getTime());
        long ts = 0;
        formatter.setTimeZone(target);
        try {
            ts = (formatter.parse(str).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * The device and server data use GMT+8 wall-clock time, so the stamp is shifted to represent
     * the same clock reading in the phone's default zone.
     */
    public long convertFromGmt8(long timeStamp) {
        return convert(timeStamp, TimeZone.getTimeZone("GMT+8"), TimeZone.getDefault());
    }

    /**
     * 睡眠类型转换
     *
     * @param sleepType 睡眠类型
     * @return 睡眠类型描述
     */
    private static String sleepTypeIntToString(int sleepType) {
        // Status 16 marks the start of a sleep, 0 is deep, 1 is light, and 2 to 4 are awake. Any
        // other value, including negatives, maps to "END".
        switch (sleepType) {
            case 16:
                return "BEGIN";

            case 0:
                return "DEEP";

            case 1:
                return "LIGHT";

            case 2:
            case 3:
            case 4:
                return "AWAKE";

            default:
                return "END";
        }
    }
}

/*
 * Downloads sport, heart-rate and sleep history from the server for each type, newest data first
 * and one calendar month at a time, and saves the covered time range per type in preferences. init
 * must run first: it registers on EventBus and creates the main-looper handler. A
 * MSG_DOWNLOAD_DATA event then posts three check runnables, each of which starts one type once the
 * network is up. Each type first requests from its cached range, or the start of this month, up to
 * the end of today; each success saves the range and requests the month before, until that month
 * precedes the registration month. Arrays indexed 0 sport, 1 heart rate, 2 sleep hold the state
 * the callbacks share, and when all three walks end the permit message is posted and onDestroy
 * unregisters.
 */
package cn.selnorex.presenter.logic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.selnorex.presenter.PresenterAppContext;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.interfaces.PVServerCall;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.presenter.util.CommonUtil;
import cn.selnorex.presenter.util.LogUtil;
import cn.selnorex.presenter.util.TimeUtil;
import cn.selnorex.server.mode.base.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single instance shared by all callers; init resets only the counters and flags, while the
 * per-type time arrays and maxDownloadTimes carry over between downloads.
 */
public enum NetDownloadCache {
    INSTANCE;
    private static final String TAG = NetDownloadCache.class.getSimpleName();
    private static final int TIME_MAX_INDEX = 0;
    private static final int TIME_MIN_INDEX = 1;
    private static final int TYPE_DOWNLOAD_HEART_RATE = 1;
    private static final int TYPE_DOWNLOAD_SLEEP = 2;
    private static final int TIME_ONE_MINUTE = 2 * 60 * 1000;
    /**
     * Bounds in milliseconds of the most recent request per type, written by returnMaxSportTimeStr
     * and returnMinSportTimeStr and read on success to save to preferences and to step back one
     * month.
     */
    private long[] maxTime = new long[3];
    private long[] minTime = new long[3];
    /**
     * registerMonth is zero-based like Calendar.MONTH; these defaults apply only when no
     * registration date is stored.
     */
    private int registerMonth = 0;
    private int registerYear = 2017;
    /**
     * Holds the cached max when it lies in an earlier month than now; while positive, success
     * handling goes through updateSnapTime to fill the months between now and that date, and -1
     * marks the gap as filled.
     */
    private long[] snapOriginalMaxTime = new long[3]; //保存最大时间
    private PVSPCall pvSpCall = PSP.INSTANCE;
    private PVServerCall pvServerCall = PServer.INSTANCE;
    /**
     * Failure count per type; together with reDownLoad it lets a runnable start a retry after
     * isStartDownload has been cleared.
     */
    private int[] isFalse;
    /**
     * Number of types started since the last download message, capped at 3; the third start clears
     * isStartDownload.
     */
    private int downloadType;
    /**
     * Number of types whose backward walk has reached the registration month; at 3 the whole
     * download is finished.
     */
    private int endNum;
    private String deviceType;

    private static final int TYPE_DOWNLOAD_SPORT = 0;

    /**
     * True when the cached max falls in the current month, so the first request starts on the day
     * of that max rather than on the first of the month.
     */
    private boolean[] isCurrentMonth = new boolean[3]; //源自数据库最大时间的那个月
    private boolean isStartDownload = false;
    private boolean[] isUpdateData = new boolean[3]; //是否更新数据标记
    private Handler handler;
    private int[] reDownLoad;

    /**
     * Maps each type whose pending request ends in the current month to that end time; once it
     * empties after a success, the current-month update message is posted.
     */
    private Map<Integer, String> maxDownloadTimes = new HashMap<>();

    /**
     * Runs on the main thread. A null handler means init has not run or onDestroy has already run,
     * so the message is ignored. Removing before posting keeps a runnable from being queued twice,
     * for example while an offline recheck is still pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallBackHandle(UIModuleCallBackInfo uiModuleCallBackInfo) {
        if (null != uiModuleCallBackInfo) {
            String msgType = uiModuleCallBackInfo.msgType;
            if (!TextUtils.isEmpty(msgType)) {
                switch (msgType) {
                    case "MSG_DOWNLOAD_DATA":
                        LogUtil.i(TAG, "收到下载消息,开始下载操作");
                        if (handler != null) {
                            isStartDownload = true;
                            downloadType = 0;
                            removeRunnable();
                            postRunnable();
                        }
                        break;
                }
            }
        }
    }

    private void removeRunnable() {
        handler.removeCallbacks(checkSportDownloadRunnable);
        handler.removeCallbacks(checkHeartRateDownloadRunnable);
        handler.removeCallbacks(checkSleepDownloadRunnable);
    }

    private void postRunnable() {
        handler.post(checkSportDownloadRunnable);
        handler.post(checkHeartRateDownloadRunnable);
        handler.post(checkSleepDownloadRunnable);
    }

    /**
     * Must run before any download message, since the runnables and the failure path use handler,
     * isFalse and reDownLoad.
     */
    public void init() {
        setEventBus(true);
        isFalse = new int[]{0, 0, 0};
        reDownLoad = new int[]{0, 0, 0};
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        deviceType = pvSpCall.getDeviceType();
        String registerDate = PSP.INSTANCE.getRegisterDate();
        LogUtil.i(TAG, "账户注册时间 = " + registerDate);
        if (!TextUtils.isEmpty(registerDate)) {
            // The date is split on "-", so "2019-03-15" gives registerYear 2019 and registerMonth
            // 2, the zero-based March used by Calendar.
            registerYear = Integer.valueOf(registerDate.split("-")[0]);
            registerMonth = Integer.valueOf(registerDate.split("-")[1]) - 1;
        }
        LogUtil.i(TAG, "账户注册 年 " + registerYear);
        LogUtil.i(TAG, "账户注册 月 " + registerMonth);
        isUpdateData = new boolean[]{false, false, false};
        isStartDownload = false;
        downloadType = 0;
        endNum = 0;
        LogUtil.i(TAG, "NetDownloadCache init()");
    }

    private void setEventBus(boolean type) {
        CommonUtil.setEventBus(type, NetDownloadCache.this);
    }

    /**
     * The three runnables are posted back to back, so each one reads isStartDownload before the
     * third start clears it; any later run needs the retry condition instead.
     */
    private void startDownloadAllData(int type) {
        if (downloadType < 3) {
            downloadType++;
            if (downloadType == 3) {
                isStartDownload = false;
            }
        }
        long[] spTime = returnSpTime4Type(type);
        startDownloadSportData(spTime[TIME_MAX_INDEX], spTime[TIME_MIN_INDEX], type);
    }


    /**
     * 根据类型返回各自缓存的最大最小时间
     */
    private long[] returnSpTime4Type(int type) {
        // Entries stay 0 when a cached date is unset, not numeric, or the type is unknown.
        long[] spTime = new long[2];
        switch (type) {
            case TYPE_DOWNLOAD_SPORT:
                spTime[TIME_MAX_INDEX] = string2Long(pvSpCall.getSportCacheMaxDate());
                spTime[TIME_MIN_INDEX] = string2Long(pvSpCall.getSportCacheMinDate());
                break;
            case TYPE_DOWNLOAD_HEART_RATE:
                spTime[TIME_MAX_INDEX] = string2Long(pvSpCall.getHeartRateCacheMaxDate());
                spTime[TIME_MIN_INDEX] = string2Long(pvSpCall.getHeartRateCacheMinDate());
                break;
            case TYPE_DOWNLOAD_SLEEP:
                spTime[TIME_MAX_INDEX] = string2Long(pvSpCall.getSleepCacheMaxDate());
                spTime[TIME_MIN_INDEX] = string2Long(pvSpCall.getSleepCacheMinDate());
                break;
            default:
                break;
        }
        return spTime;
    }


    private void startDownloadSportData(long maxTime, long minTime, int type) {
        isCurrentMonth[type] = false;
        // A usable cached range needs both bounds positive and max above min; otherwise the first
        // request covers this month from day 1.
        if (maxTime > 0 && minTime > 0 && maxTime > minTime) { //获取数据可大于两条的情况下
            Calendar maxCalender = Calendar.getInstance();
            // The current year and month must be read before setTimeInMillis replaces "now" with
            // the cached max.
            int currentMonth = maxCalender.get(Calendar.MONTH);
            int currentYear = maxCalender.get(Calendar.YEAR);
            maxCalender.setTimeInMillis(maxTime);
            if (currentYear == maxCalender.get(Calendar.YEAR) && currentMonth == maxCalender.get(Calendar.MONTH)) {
                isCurrentMonth[type] = true;
            } else {
                // Cached max in an earlier month: this month is downloaded first and the gap back
                // to this stored max is filled later.
                snapOriginalMaxTime[type] = maxTime;
            }
        }
        // Today at 23:59:59 becomes the upper bound of the first request.
        Calendar calendarMax = Calendar.getInstance();
        calendarMax.set(Calendar.HOUR_OF_DAY, 23);
        calendarMax.set(Calendar.MINUTE, 59);
        calendarMax.set(Calendar.SECOND, 59);
        // Example: a cached max on the 10th of this month gives a request from 00:00:00 on the
        // 10th to 23:59:59 today; a cached max last month gives isStart true and a request from
        // the 1st of this month.
        startRequestServer4SportData(calendarMax, false, !isCurrentMonth[type], type, isCurrentMonth[type] ? maxTime : (long) -1);
    }

    /**
     * Returns 0 for null, empty or non-numeric input, so a missing cache entry reads as "no
     * range".
     */
    public long string2Long(String str) {
        long time = 0;
        try {
            if (!TextUtils.isEmpty(str)) {
                time = Long.valueOf(str);
            }
        } catch (Exception e) {

        }
        return time;
    }


    /**
     * 开始分段请求服务器数据
     *
     * @param isEnd     是否调整为月的最后一天23:59:59
     * @param isStart   是否调整为月的第一天
     * @param type      类型
     * @param timeMonth 当月最小时间
     */
    private void startRequestServer4SportData(Calendar calendar, boolean isEnd, boolean isStart, int type, long timeMonth) {
        // Without a token, the request is dropped and endNum is not counted, so the permit message
        // is not posted for this type. Only a signed-in account's missing token counts as expired.
        if (TextUtils.isEmpty(pvSpCall.getToken())) {
            LogUtil.i(TAG, "Token = null");
            if (pvSpCall.getAccountID() != null) EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_TOKEN_EXPIRED"));
            return;
        }
        // The max string is built first because the same calendar is then moved, either to
        // timeMonth or to the month start, for the min.
        String maxTimeStr = returnMaxSportTimeStr(calendar, isEnd, type);
        if (timeMonth > 0) {
            calendar.setTimeInMillis(timeMonth);
        }
        String minTimeStr = returnMinSportTimeStr(calendar, isStart, type);
        LogUtil.i(TAG, "234---startRequestServer4SportData--minTimeStr: " + minTimeStr + ",maxTimeStr: " + maxTimeStr + ",type: " + type + ",timeMonthMin: " + timeMonth);
        // An empty min string means the requested month lies before the registration month, which
        // ends the walk for this type.
        if (!TextUtils.isEmpty(maxTimeStr) && !TextUtils.isEmpty(minTimeStr)) {
            SimpleDateFormat df =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault());    //设置日期格式
            try {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTime(df.parse(maxTimeStr));
                // Only requests whose upper bound is in the current month are tracked; a parse
                // failure just skips the tracking.
                if (TimeUtil.isCurrentMonth(tempCalendar)) {//是当月的话，添加到队列里面
                    maxDownloadTimes.put(type, maxTimeStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            maxTimeStr = BuDing.INSTANCE.toGmt8DateString(maxTimeStr);
            minTimeStr = BuDing.INSTANCE.toGmt8DateString(minTimeStr);
            switch (type) {
                case TYPE_DOWNLOAD_SPORT:
                    LogUtil.i(TAG, "下载数据->运动 【" + minTimeStr + "|---|" + maxTimeStr + "】");
                    // Each server call reports back through pvServerCallback, whose success path
                    // issues the next, older request.
                    pvServerCall.getSportData(minTimeStr, maxTimeStr, pvServerCallback);
                    break;
                case TYPE_DOWNLOAD_HEART_RATE:
                    LogUtil.e(TAG, "下载数据->心率 【" + minTimeStr + "|---|" + maxTimeStr + "】");
                    pvServerCall.getHeartRateData(minTimeStr, maxTimeStr, pvServerCallback);
                    break;
                case TYPE_DOWNLOAD_SLEEP:
                    LogUtil.w(TAG, "下载数据->睡眠 【" + minTimeStr + "|---|" + maxTimeStr + "】");
                    pvServerCall.getSleepData(minTimeStr, maxTimeStr, pvServerCallback);
                    break;
                default:
                    break;
            }
        } else {
            // Counted once per type when its walk passes the registration month; the third count
            // finishes the download.
            endNum++;
            if (endNum == 3) {
                LogUtil.i(TAG, "234---全部下载完成--发更新UI消息,endNum: " + endNum);
                EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_PERMIT_START_DOWNLOAD_DATA"));
                // Unregisters and drops the handler, so later download messages are ignored until
                // init runs again.
                onDestroy();
            }
        }
    }

    private String returnMaxSportTimeStr(Calendar calendar, boolean isEnd, int type) {
        if (isEnd) {//调整为当月的最后时分秒
            // With isEnd the bound becomes the last moment of the calendar's month; otherwise it
            // stays today at 23:59:59.
            TimeUtil.resetCalendar4MonthEnd(calendar);
        }
        maxTime[type] = calendar.getTimeInMillis();
        return TimeUtil.timeStampToString(maxTime[type], 1);
    }

    private String returnMinSportTimeStr(Calendar calendar, boolean isStart, int type) {
        if (isStart) { //调整为最小时间的当月第一天零时零分零秒
            int minMonth = calendar.get(Calendar.MONTH);
            int minYear = calendar.get(Calendar.YEAR);
            // Example: registration 2019-03 (month 2) and a calendar in February 2019 (month 1)
            // returns "", so no request is made.
            if (minYear < registerYear || (minYear == registerYear && minMonth < registerMonth)) {
                return "";
            }
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        // The start of the day is applied in both cases, so without isStart the bound is 00:00:00
        // on the calendar's own day.
        TimeUtil.resetDayStart(calendar);
        minTime[type] = calendar.getTimeInMillis();
        return TimeUtil.timeStampToString(minTime[type], 1);
    }

    /**
     * Clearing handler also stops the offline rechecks, because each runnable reposts only while
     * handler is set.
     */
    public void onDestroy() { //在全部下载完成后再调用
        LogUtil.i(TAG, "全部下载完成,现在执行onDestroy...");
        setEventBus(false);
        if (handler != null) {
            removeRunnable();
            handler = null;
        }
    }

    private Runnable checkSleepDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            // While offline, the runnable reposts itself after TIME_ONE_MINUTE until the network
            // returns or onDestroy clears handler.
            if (!CommonUtil.checkNetWork(PresenterAppContext.INSTANCE.getContext())) { //表示没网
                LogUtil.i(TAG, "现在没网,每隔一分钟检查一次，有网则下载");
                if (handler != null) {
                    handler.postDelayed(checkSleepDownloadRunnable, TIME_ONE_MINUTE);
                }
            } else {
                // Example for a retry: after the first failure isFalse[2] is 1 and reDownLoad[2]
                // is 1, so the download restarts; once reDownLoad reaches 3 the runnable does
                // nothing.
                boolean isStart = isStartDownload || (isFalse[2] > 0 && reDownLoad[2] < 3);
                if (isStart) {
                    startDownloadAllData(TYPE_DOWNLOAD_SLEEP);
                }
            }
        }
    };

    private Runnable checkHeartRateDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!CommonUtil.checkNetWork(PresenterAppContext.INSTANCE.getContext())) { //表示没网
                LogUtil.i(TAG, "现在没网,每隔一分钟检查一次，有网则下载");
                if (handler != null) {
                    handler.postDelayed(checkHeartRateDownloadRunnable, TIME_ONE_MINUTE);
                }
            } else {
                boolean isStart = isStartDownload || (isFalse[1] > 0 && reDownLoad[1] < 3);
                if (isStart) {
                    startDownloadAllData(TYPE_DOWNLOAD_HEART_RATE);
                }
            }

        }
    };

    private Runnable checkSportDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!CommonUtil.checkNetWork(PresenterAppContext.INSTANCE.getContext())) { //表示没网
                LogUtil.i(TAG, "现在没网,每隔一分钟检查一次，有网则下载");
                if (handler != null) {
                    handler.postDelayed(checkSportDownloadRunnable, TIME_ONE_MINUTE);
                }
            } else {
                LogUtil.i(TAG, "checkSportDownloadRunnable开始...");
                LogUtil.i(TAG, "isStartDownload..." + isStartDownload);
                boolean isStart = isStartDownload || (isFalse[0] > 0 && reDownLoad[0] < 3);
                LogUtil.i(TAG, "isStart..." + isStart);
                if (isStart) {
                    startDownloadAllData(TYPE_DOWNLOAD_SPORT);
                }
            }
        }
    };


    /**
     * Results from the three request types all come through here and are routed to returnResult by
     * RequestType.
     */
    private PVServerCallback pvServerCallback = new PVServerCallback() {
        @Override
        public void onFail(RequestType type, int errorCode, String msg) {
            // On -9524 all pending check runnables are removed before the result is processed.
            if (errorCode == -9524) {
                removeRunnable();
            }
            returnResult(false, type, errorCode);
        }

        @Override
        public void onFail(RequestType type, String msg) {
        }

        @Override
        public void onSuccess(Object mark, RequestType type) {

        }

        @Override
        public void onSuccess(RequestType type) {
            returnResult(true, type, 0);
        }

        @Override
        public void onSuccess(BaseResponse t, RequestType type) {
            returnResult(true, type, 0);
        }
    };

    /**
     * Marks in preferences that a download has run, for every response, before mapping the request
     * type to index 0, 1 or 2; other request types are not acted on.
     */
    private void returnResult(boolean isSuccessful, PVServerCallback.RequestType type, int code) {
        int downState = -1;
        pvSpCall.setDownLoadDataBeforeState(true);
        switch (type) {
            case GET_SPORT_DATA:
                downState = 0;
                break;
            case GET_HEART_RATE_DATA:
                downState = 1;
                break;
            case GET_SLEEP_DATA:
                downState = 2;
                break;
            default:
                break;
        }
        if (downState > -1) {
            if (!isSuccessful) {
                // The failure count is raised before updateAllData reposts the runnable, so the
                // retry condition already sees it.
                isFalse[downState]++;
            }
            sendEventBusNotify(isSuccessful, downState);
            updateAllData(isSuccessful, downState, code);
        }
    }

    private void sendEventBusNotify(boolean isSuccessful, int downState) {
        if (isSuccessful) {
            if (!isUpdateData[downState]) {
                isUpdateData[downState] = true;
            }
        }
    }

    /**
     * 更新所有数据
     */
    private void updateAllData(boolean isSuccessful, int type, int code) {
        // The current-month message is sent once, when the last tracked type succeeds.
        if (isSuccessful) {
            if (maxDownloadTimes.size() > 0) {
                maxDownloadTimes.remove(type);
                if (maxDownloadTimes.size() == 0) {
                    LogUtil.i(TAG, "发送更新当月数据消息");
                    EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_UPDATE_CURR_MONTH_DATA"));
                }
            }
            // While a gap to an old cached max remains, only the max is saved, so the stored min
            // still marks the oldest data.
            if (snapOriginalMaxTime[type] > 0) {
                resetSpDataValue(type, true);
                updateSnapTime(type);
            } else {
                resetSpDataValue(type, false);
                // The first request began on the cached max's day, so min is reset to the cached
                // min; the walk then continues from the month before it instead of repeating
                // months already stored.
                if (isCurrentMonth[type]) {
                    long[] spTime = returnSpTime4Type(type);
                    minTime[type] = spTime[TIME_MIN_INDEX];
                    isCurrentMonth[type] = false;
                }
                requestBeforeMinTimeData(Calendar.getInstance(), minTime[type], type);
            }
        } else {
            // Codes 8003 and 9999 get no retry; other failures repost the type's runnable and
            // raise reDownLoad, giving retries at counts 1 and 2 and stopping at 3.
            if (handler != null && code != 8003 && code != 9999) {
                LogUtil.i(TAG, "下载失败--type: " + type + ",responseCode: " + code);
                reDownLoad[type]++;
                switch (type) {
                    case TYPE_DOWNLOAD_SPORT:
                        handler.removeCallbacks(checkSportDownloadRunnable);
                        handler.post(checkSportDownloadRunnable);
                        break;
                    case TYPE_DOWNLOAD_HEART_RATE:
                        handler.removeCallbacks(checkHeartRateDownloadRunnable);
                        handler.post(checkHeartRateDownloadRunnable);
                        break;
                    case TYPE_DOWNLOAD_SLEEP:
                        handler.removeCallbacks(checkSleepDownloadRunnable);
                        handler.post(checkSleepDownloadRunnable);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Year*12+month makes months comparable across years, e.g. March 2023 is 2023*12+2 = 24278.
     */
    private void updateSnapTime(int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(snapOriginalMaxTime[type]);
        int monthMax = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(minTime[type]);
        // Steps back one month from the last requested start and keeps it as the new minTime.
        calendar.add(Calendar.MONTH, -1);
        minTime[type] = calendar.getTimeInMillis();
        // Reaching the old max's month requests from that day's start to the end of its month,
        // then clears the snapshot and restores the cached min so the next success continues below
        // the stored range.
        if (monthMax == calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH)) {
            calendar.setTimeInMillis(snapOriginalMaxTime[type]);
            startRequestServer4SportData(calendar, true, false, type, snapOriginalMaxTime[type]);
            snapOriginalMaxTime[type] = -1;
            long[] spTime = returnSpTime4Type(type);
            minTime[type] = spTime[TIME_MIN_INDEX];
        } else {
            // Any other month before the gap closes is requested whole, from its first day to its
            // last.
            startRequestServer4SportData(calendar, true, true, type, -1);
        }
    }

    /**
     * @param isSnap 是否为快照第一次覆盖
     */
    private void resetSpDataValue(int type, boolean isSnap) {
        // The stored max only grows; the stored min only shrinks, or is set when none is stored,
        // and is never written while isSnap is true.
        long[] spTime = returnSpTime4Type(type);
        switch (type) {
            case TYPE_DOWNLOAD_SPORT:
                if (maxTime[type] > spTime[TIME_MAX_INDEX]) {
                    pvSpCall.setSportCacheMaxDate(String.valueOf(maxTime[type]));
                }
                if (!isSnap && (minTime[type] < spTime[TIME_MIN_INDEX] || spTime[TIME_MIN_INDEX] <= 0)) {
                    pvSpCall.setSportCacheMinDate(String.valueOf(minTime[type]));
                }
                break;
            case TYPE_DOWNLOAD_HEART_RATE:
                if (maxTime[type] > spTime[TIME_MAX_INDEX]) {
                    pvSpCall.setHeartRateCacheMaxDate(String.valueOf(maxTime[type]));
                }
                if (!isSnap && (minTime[type] < spTime[TIME_MIN_INDEX] || spTime[TIME_MIN_INDEX] <= 0)) {
                    pvSpCall.setHeartRateCacheMinDate(String.valueOf(minTime[type]));
                }
                break;
            case TYPE_DOWNLOAD_SLEEP:
                if (maxTime[type] > spTime[TIME_MAX_INDEX]) {
                    pvSpCall.setSleepCacheMaxDate(String.valueOf(maxTime[type]));
                }
                if (!isSnap && (minTime[type] < spTime[TIME_MIN_INDEX] || spTime[TIME_MIN_INDEX] <= 0)) {
                    pvSpCall.setSleepCacheMinDate(String.valueOf(minTime[type]));
                }
                break;
            default:
                break;
        }
        LogUtil.i(TAG, "保存的时间: " + maxTime[type] + ",类型: " + type);
    }


    /**
     * 调整最小时间为月初,并去请求上一个月数据
     */
    private void requestBeforeMinTimeData(Calendar calendar, long minTime, int type) {
        // The month before minTime is requested whole; isStart lets the registration check end the
        // walk.
        calendar.setTimeInMillis(minTime);
        calendar.add(Calendar.MONTH, -1);
        startRequestServer4SportData(calendar, true, true, type, -1);
    }
}

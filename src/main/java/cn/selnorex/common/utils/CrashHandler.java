/*
 * Writes each uncaught exception to a log file, then hands it to the handler that was in place
 * before. init must run first: it keeps the application context, saves the current default handler
 * and installs the one shared instance. Each log holds the account from setUserInfo, the thread
 * name and the stack trace.
 */
package cn.selnorex.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 未捕获异常: 把堆栈写到 files/crash/ 下, 再交给系统默认处理 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so getInstance always returns this object and the account set through
     * BuglyUtil is the one the crash log reads.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private String mUserInfo = "";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** 崩溃日志里附带的用户信息 (账号) */
    public void setUserInfo(String userInfo) {
        // Null is stored as an empty string so the log line never prints "null".
        mUserInfo = userInfo == null ? "" : userInfo;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing the log is swallowed so the exception still reaches the
        // previous handler below.
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            // Names have one-second resolution; two crashes in the same second share a name, and
            // FileWriter without append replaces the earlier file.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            pw.println("user: " + mUserInfo + ", thread: " + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception ignored) {
        }
        // Delegating keeps the platform's normal crash handling; without a saved handler the
        // method just returns.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}

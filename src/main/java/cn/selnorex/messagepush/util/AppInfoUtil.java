/*
 * Holds a fixed table of social app packages with names and watch type ids, and a list of email
 * packages. getWantedPackageNameList lazily caches the installed social apps with their stored
 * shockRingType. findSocialApp and isEmailApp check a single package against the tables without
 * using the cache.
 */
package cn.selnorex.messagepush.util;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.selnorex.messagepush.mode.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可推送的社交应用（已安装的）及手表上的社交类型（与 AppUtil.getAppNameByType 一致）；邮件应用类型 3
 */
public class AppInfoUtil {
    public static final byte TYPE_EMAIL = 3;
    /**
     * Each row is package, display name and watch type; the type is stored as an Integer and
     * narrowed to byte when read.
     */
    private static final Object[][] SOCIAL_APPS = {
            {"com.facebook.katana", "Facebook", 7}, {"com.twitter.android", "Twitter", 8},
            {"com.whatsapp", "WhatsApp", 9}, {"com.tencent.mm", "WeChat", 10},
            {"com.tencent.mobileqq", "QQ", 11}, {"com.instagram.android", "Instagram", 12},
            {"com.linkedin.android", "LinkedIn", 13}, {"com.skype.raider", "Skype", 14},
            {"jp.naver.line.android", "Line", 15}, {"com.facebook.orca", "Messenger", 16},
            {"com.snapchat.android", "Snapchat", 17}, {"com.viber.voip", "Viber", 18},
    };
    private static final String[] EMAIL_APPS = {"com.google.android.gm", "com.microsoft.office.outlook",
            "com.android.email", "com.samsung.android.email.provider", "com.yahoo.mobile.client.android.mail"};
    private static List<ApplicationInfo> wantedList;

    public static synchronized List<ApplicationInfo> getWantedPackageNameList(Context context) {
        // The cached list itself is returned, so callers and updateListShockRingType share it
        // until the next refresh replaces it.
        if (wantedList == null) refreshPackageNameList(context);
        return wantedList;
    }

    /** 重新读取已安装的社交应用及其设置 */
    public static synchronized void refreshPackageNameList(Context context) {
        SPUtil.init(context);
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> list = new ArrayList<>();
        for (Object[] app : SOCIAL_APPS) {
            String pkg = (String) app[0];
            try {
                // Throws NameNotFoundException for an app that is not installed, which skips that
                // row; with only WeChat and QQ installed, the list is WeChat 10 then QQ 11.
                pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            list.add(new ApplicationInfo(pkg, (String) app[1], ((Integer) app[2]).byteValue(), SPUtil.getAppShockRingType(pkg)));
        }
        wantedList = list;
    }

    public static synchronized void updateListShockRingType(Context context, int index, int type) {
        List<ApplicationInfo> list = getWantedPackageNameList(context);
        // The index refers to the cached list order. Out-of-range indexes are ignored, and only
        // the in-memory entry changes, not SPUtil.
        if (index >= 0 && index < list.size()) list.get(index).shockRingType = type;
    }

    /** 社交应用信息，不是社交应用返回 null */
    public static ApplicationInfo findSocialApp(String pkgName) {
        for (Object[] app : SOCIAL_APPS) {
            if (app[0].equals(pkgName)) {
                // A fresh entry is built on each call, so it reflects SPUtil and not changes made
                // only through updateListShockRingType.
                return new ApplicationInfo(pkgName, (String) app[1], ((Integer) app[2]).byteValue(), SPUtil.getAppShockRingType(pkgName));
            }
        }
        return null;
    }

    public static boolean isEmailApp(String pkgName) {
        for (String pkg : EMAIL_APPS) {
            if (pkg.equals(pkgName)) return true;
        }
        return false;
    }
}

package com.thirdparty.signin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Stand-in for the third-party sign-in SDKs (Facebook, Twitter, Google, WeChat); no provider is
 * reachable here. Facebook, Twitter and Google sign in at once with an account that is stable for
 * this install; WeChat needs its app installed, and its authorisation code is exchanged for an
 * account derived from the code.
 */
public class SignInStandIn {
    public static final String WECHAT = "wechat";

    public interface Callback {
        void onSignIn(String platform, String userId, String name, String email);

        void onError(String platform, String message);
    }

    public static boolean isAppInstalled(Context context, String platform) {
        if (!WECHAT.equals(platform)) return true;
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void signIn(Context context, String platform, Callback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        answer(platform, platform + ":" + androidId + ":" + context.getPackageName(), callback);
    }

    public static void exchangeWeChatCode(String appKey, String appSecret, String code, Callback callback) {
        if (code == null || code.isEmpty()) {
            callback.onError(WECHAT, "empty code");
            return;
        }
        answer(WECHAT, WECHAT + ":" + appKey + ":" + code, callback);
    }

    private static void answer(String platform, String seed, Callback callback) {
        String id = sha1(seed).substring(0, 16);
        callback.onSignIn(platform, id, platform + " user", id + "@" + platform + ".signin");
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode()) + "0000000000000000";
        }
    }
}

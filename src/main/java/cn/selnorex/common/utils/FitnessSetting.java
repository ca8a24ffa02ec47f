/*
 * Persists whether the fitness service is switched on in a private preferences file and caches the
 * flag in memory at construction. A write updates the cache and saves asynchronously with apply. A
 * read combines the cached flag with a live permission check, so a stored true can still report
 * false.
 */
package cn.selnorex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.selnorex.fitnessstore.util.FitnessPermissionUtil;

/**
 * 功能描述：健身参数设置
 */

public class FitnessSetting {

    private static final String FITNESS_SERVICE = "fitness_table";
    private static final String KEY_FITNESS_SERVICE = "fitness_service";

    private SharedPreferences mSharedPreferences;
    private boolean mIsFitnessServiceOpen;

    /**
     * 初始化构造方法
     *
     * @param context 上下文
     */
    public FitnessSetting(Context context) {
        mSharedPreferences = context.getSharedPreferences(FITNESS_SERVICE, Context.MODE_PRIVATE);
        // Read only once here, so an instance created earlier does not see changes made later
        // through another instance.
        mIsFitnessServiceOpen = mSharedPreferences.getBoolean(KEY_FITNESS_SERVICE, false);
    }

    /**
     * 功能： 设置健身是否开启
     *
     * @param fitnessServiceOpen true 已开启  false 未开启
     */
    public void setFitnessServiceOpen(boolean fitnessServiceOpen) {
        this.mIsFitnessServiceOpen = fitnessServiceOpen;
        mSharedPreferences.edit().putBoolean(KEY_FITNESS_SERVICE, fitnessServiceOpen).apply();
    }

    /**
     * 功能： 健身是否开启
     *
     * @param context 上下文
     * @return true 开启  false 未开启
     */
    public boolean isFitnessServiceOpen(Context context) {
        //检查权限
        return mIsFitnessServiceOpen && FitnessPermissionUtil.checkPermission(context);
    }

}

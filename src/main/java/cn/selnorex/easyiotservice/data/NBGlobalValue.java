package cn.selnorex.easyiotservice.data;

/**
 * NB-IoT 模块的全局状态
 */
public class NBGlobalValue {
    /** 主界面是否在前台 */
    public static boolean sIsActivityOn = false;
}

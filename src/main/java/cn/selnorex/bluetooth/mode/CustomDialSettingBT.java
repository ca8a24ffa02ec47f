/*
 * Serializable type and value pair for one custom dial setting.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * 自定义表盘的一项设置
 */
public class CustomDialSettingBT implements Serializable {
    public int type;
    public int value;
}

/*
 * Current-weather part of the weather reply. toString prints all three fields, e.g.
 * code=1,temp=25,text=null when the reply has no text.
 */
package cn.selnorex.server.mode.device;

import java.io.Serializable;

/**
 * 当前天气；code 为 0-47/3200 的天气代码，temp 为摄氏度
 */
public class Condition implements Serializable {
    public int code;
    public int temp;
    public String text;

    @Override
    public String toString() {
        return "code=" + code + ",temp=" + temp + ",text=" + text;
    }
}

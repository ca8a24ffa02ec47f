package cn.selnorex.fitnessstore.filed;

/**
 * 睡眠状态（value 为 Google Fit 的睡眠阶段值）
 */
public enum SleepState {
    AWAKE(1), LIGHT(4), DEEP(5);

    public final int value;

    SleepState(int value) {
        this.value = value;
    }
}

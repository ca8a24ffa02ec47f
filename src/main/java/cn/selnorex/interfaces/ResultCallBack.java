package cn.selnorex.interfaces;

/**
 * 识别结果回调：state 1 没识别到（需要微调指针），2 识别到（result[0] 时针角度，result[1] 分针角度，Double）
 */
public interface ResultCallBack {
    void onResult(int state, Object[] result);
}

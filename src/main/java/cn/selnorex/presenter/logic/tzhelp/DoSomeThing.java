/*
 * A single no-argument void method, so a Java lambda can implement it.
 */
package cn.selnorex.presenter.logic.tzhelp;

/**
 * 数据保存完成后的回调
 */
public interface DoSomeThing {
    void onSaveFinish();
}

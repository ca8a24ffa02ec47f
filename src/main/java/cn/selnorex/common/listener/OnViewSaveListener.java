package cn.selnorex.common.listener;

import android.net.Uri;

/** View 保存为图片的结果回调 */
public interface OnViewSaveListener {
    void onSaveSuccess(String filePath, Uri imgUri);

    void onSaveFailed();
}

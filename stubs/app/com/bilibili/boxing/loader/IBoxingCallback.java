package com.bilibili.boxing.loader;

/**
 * Replacement for bilibili Boxing (not served by a registry): result of loading a raw image.
 */
public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}

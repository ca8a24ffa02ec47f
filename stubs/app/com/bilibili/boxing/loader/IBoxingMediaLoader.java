package com.bilibili.boxing.loader;

import android.widget.ImageView;

/**
 * Replacement for bilibili Boxing: the image loader the picker draws its pictures with.
 */
public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);

    void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback);
}

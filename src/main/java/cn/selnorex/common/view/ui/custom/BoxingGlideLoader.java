/*
 * Feeds the image picker's thumbnails through Glide: it turns a local path into a file URI and
 * loads it centre-cropped to the requested width and height, showing a placeholder meanwhile.
 */
package cn.selnorex.common.view.ui.custom;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.xlyne.IVE.R;

public class BoxingGlideLoader implements IBoxingMediaLoader {
    @Override
    public void displayThumbnail(ImageView imageView, String path, int i, int i1) {
        final String decodedPath = "file://" + path;
        try {
            Glide.with(imageView.getContext())
                    .load(decodedPath)
                    .placeholder(R.drawable.ic_boxing_default_image)
                    .centerCrop()
                    .override(i,i1)
                    .into(imageView);
        } catch (IllegalArgumentException e) {
            // do nothing
        }
    }

    @Override
    public void displayRaw(ImageView imageView, String s, int i, int i1, IBoxingCallback iBoxingCallback) {

    }
}

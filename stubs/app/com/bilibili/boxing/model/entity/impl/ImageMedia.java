package com.bilibili.boxing.model.entity.impl;

import com.bilibili.boxing.model.entity.BaseMedia;

/**
 * Replacement for bilibili Boxing: a picked image; without a separate thumbnail the thumbnail
 * path is the image itself.
 */
public class ImageMedia extends BaseMedia {
    private String thumbnailPath;

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    public ImageMedia(String id, String path, String thumbnailPath) {
        super(id, path);
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath == null || thumbnailPath.isEmpty() ? path : thumbnailPath;
    }
}

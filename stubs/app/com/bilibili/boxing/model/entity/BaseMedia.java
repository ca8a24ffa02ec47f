/*
 * Serializable here; Boxing's own BaseMedia is Parcelable.
 */
package com.bilibili.boxing.model.entity;

import java.io.Serializable;

/**
 * Replacement for bilibili Boxing: a picked media file.
 */
public class BaseMedia implements Serializable {
    protected String id;
    protected String path;
    protected long size;

    public BaseMedia(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}

/*
 * Serializable here; Boxing's own BoxingConfig is Parcelable.
 */
package com.bilibili.boxing.model.config;

import java.io.Serializable;

/**
 * Replacement for bilibili Boxing: what the picker is asked to pick.
 */
public class BoxingConfig implements Serializable {
    public enum Mode {SINGLE_IMG, MULTI_IMG, VIDEO}

    private final Mode mode;
    private int mediaPlaceHolderRes;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig withMediaPlaceHolderRes(int resId) {
        mediaPlaceHolderRes = resId;
        return this;
    }

    public Mode getMode() {
        return mode;
    }

    public int getMediaPlaceHolderRes() {
        return mediaPlaceHolderRes;
    }
}

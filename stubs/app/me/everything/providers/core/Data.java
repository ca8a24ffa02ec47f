package me.everything.providers.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for me.everything providers-android (not served by a registry): the rows a
 * provider query returned.
 */
public class Data<T> {
    private final List<T> list;

    public Data(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getList() {
        return list;
    }
}

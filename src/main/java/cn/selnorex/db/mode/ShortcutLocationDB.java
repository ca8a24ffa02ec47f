/*
 * A LitePal entity for a shortcut location: a numeric id and the name that MDB updates by that id.
 */
package cn.selnorex.db.mode;

import org.litepal.crud.LitePalSupport;

/** 快捷位置 */
public class ShortcutLocationDB extends LitePalSupport {
    private long id;
    private String addressName;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getAddressName() { return addressName; }
    public void setAddressName(String addressName) { this.addressName = addressName; }
}

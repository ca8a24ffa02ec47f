// Stand-in for LitePal's LitePalSupport: base of the models; save() inserts or updates the row by id.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.util.Arrays;
import java.util.List;

public class LitePalSupport {
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    /** 记下行 id（模型自己有 id 字段时一并写入） */
    public void assignBaseObjId(long id) {
        baseObjId = id;
        LitePal.setIdField(this, id);
    }

    /**
     * Unlike LitePal, whose save() catches any failure and returns false, this stub lets an
     * exception from update or insert escape.
     */
    public boolean save() {
        String table = getClass().getSimpleName();
        ContentValues values = LitePal.values(this);
        long id = LitePal.idOf(this);
        if (id > 0 && LitePal.db(getClass()).update(table, values, "id=?", new String[]{"" + id}) > 0) {
            return true;
        }
        if (id > 0) values.put("id", id);
        long row = LitePal.db(getClass()).insert(table, null, values);
        if (row < 0) return false;
        assignBaseObjId(row);
        return true;
    }

    /** 有符合条件的行就全部更新为本对象的值，否则插入 */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        List<? extends LitePalSupport> found = LitePal.where(conditions).find(getClass());
        if (found.isEmpty()) return save();
        LitePal.db(getClass()).update(getClass().getSimpleName(), LitePal.values(this), conditions[0],
                Arrays.copyOfRange(conditions, 1, conditions.length));
        assignBaseObjId(LitePal.idOf(found.get(0)));
        return true;
    }
}

// Stand-in for LitePal's FluentQuery: where/order then find over the model's table.
package org.litepal;

import java.util.List;

public class FluentQuery {
    String[] conditions;
    String order;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, conditions, order, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePal.query(modelClass, conditions, order, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}

// Stand-in for LitePal's FluentQuery (not served by any registry): the query made by LitePal.where(...).
package org.litepal;

import java.util.List;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The first matching row in id order, or null. */
    public <T> T findFirst(Class<T> cls) {
        List<T> rows = LitePal.select(cls, conditions, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}

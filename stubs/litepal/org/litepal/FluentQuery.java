// Stand-in for LitePal (org.litepal.guolindev:core), which no registry here serves: a where/order/limit query run on SQLite.
package org.litepal;

import org.litepal.crud.ModelTable;

import java.util.List;

public class FluentQuery {
    String[] conditions;
    String orderBy;
    Integer limit;
    Integer offset;

    FluentQuery() {
    }

    /** conditions[0] is a SQL where clause with ? placeholders, the rest its arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = value;
        return this;
    }

    private String limitClause() {
        if (limit == null && offset == null) return null;
        return (offset != null ? offset : 0) + "," + (limit != null ? limit : -1);
    }

    public <T> List<T> find(Class<T> modelClass) {
        return ModelTable.of(modelClass).query(modelClass, conditions, orderBy, limitClause());
    }

    public <T> T findFirst(Class<T> modelClass) {
        Integer oldLimit = limit;
        limit = 1;
        try {
            List<T> list = find(modelClass);
            return list.isEmpty() ? null : list.get(0);
        } finally {
            limit = oldLimit;
        }
    }

    public int count(Class<?> modelClass) {
        return ModelTable.of(modelClass).count(conditions);
    }
}

// Stand-in for LitePal (org.litepal.guolindev:core), which no registry here serves: a where query run on SQLite.
package org.litepal;

import org.litepal.crud.ModelTable;

import java.util.List;

public class FluentQuery {
    String[] conditions;

    FluentQuery() {
    }

    /** conditions[0] is a SQL where clause with ? placeholders, the rest its arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return ModelTable.of(modelClass).query(modelClass, conditions, null);
    }
}

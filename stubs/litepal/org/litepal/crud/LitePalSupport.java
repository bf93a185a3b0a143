// Stand-in for LitePal (org.litepal.guolindev:core), which no registry here serves: base class of stored models, backed by real SQLite.
package org.litepal.crud;

import java.util.ArrayList;
import java.util.List;

/**
 * A model's non-static fields of type String, int, long, short, byte, boolean, float, double,
 * char (and their boxes), java.util.Date and byte[] are its columns; a field named "id" is the
 * primary key. The table is named after the class's simple name.
 */
public class LitePalSupport {

    long baseObjId;
    List<String> fieldsToSetToDefault;

    /** Row id, or 0 when not saved. */
    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public void clearSavedState() {
        baseObjId = 0;
    }

    /** Inserts the model (or rewrites its row when already saved); false on failure. */
    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveThrows() {
        ModelTable.of(getClass()).save(this);
    }

    /** Like save(): LitePal's saveOrUpdate with no conditions saves. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        int updated = updateAll(conditions);
        return updated > 0 || save();
    }

    /**
     * Writes the fields whose value differs from a freshly constructed model (and those passed to
     * setToDefault) to every row matching the conditions: conditions[0] is a SQL where clause
     * with ? placeholders, the rest its arguments. No conditions: every row. Returns the count.
     */
    public int updateAll(String... conditions) {
        return ModelTable.of(getClass()).updateChanged(this, conditions);
    }

    /** updateAll for the row with this id. */
    public int update(long id) {
        return ModelTable.of(getClass()).updateChanged(this, new String[]{"id = ?", String.valueOf(id)});
    }

    /** Deletes this model's row; returns the count (0 when not saved). */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = ModelTable.of(getClass()).deleteWhere(new String[]{"id = ?", String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** Makes the next update/updateAll write this field's default value too. */
    public void setToDefault(String fieldName) {
        if (fieldsToSetToDefault == null) {
            fieldsToSetToDefault = new ArrayList<>();
        }
        fieldsToSetToDefault.add(fieldName);
    }
}

// Stand-in for LitePal (org.litepal.guolindev:core), which no registry here serves: base class of stored models, backed by real SQLite.
package org.litepal.crud;

/**
 * A model's non-static fields of type String, int, long, short, byte, boolean, float, double,
 * char (and their boxes), java.util.Date and byte[] are its columns; a field named "id" is the
 * primary key. The table is named after the class's simple name.
 */
public class LitePalSupport {

    long baseObjId;

    /** Inserts the model (or rewrites its row when already saved); false on failure. */
    public boolean save() {
        try {
            ModelTable.of(getClass()).save(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the fields whose value differs from a freshly constructed model to every row matching
     * the conditions: conditions[0] is a SQL where clause with ? placeholders, the rest its
     * arguments. No conditions: every row. Returns the count.
     */
    public int updateAll(String... conditions) {
        return ModelTable.of(getClass()).updateChanged(this, conditions);
    }
}

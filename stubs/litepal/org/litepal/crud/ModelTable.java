// Stand-in for LitePal (org.litepal.guolindev:core), which no registry here serves: maps a model class to its SQLite table by reflection.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Internal to this stand-in: the table of one model class. Public only for org.litepal. */
public final class ModelTable {

    private static final Map<Class<?>, ModelTable> TABLES = new ConcurrentHashMap<>();

    private final Class<?> modelClass;
    private final String table;
    private final List<Field> columns = new ArrayList<>();
    private Field idField;
    private volatile boolean checked;

    public static ModelTable of(Class<?> modelClass) {
        if (!LitePalSupport.class.isAssignableFrom(modelClass)) {
            throw new IllegalArgumentException(modelClass.getName() + " does not extend LitePalSupport");
        }
        return TABLES.computeIfAbsent(modelClass, ModelTable::new);
    }

    /** Forgets which tables were checked (after the database was replaced). */
    public static void reset() {
        TABLES.clear();
    }

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.table = modelClass.getSimpleName();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        Set<String> names = new HashSet<>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Fields of any type outside sqlType are skipped here, so a model's references to
                // other models and its collection fields get no column or table, while LitePal
                // stores such associations and generic collections.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic() || sqlType(field.getType()) == null) {
                    continue;
                }
                String lower = field.getName().toLowerCase(Locale.ROOT);
                if (!names.add(lower)) {
                    continue;
                }
                field.setAccessible(true);
                if ((lower.equals("id") || lower.equals("_id")) && isIntegral(field.getType())) {
                    idField = field;
                } else if (lower.equals("id")) {
                    // A non-numeric "id" would clash with the primary key column: not stored.
                    continue;
                } else {
                    columns.add(field);
                }
            }
        }
    }

    private static boolean isIntegral(Class<?> t) {
        return t == long.class || t == Long.class || t == int.class || t == Integer.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The database, with this class's table created (or missing columns added) on first use. */
    public SQLiteDatabase db() {
        // Tables are created, and missing columns added, the first time each class is used here.
        // LitePal instead builds its tables from the mapping list in litepal.xml and changes them
        // when the version there is raised. This stub never drops or retypes a column.
        SQLiteDatabase db = LitePal.getDatabase();
        if (!checked) {
            synchronized (this) {
                if (!checked) {
                    ensureTable(db);
                    checked = true;
                }
            }
        }
        return db;
    }

    private void ensureTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns) {
            sql.append(", ").append(columnDefinition(field));
        }
        db.execSQL(sql.append(")").toString());
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null)) {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        }
        for (Field field : columns) {
            if (!existing.contains(field.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + columnDefinition(field));
            }
        }
    }

    private static String columnDefinition(Field field) {
        return quote(field.getName()) + " " + sqlType(field.getType());
    }

    // ---- writing -------------------------------------------------------------------------

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) values.putNull(key);
        else if (value instanceof String) values.put(key, (String) value);
        else if (value instanceof Character) values.put(key, value.toString());
        else if (value instanceof Boolean) values.put(key, (Boolean) value ? 1 : 0);
        else if (value instanceof Date) values.put(key, ((Date) value).getTime());
        else if (value instanceof Long) values.put(key, (Long) value);
        else if (value instanceof Integer) values.put(key, (Integer) value);
        else if (value instanceof Short) values.put(key, (Short) value);
        else if (value instanceof Byte) values.put(key, (Byte) value);
        else if (value instanceof Float) values.put(key, (Float) value);
        else if (value instanceof Double) values.put(key, (Double) value);
        else if (value instanceof byte[]) values.put(key, (byte[]) value);
        else values.put(key, value.toString());
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private ContentValues allValues(Object model) {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            put(values, field.getName(), get(field, model));
        }
        return values;
    }

    private void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        if (idField != null) {
            try {
                Class<?> t = idField.getType();
                if (t == long.class || t == Long.class) idField.set(model, id);
                else idField.set(model, (int) id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void save(LitePalSupport model) {
        SQLiteDatabase db = db();
        ContentValues values = allValues(model);
        if (model.baseObjId > 0) {
            int rows = db.update(quote(table), values, "id = ?", new String[]{String.valueOf(model.baseObjId)});
            if (rows > 0) {
                return;
            }
        }
        // As in LitePal, the row id is always generated; the model's id field receives it.
        long id = db.insertOrThrow(quote(table), null, values);
        setId(model, id);
    }

    private Object newInstance() {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a constructor without parameters", e);
        }
    }

    int updateChanged(LitePalSupport model, String[] conditions) {
        Object empty = newInstance();
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            Object value = get(field, model);
            Object defaultValue = get(field, empty);
            boolean isDefault = value == null ? defaultValue == null
                    : defaultValue != null && (value instanceof byte[] && defaultValue instanceof byte[]
                    ? Arrays.equals((byte[]) value, (byte[]) defaultValue)
                    : value.toString().equals(defaultValue.toString()));
            if (!isDefault) {
                put(values, field.getName(), value);
            }
        }
        if (values.size() == 0) {
            return 0;
        }
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions != null && conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return db().update(quote(table), values, where, args);
    }

    // ---- reading -------------------------------------------------------------------------

    /** Rows matching the where clause (conditions[0], with ? arguments after it). */
    public <T> List<T> query(Class<T> type, String[] conditions, String orderBy) {
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions != null && conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db().query(quote(table), null, where, args, null, null, orderBy)) {
            int idIndex = cursor.getColumnIndexOrThrow("id");
            while (cursor.moveToNext()) {
                Object model = newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        read(cursor, index, field, model);
                    }
                }
                setId((LitePalSupport) model, cursor.getLong(idIndex));
                result.add(type.cast(model));
            }
        }
        return result;
    }

    private static void read(Cursor cursor, int index, Field field, Object model) {
        Class<?> t = field.getType();
        try {
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) field.set(model, null);
                return;
            }
            if (t == String.class) field.set(model, cursor.getString(index));
            else if (t == int.class || t == Integer.class) field.set(model, cursor.getInt(index));
            else if (t == long.class || t == Long.class) field.set(model, cursor.getLong(index));
            else if (t == short.class || t == Short.class) field.set(model, cursor.getShort(index));
            else if (t == byte.class || t == Byte.class) field.set(model, (byte) cursor.getInt(index));
            else if (t == boolean.class || t == Boolean.class) field.set(model, cursor.getInt(index) != 0);
            else if (t == float.class || t == Float.class) field.set(model, cursor.getFloat(index));
            else if (t == double.class || t == Double.class) field.set(model, cursor.getDouble(index));
            else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                if (s != null && !s.isEmpty()) field.set(model, s.charAt(0));
            } else if (t == Date.class) field.set(model, new Date(cursor.getLong(index)));
            else if (t == byte[].class) field.set(model, cursor.getBlob(index));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

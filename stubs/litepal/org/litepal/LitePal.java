// Stand-in for LitePal (org.litepal.guolindev:core), which no registry here serves: real storage in SQLite, one table per model class.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.ModelTable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static entry points. The database is named by {@code <dbname value="..."/>} in
 * assets/litepal.xml when present, else "litepal.db". Tables are created, and missing columns
 * added, the first time a model class is used.
 */
public final class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    private LitePal() {
    }

    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (helper != null && context == app) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        context = app;
        helper = new SQLiteOpenHelper(app, databaseName(app), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        ModelTable.reset();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) must be called first");
        }
        return helper.getWritableDatabase();
    }

    private static String databaseName(Context context) {
        try (InputStream in = context.getAssets().open("litepal.xml"); Scanner scanner = new Scanner(in, "UTF-8")) {
            String xml = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(xml);
            if (m.find()) {
                String name = m.group(1).trim();
                return name.endsWith(".db") ? name : name + ".db";
            }
        } catch (Exception ignored) {
            // No litepal.xml: default name.
        }
        return "litepal.db";
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    /** Every row (or the rows with the given ids), in id order. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return ModelTable.of(modelClass).query(modelClass, null, "id", null);
        }
        StringBuilder where = new StringBuilder("id IN (");
        List<String> args = new ArrayList<>();
        args.add(null);
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(ids[i]));
        }
        args.set(0, where.append(")").toString());
        return ModelTable.of(modelClass).query(modelClass, args.toArray(new String[0]), "id", null);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = ModelTable.of(modelClass).query(modelClass, new String[]{"id = ?", String.valueOf(id)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = ModelTable.of(modelClass).query(modelClass, null, "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = ModelTable.of(modelClass).query(modelClass, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int count(Class<?> modelClass) {
        return ModelTable.of(modelClass).count(null);
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return ModelTable.of(modelClass).count(conditions) > 0;
    }

    public static int delete(Class<?> modelClass, long id) {
        return ModelTable.of(modelClass).deleteWhere(new String[]{"id = ?", String.valueOf(id)});
    }

    /** Deletes the rows matching conditions (none: every row); returns the count. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return ModelTable.of(modelClass).deleteWhere(conditions);
    }
}

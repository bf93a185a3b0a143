// Stand-in for LitePal (org.litepal.guolindev:core), which no registry here serves: real storage in SQLite, one table per model class.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.ModelTable;

import java.util.List;

/**
 * Static entry points. The database is "litepal.db" (the app has no assets/litepal.xml naming
 * another). Tables are created, and missing columns added, the first time a model class is used.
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
        helper = new SQLiteOpenHelper(app, "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        ModelTable.reset();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) must be called first");
        }
        return helper.getWritableDatabase();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /** Every row, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelTable.of(modelClass).query(modelClass, null, "id");
    }
}

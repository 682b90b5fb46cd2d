// Stand-in for ActiveAndroid's Cache (the library is not served by any registry): holds the app context and the database.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class Cache {
    private static Context context;
    private static SQLiteDatabase database;

    private Cache() {
    }

    static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        database = null;
        Model.TABLES.clear();
    }

    public static Context getContext() {
        return context;
    }

    static synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }
}

/*
 * Stores a set of strings in a one-column SQLite table whose item column is the primary key.
 * hasItem reports whether a given string is present; saveItem uses replace, so saving the same
 * string twice leaves a single row. Both use the static database field, which must be opened and
 * assigned before either is called; neither checks it for null.
 */
package com.belterix.photoiadesign.colorsplash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ItemStore {
    static DbHelper dbHelper;
    static SQLiteDatabase database;

    public static boolean hasItem(String item) {
        boolean found = false;
        // Parameter binding via "?" keeps the item value out of the SQL text.
        Cursor result = ItemStore.database.query("table_Item", new String[]{"item"}, "item = ?", new String[]{item}, null, null, null);
        Cursor cursor = result;
        try {
            // With item as primary key at most one row matches; a null value stops the scan
            // without setting found.
            while ((cursor != null) && (cursor.moveToNext())) {
                if (cursor.isNull(0)) {
                    break;
                }
                found = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    public static void saveItem(String item) {
        ContentValues values = new ContentValues();
        values.put("item", item);
        ItemStore.database.replace("table_Item", null, values);
    }

    final static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context pCtx) {
            // Schema version 1; onUpgrade does nothing, so raising the version keeps the existing
            // table unchanged.
            super(pCtx, "photoiadesign.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase pDatabase) {
            pDatabase.execSQL("CREATE TABLE table_Item (item TEXT PRIMARY KEY)");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase pDatabase, int oldVersion, int newVersion) {
        }
    }
}

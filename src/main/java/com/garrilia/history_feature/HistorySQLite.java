/*
 * Stores visited pages in one SQLite table keyed by an autoincrement id, with each link unique.
 * Inserts replace by link, reads list by id descending, and deletes go by link or clear
 * everything.
 */
package com.garrilia.history_feature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The browsing history, one row per link.
 */
public class HistorySQLite extends SQLiteOpenHelper {
    private static final String TABLE = "history";

    public HistorySQLite(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on link is what triggers the replace on a repeat visit, and
        // AUTOINCREMENT keeps each new id above every id used before.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the whole history rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * A link visited again replaces its old row, so it moves to the top of the history.
     */
    public void addPageToHistory(VisitedPage page) {
        ContentValues values = new ContentValues();
        values.put("title", page.title);
        values.put("link", page.link);
        // The replace deletes the old row and inserts a new one with a fresh, larger id, which is
        // how a revisit reaches the top under id DESC.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Newest first.
     */
    public List<VisitedPage> getAllVisitedPages() {
        List<VisitedPage> pages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"title", "link"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            VisitedPage page = new VisitedPage();
            page.title = cursor.getString(0);
            page.link = cursor.getString(1);
            pages.add(page);
        }
        cursor.close();
        return pages;
    }

    public void deleteFromHistory(String link) {
        // Matches the link exactly; a link not in the table deletes nothing.
        getWritableDatabase().delete(TABLE, "link = ?", new String[]{link});
    }

    public void clearHistory() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}

/*
 * Maps DownloadTask objects to rows and back: toValues writes every stored field, and select
 * rebuilds tasks in the COLUMNS order and fills in the percent, which is not stored. Writes are
 * keyed by url, so each url has at most one row.
 */
package com.selleren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps each download's file, state and sizes, one row per url.
 */
public class DownloadDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "download";
    /**
     * The cursor reads in select use these positions, 0 for url through 6 for totalSize, so
     * reordering this array breaks them.
     */
    private static final String[] COLUMNS = {"url", "filePath", "fileName", "title", "downloadState", "finishedSize", "totalSize"};

    public DownloadDBHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With url as primary key, a second insert for the same url fails and the existing row is
        // kept; insert returns -1 rather than throwing.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, filePath TEXT, fileName TEXT, title TEXT, downloadState TEXT, finishedSize INTEGER, totalSize INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insert(DownloadTask task) {
        getWritableDatabase().insert(TABLE, null, toValues(task));
    }

    public void update(DownloadTask task) {
        // Changes nothing when no row has this url, so a task must be inserted before its updates
        // are kept.
        getWritableDatabase().update(TABLE, toValues(task), "url = ?", new String[]{task.getUrl()});
    }

    public void delete(DownloadTask task) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{task.getUrl()});
    }

    /**
     * The stored task for this url, or null.
     */
    public DownloadTask query(String url) {
        ArrayList<DownloadTask> tasks = select("url = ?", new String[]{url});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public ArrayList<DownloadTask> queryAll() {
        return select(null, null);
    }

    public ArrayList<DownloadTask> queryDownloaded() {
        return select("downloadState = ?", new String[]{DownloadState.FINISHED.name()});
    }

    public ArrayList<DownloadTask> queryUnDownloaded() {
        // Everything not finished, so paused, failed and downloading tasks all come back here.
        return select("downloadState != ?", new String[]{DownloadState.FINISHED.name()});
    }

    private static ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("url", task.getUrl());
        values.put("filePath", task.getFilePath());
        values.put("fileName", task.getFileName());
        values.put("title", task.getTitle());
        // The state is stored by enum name, and select turns it back with valueOf, which throws
        // for a name no longer in DownloadState.
        values.put("downloadState", task.getDownloadState().name());
        values.put("finishedSize", task.getFinishedSize());
        values.put("totalSize", task.getTotalSize());
        return values;
    }

    /**
     * Tasks in the order they were added; the percent is worked out from the sizes.
     */
    private ArrayList<DownloadTask> select(String selection, String[] selectionArgs) {
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "rowid");
        while (cursor.moveToNext()) {
            DownloadTask task = new DownloadTask(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            task.setDownloadState(DownloadState.valueOf(cursor.getString(4)));
            task.setFinishedSize(cursor.getLong(5));
            task.setTotalSize(cursor.getLong(6));
            // Multiplies before dividing to keep integer precision: 250 of 1000 bytes gives 25; an
            // unknown total of 0 gives 0 instead of dividing by zero.
            task.setPercent(task.getTotalSize() > 0 ? (int) (task.getFinishedSize() * 100 / task.getTotalSize()) : 0);
            tasks.add(task);
        }
        cursor.close();
        return tasks;
    }
}

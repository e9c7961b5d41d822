/*
 * Stands in for the MediaStore video table with an in-memory SQLite table, registered under the
 * MediaStore authority. The app's own queries and deletes run against rows the test supplies.
 * install() comes first: it clears FileProvider's cached roots and creates the provider, whose
 * onCreate builds the table. addVideo then writes a real zero-filled file and inserts a row
 * pointing at it, and count reports how many rows remain. Query and delete hand the caller's
 * selection straight to the one table, whatever the uri; insert, update and getType do nothing.
 */
package com.evmevex.sunwayapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * MediaStore's video table for tests (Robolectric has no media provider): an in-memory SQLite
 * table that takes the app's own selections.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    static FakeMediaStore install() {
        // The videos are made under this test's external storage: FileProvider must not keep the
        // root an earlier test had.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Robolectric creates and attaches the provider and runs onCreate, so content resolver
        // calls for MediaStore.AUTHORITY reach this instance and its fresh table.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Makes the file under external storage and its MediaStore row; returns the file. */
    File addVideo(String folder, String title, long duration, int size, long dateTaken) throws Exception {
        // The folder becomes a directory and the title the base name, e.g. ("Camera", "beach")
        // gives <external storage>/Camera/beach.mp4.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + title + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is exactly size zero bytes long, so the _size column matches what a reader
            // of the file finds, e.g. 1024 bytes for a shared video.
            out.write(new byte[size]);
        }
        ContentValues values = new ContentValues();
        // DATA carries the absolute path the app opens, and BUCKET_DISPLAY_NAME the folder the app
        // groups rows by.
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder);
        // Goes to the table directly rather than through insert(), which returns null; _id is
        // assigned automatically, and the MediaStore column constants must match the column names
        // created in onCreate.
        db.insert("video", null, values);
        return file;
    }

    int count() {
        return (int) android.database.DatabaseUtils.queryNumEntries(db, "video");
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database that lives only as long as this provider, so
        // each install starts with no rows.
        db = SQLiteDatabase.create(null);
        // The resolution column is never filled by addVideo, so it reads as null.
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER, _size INTEGER, datetaken INTEGER, bucket_display_name TEXT, resolution TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every video uri the app queries reads this one table with the
        // app's own projection, selection and sort.
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; the tests check the effect afterwards through
        // count().
        return db.delete("video", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Stores taken photos in a local SQLite table of image URI, taken time and sent time, and offers
 * loaders and tasks over that table. Reads go through a NovoLoader cursor or a direct query, while
 * writes are packaged as NovoTasks for TaskManager. Every access opens the database through a
 * fresh helper, which creates the table the first time. createImageUri supplies the file a camera
 * capture is written to, and the delete task removes both the rows and their files.
 */
package photos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;

import com.goinnovo.sdk.rest.NovoLoader;
import com.goinnovo.sdk.tasks.NovoTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoManager {

    private static final String TABLE = "photos";
    /**
     * All queries share this column order, so callers read uri at index 1, taken_time at 2 and
     * sent_time at 3.
     */
    private static final String[] COLUMNS = {"_id", "uri", "taken_time", "sent_time"};

    // The cursor of all photos, newest first.
    public static NovoLoader<Cursor> createLoader(Context context) {
        return new NovoLoader<Cursor>(context) {
            @Override
            protected Cursor load() {
                // Photos with the same taken time fall back to the newer id first, so the order is
                // stable.
                Cursor cursor = open(getContext()).query(
                        TABLE, COLUMNS, null, null, null, null, "taken_time DESC, _id DESC");
                // Fills the cursor here, off the main thread.
                cursor.getCount();
                return cursor;
            }
        };
    }

    /**
     * The caller must close the cursor; an unknown id gives an empty cursor.
     */
    public static Cursor queryPhoto(Context context, long photoId) {
        return open(context).query(TABLE, COLUMNS, "_id = ?",
                new String[] {String.valueOf(photoId)}, null, null, null);
    }

    // Stores a photo taken now and not sent yet; the task's value is its id.
    public static NovoTask createPhotoTask(final Uri imageUri) {
        return context -> {
            ContentValues values = new ContentValues();
            values.put("uri", imageUri.toString());
            values.put("taken_time", System.currentTimeMillis());
            values.put("sent_time", 0);
            try (SQLiteDatabase db = open(context)) {
                // The task's value is the new row id as a Long; insertOrThrow turns a failed
                // insert into an error in the task result rather than a return of -1.
                return db.insertOrThrow(TABLE, null, values);
            }
        };
    }

    // Deletes the photos' rows and their image files.
    public static NovoTask createDeleteTask(final List<Long> photoIds) {
        return context -> {
            try (SQLiteDatabase db = open(context)) {
                for (Long photoId : photoIds) {
                    String[] args = {String.valueOf(photoId)};
                    try (Cursor cursor = db.query(TABLE, new String[] {"uri"}, "_id = ?", args,
                            null, null, null)) {
                        // The file is deleted before the row, while its URI can still be read. A
                        // row that is already gone is skipped, and a failed file delete is
                        // ignored.
                        if (cursor.moveToFirst())
                            new File(Uri.parse(cursor.getString(0)).getPath()).delete();
                    }

                    db.delete(TABLE, "_id = ?", args);
                }
            }

            // Counts the ids that were asked for, not the rows actually deleted.
            return photoIds.size();
        };
    }

    // A new image file in the app's pictures folder, or null without storage.
    public static Uri createImageUri(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            // createTempFile creates the empty file now, with a unique name that starts with IMG_
            // and ends with .jpg.
            return folder != null ? Uri.fromFile(File.createTempFile("IMG_", ".jpg", folder)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static SQLiteDatabase open(Context context) {
        // Version 1 with no upgrade steps; the table is created the first time the database file
        // is opened.
        return new SQLiteOpenHelper(context, "photos.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uri TEXT NOT NULL, taken_time INTEGER NOT NULL,"
                        + " sent_time INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }
}

/*
 * Stores one row per intruder photo in SQLite, keyed by file path, and lists the rows in reverse
 * insertion order. Every public method opens the database through the helper and closes it before
 * returning, so no connection stays open between calls.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.IntruderItem;

/**
 * The intruder selfies: the "intruders" table (path, time, app_name) of intruders.db, one row a
 * photo taken by the lock screen.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "intruders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE intruders (path TEXT PRIMARY KEY, time TEXT, app_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Newest first.
     */
    public List<IntruderItem> getIntruders() {
        final List<IntruderItem> intruders = new ArrayList<>();
        // Sorting by the implicit rowid, descending, puts the most recently inserted rows first.
        try (Cursor cursor = getReadableDatabase().query("intruders", new String[]{"path", "time", "app_name"},
                null, null, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                intruders.add(new IntruderItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        close();
        return intruders;
    }

    public void deleteIntruder(String path) {
        // Only the row is removed; the image file at that path is left on disk.
        getWritableDatabase().delete("intruders", "path = ?", new String[]{path});
        close();
    }

    /**
     * Records a selfie the lock screen took while appName was being opened.
     */
    public void addSelfie(String path, String time, String appName) {
        final ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("time", time);
        values.put("app_name", appName);
        // CONFLICT_REPLACE overwrites an earlier row with the same path instead of failing.
        getWritableDatabase().insertWithOnConflict("intruders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }
}

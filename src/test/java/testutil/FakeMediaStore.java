/*
 * A ContentProvider registered under MediaStore's authority keeps one in-memory SQLite table.
 * add() writes a real file and records a row for it, query() narrows results by the URI's media
 * kind and trailing id, and openFile() opens the recorded path. await() pumps the main looper
 * while the app's Rx work runs on other threads.
 */
package testutil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the device's MediaStore (authority "media") in tests: one SQLite table of the
 * files a test made, answering the app's queries as written and opening the files.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Made in onCreate with no path, so it lives in memory, and each register() gets an empty
     * table.
     */
    private SQLiteDatabase db;

    public static FakeMediaStore register() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Runs the main looper until the condition holds; the app's loads and copies run on Rx threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. The last idle and check catch a condition met
        // during the final round.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT, media_type INTEGER,"
                + " datetaken INTEGER, duration INTEGER, album_id INTEGER)");
        return true;
    }

    /** Writes a file under Pictures/Movies/Music/folder (or just records the path when content is null). */
    public File add(String folder, String name, int mediaType, String content) throws Exception {
        // 2 → Music, 3 → Movies, anything else → Pictures. query() filters on these same
        // media_type numbers: 1 images, 2 audio, 3 video.
        String dir = mediaType == 2 ? Environment.DIRECTORY_MUSIC : mediaType == 3 ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        // For example, add("Trip", "a.jpg", 1, "x") writes Pictures/Trip/a.jpg under external
        // storage.
        File file = new File(Environment.getExternalStoragePublicDirectory(dir), folder + "/" + name);
        if (content != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        // Files in the same folder share a bucket id through the folder's hash. nanoTime makes
        // later rows sort later by datetaken. Duration and album are the same fixed values on
        // every row.
        row.put("bucket_id", folder.hashCode());
        row.put("bucket_display_name", folder);
        row.put("media_type", mediaType);
        row.put("datetaken", System.nanoTime());
        row.put("duration", 125000);
        row.put("album_id", 7);
        db.insert("files", null, row);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        // The parentheses stop the appended ANDs from binding into an OR in the caller's
        // selection. A null selection becomes "1", which matches all rows.
        String where = selection == null ? "1" : "(" + selection + ")";
        if (path.contains("images")) where += " AND media_type=1";
        if (path.contains("audio")) where += " AND media_type=2";
        if (path.contains("video")) where += " AND media_type=3";
        // A numeric last segment is a row id, so .../images/media/5 gives "1 AND media_type=1 AND
        // _id=5".
        if (path.get(path.size() - 1).matches("\\d+")) where += " AND _id=" + ContentUris.parseId(uri);
        return db.query("files", projection, where, args, null, null, sort);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Reuses query(), so the kind and id filters apply. Only the first row is opened, and it
        // is always opened read-only whatever mode is asked.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * No type is given, inserts throw, and deletes and updates change nothing and report 0 rows.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

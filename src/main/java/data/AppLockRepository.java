/*
 * Keeps two views of the locked apps: rows in an SQLite table written through setLockState, and an
 * in-memory LiveData set read from those rows once, when the single instance is built. lockApp and
 * unlockApp change only the live set, publish a fresh copy to the observers registered through
 * observe, and then call MyAppLockService.ensureRunning. getInstance builds a new instance
 * whenever a different application context arrives.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import calculator.service.MyAppLockService;
import manager.AppLockManager;
import java.util.HashSet;





/**
 * The locked-apps store: each package's lock state (1 locked, 0 not) in the "apps" table of
 * applock.db, and the set of packages locked at this moment, which the lock detectors follow.
 */
public class AppLockRepository extends SQLiteOpenHelper {
    private static AppLockRepository instance;

    private final Context application;
    /**
     * Field initializers run after the super constructor, so the helper can open the database
     * here; the live value therefore starts as a set and is never null.
     */
    private final MutableLiveData<HashSet<String>> lockedApps = new MutableLiveData<>(getLockedPackages());

    private AppLockRepository(Context application) {
        super(application, "applock.db", null, 1);
        this.application = application;
    }

    /**
     * One store per application: a new application (as in each test) opens its own.
     */
    public static synchronized AppLockRepository getInstance(Context context) {
        // Contexts are compared by identity, and only the application context is stored, never the
        // caller's.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AppLockRepository(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package is the primary key, so each package has at most one row.
        db.execSQL("CREATE TABLE apps (package TEXT PRIMARY KEY, state INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves the package's lock state, replacing an earlier one.
     */
    public void setLockState(String packageName, int state) {
        final ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("state", state);
        // CONFLICT_REPLACE turns a second save for the same package into an overwrite; the live
        // set is not touched here.
        getWritableDatabase().insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Adds the package to the apps locked now; a lock detector is started if none runs.
     */
    public void lockApp(String packageName) {
        // A new set is built and published instead of changing the current one, so a value an
        // observer already holds is never modified. setValue must be called on the main thread.
        final HashSet<String> apps = new HashSet<>(lockedApps.getValue());
        apps.add(packageName);
        lockedApps.setValue(apps);
        MyAppLockService.ensureRunning(application);
    }

    /**
     * Takes the package out of the apps locked now; with none left the detector stops.
     */
    public void unlockApp(String packageName) {
        final HashSet<String> apps = new HashSet<>(lockedApps.getValue());
        apps.remove(packageName);
        lockedApps.setValue(apps);
        MyAppLockService.ensureRunning(application);
    }

    /**
     * The lock detectors follow the locked packages while the owner is started.
     */
    public void observe(LifecycleOwner owner, Observer<HashSet<String>> observer) {
        lockedApps.observe(owner, observer);
    }

    /**
     * At least one app is locked, so a lock detector has work.
     */
    public boolean isEnabled() {
        return !lockedApps.getValue().isEmpty();
    }

    /**
     * Ends the "unlocked for now" of the app last unlocked: it locks again when next opened.
     */
    public void relockAll() {
        AppLockManager.getInstance().clearAllowedPackage();
    }

    /**
     * The packages stored as locked (state 1), which the live set starts from.
     */
    public HashSet<String> getLockedPackages() {
        final HashSet<String> packages = new HashSet<>();
        // The state is bound as the text "1"; the INTEGER column's affinity makes it compare with
        // the stored 1, so rows (a, 1) and (b, 0) give {a}.
        try (Cursor cursor = getReadableDatabase().query("apps", new String[]{"package"}, "state = ?", new String[]{"1"}, null, null, null)) {
            while (cursor.moveToNext()) packages.add(cursor.getString(0));
        }
        return packages;
    }
}

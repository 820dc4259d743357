/*
 * Lists the device's audio files in a searchable, selectable list and returns the chosen file
 * paths to the caller as the activity result. On creation a background task reads the media store
 * through loadAudioFiles, then fills the header and an adapter on the UI thread. Search text
 * filters the full list kept in audioList and hands the matches to the adapter. When the
 * "faceDown" preference is set, an accelerometer listener runs a stored action once the phone lies
 * screen down. After onStop, a one-second timer finishes this and other activities if a call is
 * active, another app is in front, or the screen is off.
 */
package test.multiAudio;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.AppFonts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calculator.vault.CalculatorActivity;
import com.calculator.vault.ImportActivity;
import com.calculator.vault.MainActivity;
import com.calculator.vault.R;
import test.multiImage.MediaItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPhotoActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AudioSelection.Listener {
    Toolbar toolbar;
    RecyclerView recyclerView;
    AudioAdapter adapter;
    SearchView searchView;
    ImageView albumThumb;
    /**
     * Full unfiltered result of the last load. It stays empty until the background task finishes,
     * and every search filters this list rather than the adapter's current one.
     */
    ArrayList<MediaItem> audioList = new ArrayList<>();
    TextView albumNameText;
    TextView countText;
    TextView selectedCountText;
    PowerManager powerManager;
    TelephonyManager telephonyManager;

    /**
     * Matching is a case-insensitive substring test on each item's name, and input order is kept.
     * An empty query matches every item, because every string contains the empty string.
     */
    private List<MediaItem> filterList(List<MediaItem> list, String query) {
        query = query.toLowerCase();
        List<MediaItem> filteredModeList = new ArrayList<>();
        for (MediaItem model : list) {
            final String text = model.name.toLowerCase();
            if (text.contains(query)) {
                filteredModeList.add(model);
            }
        }
        return filteredModeList;
    }

    /**
     * Read by onCreateOptionsMenu to show or hide the toolbar option group. It is set false when
     * no audio is found.
     */
    boolean menuVisible = true;


    /**
     * Queries every column of the external audio table and builds one item per row from the file
     * path, its file name, the album id and the duration. A row that fails to convert is logged
     * and skipped, so a single bad row does not drop the rest. Any failure of the query itself
     * returns whatever was collected so far, possibly an empty list.
     */
    private ArrayList<MediaItem> loadAudioFiles() {
        ArrayList<MediaItem> audio = new ArrayList<>();
        try {

            ContentResolver contentResolver = getContentResolver();

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = contentResolver.query(uri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int albumIdIndex = cursor.getColumnIndex
                        (MediaStore.Audio.Media.ALBUM_ID);
                int dataIndex = cursor.getColumnIndex
                        (MediaStore.Audio.Media.DATA);
                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                do {
                    try {
                        long albumId = cursor.getLong(albumIdIndex);
                        String data = cursor.getString(dataIndex);
                        String duration = cursor.getString(durationIndex);

                        MediaItem mediaItem = new MediaItem(data, true, new File(data).getName(), true);
                        // The album id is appended to the album-art content URI, giving a
                        // per-album art URI that Glide later loads.
                        mediaItem.setAlbumArtUri(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId));
                        // The media store gives duration in milliseconds; formatDuration turns it
                        // into minutes and seconds.
                        mediaItem.setDuration(formatDuration(duration));
                        audio.add(mediaItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
            // Closed outside the row loop so the cursor is released even when it held no rows.
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audio;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, because filtering
        // already happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // There is nothing to filter before the audio has loaded.
        if (adapter == null) return false;
        // Filtering always starts from the full list, so deleting characters brings back items
        // that an earlier, longer query hid.
        final List<MediaItem> filteredModeList = filterList(audioList, query);
        adapter.updateList(filteredModeList);
        recyclerView.a(0);
        return false;
    }

    @Override
    public void updateSelectionCount(int count) {

        // Called by the adapter through AudioSelection.Listener whenever its selection changes.
        selectedCountText.setText(count+" items(s) selected");

    }
    /**
     * Converts a millisecond count into m:ss with the seconds zero-padded. For example, "185000"
     * becomes 185 s, which is 3 minutes and 5 seconds, shown as "3:05". A null or non-numeric
     * value reaches Long.valueOf, throws NumberFormatException, and yields a single space.
     */
    public String formatDuration(String duration) {
        String finalDuration = " ";
        String min = null;
        String sec = null;
        try {
            finalDuration = String.valueOf(duration);

            if (finalDuration != null) {
                long dur = Long.valueOf(duration) / 1000;
                min = String.valueOf((dur / 60));
                sec = String.valueOf((dur % 60));
                // The padding applies only below ten seconds. For example, 65 s gives "1:05", and
                // 75 s gives "1:15".
                finalDuration = (dur % 60 < 10) ? (min + ":0" + sec) : (min + ":" + sec);

            }

        } catch (NumberFormatException e) {
            finalDuration = " ";
        }
        return finalDuration;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search field, and only a second press leaves the activity.
        if (searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Latch that lets the face-down action fire only once. Nothing in this class sets it back to
     * false.
     */
    boolean actionTriggered;
    SensorManager sensorManager;
    Sensor sensor;
    String url;
    /**
     * Chooses the face-down action: 0 goes to the home screen, 1 launches a stored package, and 2
     * opens a stored URL.
     */
    public int selectedPos;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this screen is open. onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_import_audio);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppFonts.applyNightMode(findViewById(R.id.viewNightMode));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);
        albumThumb.setScaleType(ImageView.ScaleType.CENTER);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The thumbnail is a square a quarter of the screen width wide. For example, a
        // 1080-pixel-wide screen gives 270 × 270.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 120 / 480, width * 120 / 480);
        albumThumb.setLayoutParams(params);

        albumNameText = (TextView) findViewById(R.id.tv_albumName);
        albumNameText.setTypeface(AppFonts.typeface);
        setTitle("Audio Gallery");
        countText = (TextView) findViewById(R.id.tv_count);
        selectedCountText = (TextView) findViewById(R.id.tv_selected_count);
        countText.setTypeface(AppFonts.typeface);
        selectedCountText.setTypeface(AppFonts.typeface);



        // The media query runs off the UI thread. onPreExecute and onPostExecute run on the UI
        // thread, so they can touch views.
        new AsyncTask<Void, Void, ArrayList<MediaItem>>() {
            @Override
            protected void onPreExecute() {
                albumNameText.setText("Loading Audio");
                super.onPreExecute();
            }

            @Override
            protected ArrayList<MediaItem> doInBackground(Void... params) {
                return loadAudioFiles();
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> audioList) {
                // With no audio, the header is hidden, the empty notice is shown, and the options
                // menu is rebuilt without the toolbar group.
                if (audioList.size() < 1) {
                    findViewById(R.id.ll_header).setVisibility(View.GONE);
                    findViewById(R.id.tvNoAudio).setVisibility(View.VISIBLE);
                    menuVisible = false;
                    invalidateOptionsMenu();
                } else {
                    albumNameText.setText("Music List");
                    countText.setText(audioList.size() + " Audio(s)");
                    if (audioList.size() > 0) {
                        // The first item's album art is loaded, center-cropped and made circular.
                        // If the load fails, the audio drawable is shown instead.
                        Glide
                                .with(getApplicationContext()).load(audioList.get(0).getAlbumArtUri()).asBitmap().centerCrop().error(R.drawable.audio).into(new BitmapImageViewTarget(albumThumb) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                albumThumb.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                        // Stored on the activity so later searches can filter it. The adapter gets
                        // its own copy, so updating the adapter's list leaves the full list
                        // intact.
                        AudioPhotoActivity.this.audioList = audioList;
                        adapter = new AudioAdapter(AudioPhotoActivity.this, new ArrayList<>(AudioPhotoActivity.this.audioList), AudioPhotoActivity.this);
                        adapter.setSelection(0);
                        recyclerView.setAdapter(adapter);
                    }

                }
            }
        }.execute();


        try {

            // The face-down listener is set up only when the preference is on. Any failure here,
            // such as a device with no accelerometer, is ignored, and the listener stays off.
            if (prefs.getBoolean("faceDown",false)) {
                selectedPos = prefs.getInt("selectedPos", 0);

                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                // Registered here and again in onResume. onStop unregisters it, so it listens only
                // while the activity is visible.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }catch (Exception e){

        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.import_audio_menu, menu);
        // Uses the value set by the load task; invalidateOptionsMenu rebuilds the menu after
        // menuVisible changes.
        menu.setGroupVisible(R.id.toolbar_option, menuVisible);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        try {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            // Sets TextView's private cursor drawable field on the search text by reflection. If
            // the field is missing or inaccessible, the exception is only logged and the default
            // cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.edit_text_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_Lock) {
            // The chosen paths go back to the caller, and the caller's "isFromSd" flag is passed
            // back unchanged. With nothing selected, the activity stays open and shows a toast.
            ArrayList<String> paths = adapter.getSelectedPaths();
            if (!paths.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("paths", paths);
                intent.putExtra("isFromSd", getIntent().getBooleanExtra("isFromSd", false));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, "must select at least One Audio", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.item_select_all) {
            adapter.selectAll();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Every branch, including the handled ones, ends in the superclass call, and its return
        // value is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Sets the exit animation used when this activity leaves the screen.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();

    }

    @Override
    protected void onResume() {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        try {
            if (sensorManager != null) {
                // Restores the listener that onStop removed. The check on sensorManager skips this
                // when the face-down preference was off at creation.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
       public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }


        // The timer task runs on the Timer's own thread, so its finish calls and activity start
        // run off the UI thread, and any exception is silently discarded.
        if (telephonyManager != null) {
            // After a short delay, close the vault if a call is active, another app is in front, or the screen is off
            final TimerTask checkIsValid = new TimerTask() {

                @Override
                public void run() {

                    try {
                        // Finishes this activity and the ones held in MainActivity.instance and
                        // ImportActivity.instance when a call is active or the foreground package
                        // is not this app.
                        if (AppFonts.isCallActive(telephonyManager)		|| (!AppFonts.getForegroundPackage(getApplicationContext()).equals(getPackageName()))) {
                            MainActivity.instance.finish();
                            ImportActivity.instance.finish();
                            AudioPhotoActivity.this.finish();
                        }
                        final boolean isScreenOn = AppFonts.isScreenOn(powerManager);
                        // A screen that is off also brings up CalculatorActivity before the same
                        // three activities are finished.
                        if (!isScreenOn) {
                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                            MainActivity.instance.finish();
                            ImportActivity.instance.finish();
                            AudioPhotoActivity.this.finish();
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // One-shot check after 1000 ms. Each onStop schedules it on a new Timer.
            new Timer().schedule(checkIsValid, 1000);
        }
    }

    // Fires the configured face-down action once the device lies screen down
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            try {
                float z = event.values[2];
                // The z axis reads about -9.8 m/s² when gravity points out through the screen,
                // which happens when the phone lies face down. For example, -9.7 passes, while
                // +9.8, reading face up, does not.
                if ((z > -10.0f) && (z < -9.0f)) {
                    if (!actionTriggered) {
                        actionTriggered = true;
                    } else {
                        return;
                    }


                    // The stored package name is handed to AppFonts.launchApp.
                    if (selectedPos == 1) {
                        String packageName = prefs.getString("Package_Name",null);
                        AppFonts.launchApp(getApplicationContext(),getPackageManager(),packageName);
                    }


                    if (selectedPos == 2) {
                        url = prefs.getString("URL_Name", null);
                        // The stored URL is opened with a view intent. Any failure, such as no app
                        // able to handle the intent, is caught and logged by the outer handler.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    if (selectedPos == 0) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        // The new-task flag is set on the home intent before it is started.
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };
}

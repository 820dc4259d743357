/*
 * Shows the photos of one media-store album, named by the "albumName" extra, in a selectable grid
 * and hands the chosen file paths back to the caller as the activity result. onCreate loads the
 * list off the main thread through photoListByAlbum, then fills the header and a
 * MyGridImageAdapter, which reports selection counts back through onItemSelected. When the
 * "faceDown" preference is set, an accelerometer listener reacts to the phone being turned face
 * down; onResume registers it and onStop unregisters it. onStop also schedules a one-second check
 * that closes the vault's screens when a call rings, another app comes to the front or the screen
 * goes off.
 */
package test.multiImage;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calculator.vault.CalculatorActivity;
import com.calculator.vault.ImportActivity;
import com.calculator.vault.MainActivity;
import com.calculator.vault.R;
import com.google.analytics.tracking.android.EasyTracker;

import interfaces.GalleryItemSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewImagePhotoActivity extends Activity implements View.OnClickListener, GalleryItemSelectListener {

	private GridView mGridView = null;
	ImageView ivThumb;
	TextView tvName;
	MyGridImageAdapter adapter;
	TextView tvCount, tvSelected;

	// Sensor listener
	private SensorEventListener accelerometerListener;
	/**
	 * Set on the first face-down reading so the face-down action runs only once; nothing in this
	 * class sets it back to false.
	 */
	boolean isOpened;
	/**
	 * Face-down action read from the "selectedPos" preference: 0 goes to the home screen, 1
	 * launches the stored package and 2 opens the stored URL.
	 */
	public int newPosition;
	String URLInput;
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	SharedPreferences prefs;
	PowerManager manager;
	TelephonyManager tmanager;
	boolean isFiles;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// sensorManager stays null unless the face-down preference was on in onCreate, so the
		// listener is only removed when it was set up.
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(accelerometerListener);
			}
		} catch (Exception e) {
		}
		EasyTracker.getInstance(this).activityStop(this);

		// Close the vault when the user leaves the app, a call rings or the screen turns off
		if (tmanager != null) {
			// Runs one second after onStop, so a short switch inside the app has time to bring its
			// own activity to the front before the check. Any exception, such as one from a static
			// activity reference, is swallowed.
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					try {
						if (Utils.isRinging(tmanager)
								|| !Utils.getInActivityProcess(
										getApplicationContext()).equals(
										getPackageName())) {
							MainActivity.main.finish();
							NewImageAlbumActivity.act.finish();
							ImportActivity.act.finish();
							NewImagePhotoActivity.this.finish();
						}
						if (!Utils.isScreenOn(manager)) {
							NewImagePhotoActivity.this
									.startActivity(new Intent(
											getApplicationContext(),
											CalculatorActivity.class));
							MainActivity.main.finish();
							NewImageAlbumActivity.act.finish();
							ImportActivity.act.finish();
							NewImagePhotoActivity.this.finish();
						}
					} catch (Exception e) {
					}
				}
			};
			// A new Timer is created on every stop; the task runs once.
			new Timer().schedule(tt, 1000);
		}
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		// Registers the listener again after onStop removed it, but only if onCreate created the
		// sensor manager.
		try {
			if (sensorManager != null) {
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while this grid is shown; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);

		View vNightMode=(View) findViewById(R.id.viewNightMode);
		Utils.setViewNightMode(vNightMode);
		
		findViewById(R.id.head).setBackgroundColor(
				getResources().getColor(R.color.toolbar_color_unselected));

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		manager = (PowerManager) getSystemService(POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		mGridView = (GridView) findViewById(R.id.gridview);
		ivThumb = (ImageView) findViewById(R.id.iv_albumThumb);

		// The thumbnail is 120/480 of the screen width in portrait, or of h in landscape or on
		// tablets; for example, w = 1080 gives a 270 by 270 square.
		int w = com.example.albumwisegallary.Utils.w;
		int h = com.example.albumwisegallary.Utils.h;

		if (NewImageAlbumActivity.isLandscape || NewImageAlbumActivity.isTab) {
			ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(h * 120 / 480, h * 120 / 480));
		}
		else {
			ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(w * 120 / 480, w * 120 / 480));
		}

		tvName = (TextView) findViewById(R.id.tv_albumName);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvSelected = (TextView) findViewById(R.id.tv_selected_count);

		tvName.setTypeface(Utils.tf);
		tvCount.setTypeface(Utils.tf);
		tvSelected.setTypeface(Utils.tf);

		accelerometerListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {

				try {
					// values[2] is acceleration on the axis through the screen; a reading near
					// -9.8 means the screen faces the ground, while a reading near +9.8 (face up)
					// does nothing.
					float z_value = event.values[2];
					if (z_value > 9 && z_value < 10) {
					} else if (z_value > -10 && z_value < -9 && !isOpened) {
						isOpened = true;
						if (newPosition == 1) {
							String packageName = prefs.getString("Package_Name", null);
							Utils.launchApp(getApplicationContext(), getPackageManager(), packageName);
						}
						if (newPosition == 2) {
							URLInput = prefs.getString("URL_Name", null);
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URLInput));
							startActivity(i);
						}
						if (newPosition == 0) {
							Intent it_Home = new Intent(Intent.ACTION_MAIN);
							it_Home.addCategory(Intent.CATEGORY_HOME);
							it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it_Home);
						}
					}
				} catch (Exception exc) {
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		// dirName is captured by the AsyncTask below and used as the bucket name in the query and
		// as the header title.
		String dirName = getIntent().getStringExtra("albumName");
		new AsyncTask<Void, Void, ArrayList<ImagesImageModel>>() {

			@Override
			protected ArrayList<ImagesImageModel> doInBackground(Void... params) {
				return photoListByAlbum(dirName);
			}

			protected void onPostExecute(ArrayList<ImagesImageModel> result) {
				tvName.setText("" + dirName);
				tvCount.setText(result.size() + " Picture(s)");

				// An empty album hides the header, the confirm button and the grid, and shows the
				// "no image" text instead.
				if (result.size() < 1) {
					findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_header).setVisibility(View.GONE);
					findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
					mGridView.setVisibility(View.GONE);
				}
				else {

					// The first image, which is the newest because the query sorts by date taken
					// descending, is loaded as a bitmap and shown as a circular thumbnail.
					Glide.with(getApplicationContext()).load(result.get(0).path).asBitmap().centerCrop()
							.error(R.drawable.error_image).into(new BitmapImageViewTarget(ivThumb) {
								@Override
								protected void setResource(Bitmap resource) {
									RoundedBitmapDrawable circularBitmapDrawable =
											RoundedBitmapDrawableFactory.create(getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									ivThumb.setImageDrawable(circularBitmapDrawable);
								}
							});

					// The activity is passed as the GalleryItemSelectListener, so selection
					// changes in the grid reach onItemSelected.
					adapter = new MyGridImageAdapter(NewImagePhotoActivity.this, result, false, NewImagePhotoActivity.this);
					adapter.setVisible(View.VISIBLE);
					mGridView.setAdapter(adapter);
				}
			}
		}.execute();

		findViewById(R.id.rlGetSelected).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is selected before the images have loaded.
				if (adapter == null) return;
				ArrayList<String> listPaths = adapter.getSelectedModel();
				// Confirming with nothing selected keeps the screen open and shows a toast instead
				// of returning an empty list.
				if (!listPaths.isEmpty()) {
					Intent it = new Intent();
					it.putExtra("paths", listPaths);
					// The selected paths go back to the caller under "paths".
					setResult(RESULT_OK, it);
					finish();
				}
				else {
					Toast.makeText(NewImagePhotoActivity.this,
							"must select atleast One Image", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Both buttons are handled in onClick below.
		findViewById(R.id.rlSelectAll).setOnClickListener(this);
		findViewById(R.id.rlDeselectAll).setOnClickListener(this);

		// Face-down action
		try {
			// The sensor is only set up when the preference is on; an exception, such as having no
			// accelerometer so that get(0) fails, leaves the face-down action off.
			if (prefs.getBoolean("faceDown", false)) {
				newPosition = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				accelerometerSensor = sensorManager
						.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception exc) {
		}
	}

	/**
	 * Queries external images whose bucket_display_name equals bucketName, newest first, and wraps
	 * each row's path in an ImagesImageModel. Any exception is printed and whatever was collected
	 * so far is returned, so callers get an empty list rather than null.
	 */
	private ArrayList<ImagesImageModel> photoListByAlbum(String bucketName) {
		ArrayList<ImagesImageModel> list = new ArrayList<ImagesImageModel>();
		try {
			String searchParams = "bucket_display_name = ?";

			final Cursor mPhotoCursor = this
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							null, searchParams, new String[] { bucketName }, "datetaken DESC");

			// moveToFirst runs only when there are rows, so the do-while body never reads an empty
			// cursor.
			if (mPhotoCursor.getCount() > 0) {
				mPhotoCursor.moveToFirst();
				do {
					// Column index 1 of the full row, which the query returns unprojected, is
					// taken as the file path; the file name shown is the last part of that path.
					String path = mPhotoCursor.getString(1);
					File f = new File(path);
					list.add(new ImagesImageModel(path, true, f.getName(), true));
				} while (mPhotoCursor.moveToNext());
				mPhotoCursor.close();
			}
			else {
				mPhotoCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// There is nothing to select before the images have loaded.
		if (adapter == null) return;
		switch (v.getId()) {
			case R.id.rlSelectAll:
				adapter.setAllSelected();
				break;

			case R.id.rlDeselectAll:
				adapter.clearSelection();
				break;
		}
	}

	@Override
	public void onItemSelected(int count) {
		// count comes from the adapter each time the selection changes, including select all and
		// deselect all.
		tvSelected.setText(count + " items(s) selected");
	}

}

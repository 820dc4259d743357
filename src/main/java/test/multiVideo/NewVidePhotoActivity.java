/*
 * Shows the videos of one MediaStore bucket, named by the "albumName" extra, in a selectable grid
 * and returns the chosen paths to the caller. The list is queried in an AsyncTask; once it holds
 * at least one video, a MyGridVideoAdapter is created with this activity as its selection
 * listener, and the header and count views are updated. The select-all, clear and get-selected
 * buttons are routed through onClick to the adapter. When the "faceDown" preference is set, an
 * accelerometer listener launches a chosen app, URL or the home screen. onStop schedules a
 * one-second check that may finish this and related activities.
 */
package test.multiVideo;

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
import android.util.DisplayMetrics;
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

import test.multiImage.ImagesImageModel;

public class NewVidePhotoActivity extends Activity implements View.OnClickListener, GalleryItemSelectListener{
	private GridView mGridView = null;
	TextView tvCount,tvName, tvSelected;
	ImageView ivThumb;
	MyGridVideoAdapter adapter;
	PowerManager manager;
	TelephonyManager tmanager;
	boolean isFiles;
	SharedPreferences prefs;
	
	String URLInput;
	SensorManager sensorManager ;
	Sensor accelerometerSensor ;
	/**
	 * Read from the "selectedPos" preference: 0 goes to the home screen, 1 launches the stored
	 * package, 2 opens the stored URL.
	 */
	public int newPosition;
	
	 /**
	  * Set on the first face-down reading and never reset in this class, so the action fires at
	  * most once per activity instance.
	  */
	 boolean isOpened ;
	 
	 @Override
	 public void onStart() {
		 super.onStart();
		 EasyTracker.getInstance(this).activityStart(this); 
	 }
	 
	 @Override
	 public void onStop() {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this);
	  
	   try {
		   // Stops sensor delivery while stopped; onResume registers the listener again.
		   if (sensorManager != null) 
				sensorManager.unregisterListener(accelerometerListener) ;
	   } catch (Exception e) {
		}
		   
			
		   if(tmanager!=null){
		
				
				// Runs on the Timer thread after 1000 ms. It finishes the activity chain through
				// static references when Utils.isRinging is true or when
				// Utils.getInActivityProcess returns a name other than this package. Any
				// exception, such as a null static reference, is swallowed and the remaining
				// finish calls are skipped.
				TimerTask tt = new TimerTask() {
					public void run() {
						try{
						if(Utils.isRinging(tmanager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())){
							MainActivity.main.finish();
							NewVideoAlbumActivity.act.finish();
							ImportActivity.act.finish();
							NewVidePhotoActivity.this.finish();
							
						}
						// When the screen is off, CalculatorActivity is started before the chain
						// is finished.
						if(!Utils.isScreenOn(manager)){
							startActivity(new Intent(getApplicationContext(),CalculatorActivity.class));
							MainActivity.main.finish();
							NewVideoAlbumActivity.act.finish();
							ImportActivity.act.finish();
							NewVidePhotoActivity.this.finish();
						} }catch(Exception e){
							
						}
					}};
					new Timer().schedule(tt, 1000);
			}		   
	 }
	 
	 @Override
		protected void onPause() {
			overridePendingTransition(0,R.anim.exit);
			super.onPause();
	 }
	 
	 @Override
		protected void onResume() {
			overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
			try {
				 // This only runs when onCreate set up the sensor.
				 if (sensorManager != null) 
				    sensorManager.registerListener(accelerometerListener, accelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);
				} catch (Exception e) {
		}
			 
			
			super.onResume();
		 }
 	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept on while this activity lives; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);
		View vNightMode = findViewById(R.id.viewNightMode);
		Utils.setViewNightMode(vNightMode);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		manager=(PowerManager)getSystemService(POWER_SERVICE);
		tmanager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		mGridView = (GridView)findViewById(R.id.gridview);
		
		ivThumb = (ImageView)findViewById(R.id.iv_albumThumb);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int w = displayMetrics.widthPixels;
		// The thumbnail is a quarter of the screen width: 1080 pixels gives 270 by 270.
		ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(w*120/480,w*120/480));
		tvName = (TextView)findViewById(R.id.tv_albumName);
		tvName.setTypeface(Utils.tf);
		TextView tvHeader = (TextView)findViewById(com.example.ptnlib.R.id.textView1);
		tvHeader.setText("Video Gallery");
		tvHeader.setTypeface(Utils.tf);
		tvCount = (TextView)findViewById(R.id.tv_count);
		tvSelected = (TextView)findViewById(R.id.tv_selected_count);
		tvCount.setTypeface(Utils.tf);
		tvSelected.setTypeface(Utils.tf);
		final String bucketName = getIntent().getStringExtra("albumName");
		// The query runs in doInBackground, off the main thread; onPostExecute updates the views
		// on the main thread.
		new AsyncTask<Void , Void, ArrayList<ImagesImageModel> >() {
			
			@Override
			protected void onPreExecute() {
				tvName.setText("Loading Videos");
				super.onPreExecute();
			}
			
			@Override
			protected ArrayList<ImagesImageModel> doInBackground(Void... params) {
				return photoListByAlbum(bucketName);
				
			}
			
			protected void onPostExecute(final ArrayList<ImagesImageModel> result) {
				tvName.setText(""+ bucketName);
				tvCount.setText( result.size()+" Video(s)");
				// With an empty result, no adapter is created, which is why onClick returns early
				// while adapter is null.
				if(result.size() > 0)
				{
					// The first row is the newest by DATE_TAKEN, decoded as a bitmap,
					// center-cropped and drawn as a circle.
					Glide.with(getApplicationContext()).load(result.get(0).path).asBitmap().centerCrop().error(R.drawable.error_video)
					.into(new BitmapImageViewTarget(ivThumb) {
				            @Override
				            protected void setResource(Bitmap resource) {
				                RoundedBitmapDrawable circularBitmapDrawable = 
				                    RoundedBitmapDrawableFactory.create(getResources(), resource);
				                circularBitmapDrawable.setCircular(true);
				                ivThumb.setImageDrawable(circularBitmapDrawable);
				            }
				        });
					adapter = new MyGridVideoAdapter(NewVidePhotoActivity.this,result,NewVidePhotoActivity.this);
					// Makes every toggle visible, since the adapter's default is GONE.
					adapter.setVisible(View.VISIBLE);
					mGridView.setAdapter(adapter);
				}
				
			};
			
		}.execute();
		
		findViewById(R.id.rlGetSelected).setOnClickListener(this);
		findViewById(R.id.rlSelectAll).setOnClickListener(this);
		findViewById(R.id.rlDeselectAll).setOnClickListener(this);
		
		
	//on face down
		try {
			   // When the preference is off, sensorManager stays null, and onStop skips it.
			   if (prefs.getBoolean("faceDown", false)) 
			    {
				    			        	
			        	newPosition =prefs.getInt("selectedPos", 0);
			        	
			        	sensorManager =(SensorManager) getSystemService(SENSOR_SERVICE);
						// Takes the first accelerometer; an empty sensor list throws, and the
						// catch below swallows it.
						accelerometerSensor = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER).get(0);

			        		
						 sensorManager.registerListener(accelerometerListener, accelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);

			         		
			                       } 
			           
			} catch (Exception e) {
		}
				
	}
	
	 /**
	  * Returns models in DATE_TAKEN descending order. The list is empty when no rows match or when
	  * the query throws.
	  */
	 private ArrayList<ImagesImageModel> photoListByAlbum(String album_name) {
			
			ArrayList<ImagesImageModel> list=new ArrayList<ImagesImageModel>();
		try{					
					String searchParams = "bucket_display_name = ?";
					Cursor mPhotoCursor = getContentResolver()
							.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									null, searchParams, new String[] { album_name },
									MediaStore.Video.Media.DATE_TAKEN + " DESC");
					if (mPhotoCursor.getCount() > 0) {
						mPhotoCursor.moveToFirst();
						do{
							// column 1 is read as the video's file path
							String filePath = mPhotoCursor.getString(1);
							File f=new File(filePath);
							list.add(new ImagesImageModel(filePath, true , f.getName(),true));
						}while(mPhotoCursor.moveToNext());
						mPhotoCursor.close();
						
			} else {
				mPhotoCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			return list;
	}
	 
	 private SensorEventListener accelerometerListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				try{

					// z is the acceleration along the screen's normal. A value such as -9.5 lies
					// in the (-10, -9) band and triggers the action, while a value between 9 and
					// 10 does nothing.
					float z_value = event.values[2];
					if ((z_value > 9) && (z_value < 10)) {

					} else if ((z_value > -10) && (z_value < -9)) {
						if(!isOpened){
						isOpened = true;
							if (newPosition==1) {
								String packageName = prefs.getString("Package_Name", null);
								Utils.launchApp(getApplicationContext(),getPackageManager(), packageName);
							}
							if (newPosition==2) {

								URLInput = prefs.getString("URL_Name", null);
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse(URLInput));
								startActivity(i);
							}
							if (newPosition==0) {

								
								Intent it_Home = new Intent(Intent.ACTION_MAIN);
								it_Home.addCategory(Intent.CATEGORY_HOME);
								it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(it_Home);
						     
								
							}
					}}

				}catch(Exception e){
					
				}

			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}

		};
	 
	 @Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	 
	@Override
	public void onClick(View v) {
		// the adapter only exists once the album has loaded with at least one video
		if (adapter == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.rlGetSelected:
			// Paths come back in grid order. If none are checked, a toast is shown and the
			// activity stays open.
			ArrayList<String> listPaths=adapter.getSelectedModel();
			if (!listPaths.isEmpty()){
					Intent it = new Intent();
					// The caller receives the list under "paths" together with RESULT_OK.
					it.putExtra("paths", listPaths);
					setResult(RESULT_OK, it);
					finish();

			}else{
				Toast.makeText(this, "must select atleast One Video", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rlSelectAll:
			adapter.setAllSelected();
			break;
		case R.id.rlDeselectAll:
			adapter.clearSelection();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemSelected(int count) {
		// Called by the adapter after every click and bulk change, with its running count.
		tvSelected.setText(""+count+" items(s) selected");
	}
}

/*
 * Watches the accelerometer through one shared instance and runs a saved action each time the
 * phone turns face down. start() registers the listener, and onSensorChanged() tracks the
 * face-down state from one reading to the next. runAction() reads the saved choice and launches an
 * activity. Calling start() again first unregisters, and stop() clears the state, so readings from
 * an earlier session do not carry over.
 */
package facedown;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import calculator.utility.PrefUtils;

/**
 * The face-down action chosen in the settings: when the phone is turned face down (the
 * accelerometer's z near -9.8), "selectedPos" picks what happens: 0 goes to the home screen (closes
 * this app), 1 opens the app "Package_Name", 2 opens the website "URL_Name". It acts once each time
 * the phone is turned face down.
 */
public class FaceDownManager implements SensorEventListener {
    private static final FaceDownManager INSTANCE = new FaceDownManager();

    private Context context;
    private SensorManager sensorManager;
    private boolean faceDown;

    public static FaceDownManager getInstance() {
        return INSTANCE;
    }

    /**
     * Listens to the accelerometer; a device without one does nothing.
     */
    public void start(Context context) {
        // Unregisters any earlier registration first, so repeated start() calls never leave the
        // listener registered twice.
        stop();
        // The application context is kept, so the shared instance holds no activity.
        this.context = context.getApplicationContext();
        sensorManager = ContextCompat.getSystemService(this.context, SensorManager.class);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        sensorManager = null;
        faceDown = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float z = event.values[2];
        // Only readings strictly between -10 and -9 count: z = -9.7 is face down, while -9.0 and
        // -10.2 are not.
        boolean nowFaceDown = z > -10 && z < -9;
        // Acts only on the change from not face down to face down; further face-down readings
        // leave faceDown true and run nothing.
        if (nowFaceDown && !faceDown) runAction();
        faceDown = nowFaceDown;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void runAction() {
        Intent intent;
        int action = PrefUtils.getInt("selectedPos", 0);
        if (action == 1) {
            // An empty or unknown package yields a null launch intent, which the check below turns
            // into no action.
            intent = context.getPackageManager().getLaunchIntentForPackage(PrefUtils.getString("Package_Name", ""));
        } else if (action == 2) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PrefUtils.getString("URL_Name", "")));
        } else {
            // Any value other than 1 or 2, including the default 0, opens the home screen.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        }
        if (intent == null) return;
        // Needed because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
            // no app opens the saved website
        }
    }
}

/*
 * Runs as a started Service that lays a full-screen PIN keypad over a locked app, the Wi-Fi switch
 * or the Bluetooth switch, and removes it once a correct four-digit PIN or a fingerprint is
 * accepted. onStartCommand acts only on the first non-null intent: it shows the overlay dialog,
 * and then initLockScreen reads the intent extras and preferences and wires up the keypad, the
 * optional fingerprint listener and the optional fake crash cover. Each key press goes through
 * keypadListener, which updates enteredPin, then updatePinDots, then checkPin. A match releases
 * the current package from a static locked set, or re-enables the radio, and stops the service.
 * Wrong entries are counted by onWrongPin, and at a configured count it captures a camera photo.
 * onDestroy releases the sound, the ad, the camera, the overlay and the receivers.
 */
package calculator.LockService;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import calculator.applock.AppLockCameraView;
import calculator.applock.MyAppLockService;
import calculator.applock.TouchFeedbackListener;
import calculator.applock.WindowChangeDetectingService;
import calculator.applock.AppFonts;

import com.calculator.vault.R;
import com.calculator.vault.ResetActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the fingerprint callbacks and the lock-event listener, so FingerprintAuthenticator
 * and the photo store can call back into it. All state lives in instance fields shared between
 * main-thread UI callbacks and the AsyncTask workers below.
 */
public class PinLockService extends Service
        implements FingerprintCallbacks.FingerprintListener, LockEventListener {
    /**
     * Played on dotsLayout after a wrong PIN. Its end listener, set in initLockScreen, clears the
     * dots and re-enables input.
     */
    Animation shakeAnimation;
    /**
     * Stored PIN read from preferences in initLockScreen. checkPin compares it only once
     * enteredPin reaches exactly four characters.
     */
    String password;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ToggleButton dot1, dot2, dot3, dot4;
    LinearLayout dotsLayout;
    /**
     * Digits typed so far. updatePinDots mirrors its length, and checkPin empties it after a wrong
     * entry.
     */
    String enteredPin = "";
    /**
     * Kept in step with enteredPin as one string per digit. It is appended on each digit, trimmed
     * on delete and cleared on a wrong PIN.
     */
    ArrayList<String> enteredKeys = new ArrayList<>();
    /**
     * Filled at the end of initLockScreen from the display metrics. The captured photo is
     * downsampled against these bounds.
     */
    private int screenWidth;
    private int screenHeight;
    boolean soundEnabled;
    /**
     * Guards onStartCommand so a second start command neither builds another overlay nor registers
     * the receivers a second time.
     */
    boolean serviceStarted = false;
    /**
     * Ratio of the current to the maximum music-stream volume, between 0 and 1. For example, level
     * 9 of 15 gives 0.6 for both click channels.
     */
    float soundVolume;
    SoundPool soundPool;
    /**
     * Set only by the SoundPool load-complete listener. Clicks are skipped until the sample has
     * finished loading.
     */
    boolean soundLoaded;
    int clickSoundId;
    /**
     * Stream id of the last click, stopped in onDestroy before the pool is released.
     */
    int soundStreamId;
    boolean vibrateEnabled;
    Vibrator vibrator;
    RelativeLayout mainLayout;
    private View lockView;
    /**
     * wifiLock, btLock and accessLock come from the start intent extras. They decide what is being
     * unlocked and whose static package set (WindowChangeDetectingService or MyAppLockService)
     * loses the current package on success.
     */
    boolean wifiLock;
    boolean btLock;
    boolean accessLock;
    /**
     * Registered for ACTION_USER_PRESENT in onStartCommand, although its onReceive body is empty.
     */
    BroadcastReceiver userPresentReceiver = new UserPresentReceiver();
    /**
     * Turning the screen off sends the user to the home screen and schedules a delayed close of
     * the lock.
     */
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PinLockService.this.goHome();
        }
    };
    String appLabel;
    private Intent startIntent;
    private ImageView fingerprintIcon;
    private FingerprintAuthenticator fingerprintAuthenticator;
    /**
     * Starts true and is cleared only by onFingerprintUnavailable. initLockScreen reads it right
     * after startListening, so it reflects only the callbacks that arrived before that check.
     */
    boolean fingerprintsEnrolled = true;
    boolean fingerprintRequested = false;
    WindowManager windowManager;
    /**
     * Set on a wrong PIN and cleared when the shake animation ends. While it is set, the keypad
     * listener ignores every click.
     */
    private boolean inputLocked;
    HomeKeyWatcher homeKeyWatcher;
    /**
     * Empty ImageView added straight to the window manager in onCreate to hold the screen in
     * portrait while the lock is up. onDestroy resets its orientation and removes it.
     */
    private ImageView overlayView;
    private Dialog overlayDialog;
    /**
     * touchDownX, touchUpX and swipeThreshold measure the horizontal drag on the fake crash
     * cover's button.
     */
    protected int touchDownX;
    private int swipeThreshold;
    protected int touchUpX;
    String selfieDir;
    AppLockCameraView selfieCameraView;
    /**
     * Wrong-attempt count at which a photo is taken, from the "tryCount" preference (default 1).
     */
    int selfieTryThreshold;
    Camera camera;
    /**
     * Angle in degrees handed to rotateBitmap when the captured photo is saved.
     */
    int cameraRotation;
    private AdView adView;
    /**
     * Mirrors the "isMute" preference (default true). When it is false, the system stream is muted
     * just before the capture and unmuted after the photo is stored.
     */
    boolean isMuted;
    Handler mainHandler = new Handler();
    /**
     * Set first in onDestroy so that a late fingerprint error cannot restart listening on a dead
     * service.
     */
    boolean destroyed = false;
    /**
     * Debounce flag for restarting fingerprint listening. It is cleared when a restart happens and
     * set back 200 ms later by enableInputRunnable.
     */
    boolean canAttempt = true;
    private Runnable enableInputRunnable = new Runnable() {

        public void run() {
            canAttempt = true;
        }
    };
    /**
     * Wrong PINs entered during this service instance, starting at 0.
     */
    private int tryCount;

    /**
     * Returns a new bitmap rotated by angle through a matrix over the full source, with filtering
     * on; the source is not recycled here. For example, a 640x480 source rotated 90 degrees comes
     * back 480x640.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            lockView =
                    LayoutInflater.from(this).inflate(R.layout.pin_lock_service_view, null);

            fingerprintIcon = (ImageView) lockView.findViewById(R.id.finger_status);

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            overlayView = new ImageView(this);
            overlayView.setVisibility(View.GONE);
            // The window is added with the sensor orientation, then switched to portrait and only
            // made visible after that update.
            WindowManager.LayoutParams params = createOverlayParams();
            windowManager.addView(overlayView, params);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager.updateViewLayout(overlayView, params);
            overlayView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.stop(soundStreamId);
            soundPool.release();
        }
        if (adView != null) {
            adView.destroy();
        }
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            System.gc();
        } catch (Exception ex) {
        }
        try {
            // Switches the orientation window back to unspecified before hiding and removing it,
            // so portrait is no longer enforced.
            WindowManager.LayoutParams params = createOverlayParams();
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            windowManager.updateViewLayout(overlayView, params);
        } catch (Exception ex) {
        }
        overlayView.setVisibility(View.GONE);
        // The outer try stops a failure here, for instance when onStartCommand never ran and these
        // fields were never set, from skipping the selfie hand-off and super.onDestroy.
        try {
            overlayView.setVisibility(View.GONE);
            homeKeyWatcher.stopWatch();
            // Fingerprint listening is stopped only under the same "isFinger" preference that
            // initLockScreen uses to start it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && prefs.getBoolean("isFinger", false)) {
                fingerprintAuthenticator.stopListening();
            }


            if (overlayDialog != null && overlayDialog.isShowing()) {
                overlayDialog.dismiss();
            }
            // Removing the orientation view and unregistering both receivers share one try,
            // because the receivers are registered only when onStartCommand ran.
            try {
                windowManager.removeView(overlayView);
                unregisterReceiver(userPresentReceiver);
                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // After a successful unlock, a photo record flagged by saveSelfieRecord ("showSelfie") is
        // shown through ShowSelfieService.
        if (unlockSucceeded && prefs.getBoolean("showSelfie", false)) {
            startService(new Intent(this, ShowSelfieService.class));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (serviceStarted) {
            return super.onStartCommand(intent, flags, startId);
        }
        serviceStarted = true;
        this.startIntent = intent;
        // The dialog is shown before initLockScreen so that the view wiring happens on the
        // already-attached lockView.
        showLockOverlay();
        initLockScreen();
        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, userPresentFilter);
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffFilter);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Appends the pressed digit, or drops the last one on delete, then plays the click, refreshes
     * the dots and checks the PIN. For example, "12" followed by r3 becomes "123", which lights
     * three dots, and checkPin waits for a fourth digit.
     */
    View.OnClickListener keypadListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!inputLocked) {
                switch (v.getId()) {
                    case R.id.r1:
                        enteredKeys.add("1");
                        enteredPin = enteredPin + "1";
                        break;
                    case R.id.r2:
                        enteredKeys.add("2");
                        enteredPin = enteredPin + "2";

                        break;
                    case R.id.r3:
                        enteredKeys.add("3");
                        enteredPin = enteredPin + "3";

                        break;
                    case R.id.r4:
                        enteredKeys.add("4");
                        enteredPin = enteredPin + "4";
                        break;
                    case R.id.r5:
                        enteredKeys.add("5");
                        enteredPin = enteredPin + "5";

                        break;
                    case R.id.r6:
                        enteredKeys.add("6");
                        enteredPin = enteredPin + "6";

                        break;
                    case R.id.r7:
                        enteredKeys.add("7");
                        enteredPin = enteredPin + "7";

                        break;
                    case R.id.r8:
                        enteredKeys.add("8");
                        enteredPin = enteredPin + "8";

                        break;
                    case R.id.r9:
                        enteredKeys.add("9");
                        enteredPin = enteredPin + "9";

                        break;
                    case R.id.r0:
                        enteredPin = enteredPin + "0";
                        enteredKeys.add("0");

                        break;
                    case R.id.rDelete:

                        // The regex ".$" matches the final character, so "123" becomes "12", and
                        // an empty PIN stays empty.
                        enteredPin = enteredPin.replaceFirst(".$", "");
                        if (!enteredKeys.isEmpty()) {
                            enteredKeys.remove(enteredKeys.size() - 1);
                        }
                        break;
                }
                // The click plays only after the sample has loaded and sound is enabled. Its
                // stream id is kept so that onDestroy can stop it.
                if (soundLoaded && soundEnabled) {
                    try {
                        soundStreamId =
                                soundPool.play(clickSoundId, soundVolume, soundVolume, 1, 0, 1.0f);
                    } catch (Exception ignored) {
                    }
                }
                updatePinDots();
                checkPin();
            }
        }
    };
    /**
     * Set by a PIN match or by the end of the reveal animation, and read in onDestroy to decide on
     * the selfie hand-off.
     */
    boolean unlockSucceeded = false;
    /**
     * Attached when fingerprint unlock is off, and also after a fingerprint lockout error. With
     * fingerprint on it only shows the lockout toast; otherwise it sends the user home, closes the
     * lock after 500 ms and opens ResetActivity as a new task, because it is launched from a
     * service context.
     */
    View.OnClickListener forgetListener = new View.OnClickListener() {

        public void onClick(View v) {
            if(prefs.getBoolean("isFinger", false)){
                Toast.makeText(getApplicationContext(), "To many attempts Try again in 30s.",
                        Toast.LENGTH_SHORT).show();
            }else {
                if (soundLoaded && soundEnabled) {
                    try {
                        soundPool.play(clickSoundId, soundVolume, soundVolume, 1, 0, 1.0f);
                    } catch (Exception ignored) {
                    }
                }
                goHome();
                Intent intent = new Intent(getApplicationContext(), ResetActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isFromReset", true);
                startActivity(intent);
            }
        }
    };

    /**
     * Collapses the view in a circular reveal centred at its bottom middle, running from the
     * larger dimension down to 0 over 500 ms. For example, 1080x1920 centres at (540, 1920) and
     * starts at radius 1920. The end and cancel listeners both hide mainLayout and finish the
     * unlock; only the end path sets unlockSucceeded.
     */
    private void revealView(final View view) {
        Animator anim =
                ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight(),
                        Math.max(view.getWidth(), view.getHeight()), 0);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(500);
        view.setVisibility(View.VISIBLE);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mainLayout.setVisibility(View.GONE);
                // Only app locks release a package here. The Wi-Fi and Bluetooth locks have
                // already re-enabled their radio in startUnlockAnimation.
                if (!wifiLock && !btLock) {
                    if (accessLock) {
                        WindowChangeDetectingService.lockedPackages.remove(WindowChangeDetectingService.currentPackage);
                    } else {
                        if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
                            MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                        }
                    }
                }
                unlockSucceeded = true;
                finishUnlock();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                mainLayout.setVisibility(View.GONE);
                if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
                    if (!wifiLock && !btLock) {
                        MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                    }
                }
                finishUnlock();
            }
        });
    }

    /**
     * Takes the picture once autofocus reports, whether or not focus succeeded. Camera exceptions
     * are swallowed.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        public void onAutoFocus(boolean success, Camera camera) {
            try {
                camera.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
            }
        }
    };


    /**
     * Gives a 40 ms buzz per key when vibration is enabled, and acts only at exactly four
     * characters. A match re-enables the locked radio, or releases the current package, and stops
     * the service without animation. A mismatch clears the entry, blocks input until the shake
     * ends, vibrates for 300 ms regardless of the vibration setting, and counts the try.
     */
    private void checkPin() {
        if (vibrateEnabled) {
            vibrator.vibrate(40);
        }
        if (enteredPin.length() == 4) {
            if (enteredPin.equals(password)) {
                unlockSucceeded = true;
                try {
                    // Clears the preference flag and turns the radio back on. If this throws, a
                    // toast reports it, but the unlock below still goes ahead.
                    if (wifiLock) {
                        prefsEditor.putBoolean("wifiDisabled", false);
                        prefsEditor.commit();
                        WifiManager wifiManager =
                                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(true);
                    } else if (btLock) {
                        prefsEditor.putBoolean("btDisabled", false);
                        prefsEditor.commit();
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        mBluetoothAdapter.enable();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),
                            "not able to start " + (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_LONG)
                            .show();
                }
                if (!wifiLock && !btLock) {
                    if (accessLock) {
                        WindowChangeDetectingService.lockedPackages.remove(
                                WindowChangeDetectingService.currentPackage);
                        finishUnlock();
                    } else {
                        if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
                            MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                        }
                        finishUnlock();
                    }
                } else {
                    finishUnlock();
                }
            } else {
                enteredPin = "";
                inputLocked = true;
                enteredKeys.clear();
                dotsLayout.startAnimation(shakeAnimation);
                vibrator.vibrate(300);
                onWrongPin();
            }
        }
    }

    /**
     * Fingerprint unlock path: it restores Wi-Fi or Bluetooth the same way checkPin does, then
     * animates. The reveal is posted to mainLayout's queue so that it runs once the view has a
     * size.
     */
    private void startUnlockAnimation() {
        try {
            if (wifiLock) {
                prefsEditor.putBoolean("wifiDisabled", false);
                prefsEditor.commit();
                WifiManager wifiManager =
                        (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            } else if (btLock) {
                prefsEditor.putBoolean("btDisabled", false);
                prefsEditor.commit();
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                mBluetoothAdapter.enable();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),
                    "not able to start " + (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_LONG).show();
        }
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    revealView(mainLayout);
                } catch (Exception e) {
                    // If starting the reveal throws an exception, the package is released and the
                    // lock closed without animation.
                    if (!wifiLock && !btLock) {
                        if (accessLock) {
                            WindowChangeDetectingService.lockedPackages.remove(
                                    WindowChangeDetectingService.currentPackage);
                        } else {
                            if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
                                MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                            }
                        }
                    }
                    finishUnlock();
                }
            }
        });
    }

    /**
     * Loads the locked target's icon and label off the main thread and applies them in
     * onPostExecute on the main thread.
     */
    private class AppIconLoader extends AsyncTask<Void, Void, Drawable> {

        protected Drawable doInBackground(Void... params) {
            return loadAppIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable bitmap) {
            applyIcon(bitmap);
        }

        /**
         * Wi-Fi and Bluetooth get fixed drawables and labels. Otherwise the package comes from
         * WindowChangeDetectingService when accessLock is set, and from MyAppLockService when it
         * is not. An unknown package yields null, leaving the default label and icon in place.
         */
        protected Drawable loadAppIcon(Void... params) {
            Drawable icon = null;
            if (wifiLock) {
                appLabel = "Wifi";
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.wifi);
            }
            if (btLock) {
                appLabel = "Bluetooth";
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.bluetooth);
            }
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(
                        accessLock ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage, 0);
                appLabel = "" + ai.loadLabel(getPackageManager());
                icon = ai.loadIcon(getPackageManager());
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return icon;
        }

        protected void applyIcon(Drawable bitmap) {
            if (bitmap != null) {
                ((TextView) lockView.findViewById(R.id.lock_textView1)).setText(appLabel);
                lockView.findViewById(R.id.iv_appicon).setBackgroundDrawable(bitmap);
            }
            // For the radio locks, the label is forced to the fixed text even if no drawable
            // loaded.
            if (wifiLock) {
                ((TextView) lockView.findViewById(R.id.lock_textView1)).setText("Wifi");
            } else if (btLock) {
                ((TextView) lockView.findViewById(R.id.lock_textView1)).setText("Bluetooth");
            }
            super.onPostExecute(bitmap);
        }
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        public void onShutter() {
        }
    };

    /**
     * On a worker thread, the JPEG is written to selfieDir under a timestamp name (underscores in
     * the time part). It is then decoded at a reduced sample size, rotated, and written again over
     * the same file at quality 90. Finally it is registered with the photo store along with the
     * target's name, and "isNew" is set.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] data, Camera camera) {
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    File dir = new File(selfieDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
                    Date now = Calendar.getInstance().getTime();
                    String fileDate = formatter.format(now);
                    final String filePath = selfieDir +
                            fileDate + ".jpg";
                    try {
                        // The first write stores the raw camera bytes, so the file exists even if
                        // a later decode or rotate step fails.
                        FileOutputStream fos = new FileOutputStream(filePath);
                        fos.write(data);
                        fos.close();
                        fos.flush();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                    // Two-pass decode: the first pass reads only the bounds, and the sample size
                    // is then chosen against the screen size minus 100 px of height before the
                    // real decode.
                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    bmpOptions.inJustDecodeBounds = true;
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, bmpOptions);
                    bmpOptions.inSampleSize =
                            AppFonts.calculateInSampleSize(bmpOptions, screenWidth, screenHeight - 100);
                    bmpOptions.inJustDecodeBounds = false;
                    bmpOptions.inPurgeable = true;
                    bmpOptions.inInputShareable = true;
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length, bmpOptions);
                    try {
                        bmp = rotateBitmap(bmp, cameraRotation);
                    } catch (Exception ignored) {
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(filePath);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        fos.flush();
                        com.calculator.vault.IntruderPhotoStore intruderPhotoStore =
                                new com.calculator.vault.IntruderPhotoStore(getApplicationContext());
                        // This service is handed to the store as its listener, which makes
                        // saveSelfieRecord reachable.
                        intruderPhotoStore.setListener(PinLockService.this);
                        String appName;
                        if (wifiLock) {
                            appName = "Wifi";
                        } else if (btLock) {
                            appName = "Bluetooth";
                        } else {
                            try {
                                appName = "" + getPackageManager().getApplicationInfo(accessLock
                                        ? WindowChangeDetectingService.currentPackage
                                        : MyAppLockService.currentPackage, 0)
                                        .loadLabel(getPackageManager());
                            } catch (PackageManager.NameNotFoundException e) {
                                // Falls back to a generic name when the package can no longer be
                                // resolved.
                                appName = "app lock";
                            }
                        }
                        intruderPhotoStore.savePhoto(filePath, fileDate, "" + appName);
                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();
                        bmp.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }


                @Override
                protected void onPostExecute(Void aVoid) {
                    if (!isMuted) {
                        try {
                            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }.execute();
        }
    };

    /**
     * The first five wrong PINs raise tryCount from 0 to 5. The sixth finds it at 5, so it sends
     * the user home and stops the service. A photo is taken when the count equals
     * selfieTryThreshold and "isSelfie" is on (default true), which means a threshold above 5 is
     * never reached.
     */
    public void onWrongPin() {
        if (tryCount >= 5) {
            Toast.makeText(getApplicationContext(), "Maximum Try Over", Toast.LENGTH_LONG).show();
            goHomeAndDismiss();
        } else {
            tryCount++;
            if (tryCount == selfieTryThreshold && prefs.getBoolean("isSelfie", true)) {
                try {
                    // The ViewStub is inflated only here, and since tryCount equals the threshold
                    // at most once per instance, it is inflated at most once.
                    final View previewLayout = ((ViewStub) lockView.findViewById(R.id.viewStub1)).inflate();
                    FrameLayout mainView = (FrameLayout) lockView.findViewById(R.id.flMain);
                    selfieCameraView =
                            new AppLockCameraView(this, (SurfaceView) previewLayout.findViewById(R.id.KutCameraFragment));
                    mainView.addView(selfieCameraView);
                    selfieCameraView.setKeepScreenOn(true);
                    if (camera == null) {
                        // Uses camera id 1 when the device has at least two cameras, and id 0
                        // otherwise.
                        int camId = (Camera.getNumberOfCameras() >= 2) ? 1 : 0;
                        camera = Camera.open(camId);
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(camId, info);
                        // Traced, a sensor orientation of 270 with a configuration orientation
                        // value of 1 gives (270 - 1 + 360) % 360 = 269, and cameraRotation then
                        // becomes 270.
                        int rotation = (info.orientation
                                - getResources().getConfiguration().orientation + 360) % 360;
                        cameraRotation = rotation + 1;
                        camera.startPreview();
                        // On a camera error the preview is detached and the camera released and
                        // nulled, so takeSelfiePhoto will then throw and be ignored.
                        camera.setErrorCallback(new Camera.ErrorCallback() {
                            public void onError(int error, Camera camera) {
                                try {
                                    selfieCameraView.setCamera(null);
                                    PinLockService.this.camera.release();
                                    PinLockService.this.camera = null;
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                    if (camera != null) {
                        selfieCameraView.setCamera(camera);
                    }
                } catch (Exception ignored) {
                }
                // Waits one second after opening the preview, mutes the system stream unless
                // isMuted, and then starts focus and capture. If the camera never opened, the call
                // throws and is ignored.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        try {
                            if (!isMuted) {
                                AudioManager audioManager =
                                        (AudioManager) getSystemService(AUDIO_SERVICE);
                                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            takeSelfiePhoto();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Starts the capture chain: autofocus, then autoFocusCallback takes the picture, then
     * pictureCallback stores it.
     */
    public void takeSelfiePhoto() {
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public void hideFingerprintIcon() {
        fingerprintIcon.setVisibility(View.GONE);
    }

    @Override
    public void onFingerprintError(int errorCode, String errMsgId) {
        if(null != errMsgId && errMsgId.contains("many attempts")){
            Toast.makeText(getApplicationContext(), "To many attempts Try again in 30s.",
                    Toast.LENGTH_SHORT).show();
            try{
                fingerprintHandler.removeCallbacksAndMessages(null);
                fingerprintIcon.setImageResource(R.drawable.ic_info_outline_white_36px);
                lockView.findViewById(R.id.rForget).setOnClickListener(forgetListener);
            }catch (Exception ignored){}
        }else {
            if (errorCode == 566) {
                // restart listening once; repeated callbacks within 200 ms are ignored
                if (canAttempt) {
                    canAttempt = false;
                    if (!destroyed) {
                        mainHandler.postDelayed(enableInputRunnable, 200);
                        // A fresh authenticator is fetched and listening restarted. The access
                        // recheck runs only outside accessibility mode.
                        fingerprintAuthenticator = FingerprintAuthenticator.getInstance(this, this);
                        if (!accessLock) {
                            AccessChecker.recheck(getApplicationContext());
                        }
                        fingerprintAuthenticator.startListening();
                    }
                }
            } else {
                fingerprintHandler.removeCallbacksAndMessages(null);
                fingerprintIcon.setImageResource(R.drawable.ic_finger_error);
                fingerprintHandler.postDelayed(resetIconRunnable, 1000);
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * Main-thread handler for the icon reset. Its removeCallbacksAndMessages(null) calls cancel a
     * pending reset so that a newly set icon is not overwritten early.
     */
    Handler fingerprintHandler = new Handler();

    /**
     * Returns the fingerprint icon to its idle image after an error; failures are ignored.
     */
    private Runnable resetIconRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                fingerprintIcon.setImageResource(R.drawable.ic_finger_normal);
            } catch (Exception ignored) {
            }
        }
    };


    @Override
    public void onFingerprintSuccess(FingerprintManager.CryptoObject result) {
        fingerprintIcon.setImageResource(R.drawable.ic_finger_success);
        startUnlockAnimation();
    }

    @Override
    public void saveSelfieRecord(String filePath, String fileDate, String appName) {
        String pkg;
        if (accessLock) {
            pkg = WindowChangeDetectingService.currentPackage;
        } else if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
            pkg = MyAppLockService.currentPackage;
        } else {
            return;
        }
        prefsEditor.putString("filePath", filePath);
        prefsEditor.putString("fileTime", fileDate);
        prefsEditor.putString("appName", appName);
        prefsEditor.putString("appPackage", pkg);
        prefsEditor.putBoolean("showSelfie", true);
        prefsEditor.commit();
    }

    /**
     * With stopTask true, the dialog is dismissed and the service stopped at once; stopSelf is
     * reached in this branch only when overlayDialog was created. With stopTask false, both happen
     * 500 ms later on a new Handler.
     */
    void dismissAndStop(boolean stopTask) {
        try {
            if (stopTask) {
                if (overlayDialog != null) {
                    if (overlayDialog.isShowing()) {
                        overlayDialog.dismiss();
                    }
                    stopSelf();
                }
            } else {
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        if (overlayDialog != null && overlayDialog.isShowing()) {
                            overlayDialog.dismiss();
                        }
                        stopSelf();
                    }
                }, 500);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFingerprintUnavailable() {
        fingerprintIcon.setVisibility(View.GONE);
        fingerprintsEnrolled = false;
    }

    @Override
    public void onFingerprintReset() {
        fingerprintIcon.setVisibility(View.GONE);
    }

    /**
     * Immediate close, used by every successful unlock path.
     */
    public void finishUnlock() {
        dismissAndStop(true);
    }

    /**
     * Launches the home screen and closes the lock at once. It is used on the sixth wrong PIN and
     * when the fake cover's button is tapped.
     */
    public void goHomeAndDismiss() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dismissAndStop(true);
    }

    /**
     * Builds a non-cancelable, full-screen TYPE_PHONE dialog from the application context, since a
     * service has no activity window to attach to. Nothing is rebuilt while a dialog is already
     * showing, which keeps the overlay and the home-key watcher from stacking.
     */
    void showLockOverlay() {
        if (overlayDialog == null || !overlayDialog.isShowing()) {
            overlayDialog =
                    new Dialog(getApplicationContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            overlayDialog.setCanceledOnTouchOutside(false);
            overlayDialog.setCancelable(false);
            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            overlayDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            overlayDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            overlayDialog.setContentView(lockView);
            overlayDialog.getWindow().setGravity(Gravity.CENTER);
            overlayDialog.getWindow().setWindowAnimations(R.style.ServiceDialogAnimation);
            overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Every key event reaching the dialog, Back included, sends the user home. Returning
            // true consumes it.
            overlayDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    goHome();
                    return true;
                }
            });
            overlayDialog.show();

            homeKeyWatcher = new HomeKeyWatcher(this);
            // A Home press leaves through goHome. A long press only closes the lock after the
            // delay, without launching home.
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomePressed() {
                    goHome();
                }

                @Override
                public void onHomeLongPressed() {
                    dismissAndStop(false);
                }
            });
            homeKeyWatcher.startWatch();
        }
    }

    /**
     * Sends the user to the home screen, then closes the lock after 500 ms. It is used by
     * screen-off, any dialog key, the Home key and the reset flow.
     */
    void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dismissAndStop(false);
    }

    /**
     * Full-screen, non-focusable and transparent parameters for the orientation window. It
     * defaults to sensor orientation, and callers override screenOrientation before applying it.
     */
    WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT
                );
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        return params;
    }

    /**
     * Must run after onStartCommand stores startIntent and after onCreate inflates lockView. It
     * reads extras and preferences, then wires the views, sound, fingerprint and fake cover.
     */
    public void initLockScreen() {
        wifiLock = startIntent.getBooleanExtra("wifiLock", false);
        btLock = startIntent.getBooleanExtra("btLock", false);
        prefs = PreferenceManager.getDefaultSharedPreferences(PinLockService.this);
        isMuted = prefs.getBoolean("isMute", true);
        // The ad is requested unless "hideAd" is set, and its container is made visible only after
        // an ad loads.
        if (!prefs.getBoolean("hideAd", false)) {
            adView = (AdView) lockView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    lockView.findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
        }
        accessLock = startIntent.getBooleanExtra("fromAccess", false);
        // Photos go under the app's private files directory. The trailing slash lets the file name
        // be appended directly.
        selfieDir = getFilesDir() + "/selfieVault/";
        selfieTryThreshold = prefs.getInt("tryCount", 1);
        mainLayout = (RelativeLayout) lockView.findViewById(R.id.rll_main);

        // Runs asynchronously; the label and icon appear when onPostExecute applies them.
        new AppIconLoader().execute();

        ((TextView) lockView.findViewById(R.id.textView1)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView2)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView3)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView4)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView5)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView6)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView7)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView8)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView9)).setTypeface(AppFonts.typeface);
        ((TextView) lockView.findViewById(R.id.textView0)).setTypeface(AppFonts.typeface);


        dotsLayout = (LinearLayout) lockView.findViewById(R.id.ll_dots);
        // The background is loaded by Glide with the file's modification time as its cache
        // signature, so a replaced image is fetched again. It falls back to dark gray on error.
        String backPath = getFilesDir() + "/lock_bg.jpg";
        Glide.with(getApplicationContext())
                .load(backPath)
                .d()
                .error(new ColorDrawable(Color.DKGRAY))
                .signature(new StringSignature("" + new File(backPath).lastModified()))
                .into((ImageView) lockView.findViewById(R.id.imageView5));
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // SoundPool.Builder exists only from Lollipop onward, so older devices use the deprecated
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPoolModern();
        } else {
            createSoundPoolLegacy();
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = true;
            }
        });
        // load returns the id immediately, while the sample is decoded in the background until the
        // listener above fires.
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actualVolume =
                (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume =
                (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundVolume = actualVolume / maxVolume;
        password = prefs.getString("password", "176");
        soundEnabled = prefs.getBoolean("sound_flag_app", true);
        vibrateEnabled = prefs.getBoolean("vib_flag_app", false);
        prefsEditor = prefs.edit();
        lockView.findViewById(R.id.lock_editText1);
        // With fingerprint unlock on, the forget button gets no click listener until a lockout
        // error attaches one.
        if(prefs.getBoolean("isFinger", false)){
            fingerprintIcon.setImageResource(R.drawable.ic_finger_normal);
        }else{
            fingerprintIcon.setImageResource(R.drawable.forget_pwd_lock_icon);
            lockView.findViewById(R.id.rForget).setOnClickListener(forgetListener);
        }
        // All ten digit keys and delete share keypadListener, which tells them apart by view id.
        lockView.findViewById(R.id.rDelete).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r0).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r1).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r2).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r3).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r4).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r5).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r6).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r7).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r8).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r9).setOnClickListener(keypadListener);
        lockView.findViewById(R.id.r0)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r1)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r2)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r3)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r4)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r5)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r6)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r7)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r8)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.r9)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rForget)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rDelete)
                .setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        dot1 = (ToggleButton) lockView.findViewById(R.id.imageView1);
        dot2 = (ToggleButton) lockView.findViewById(R.id.imageView2);
        dot3 = (ToggleButton) lockView.findViewById(R.id.imageView3);
        dot4 = (ToggleButton) lockView.findViewById(R.id.imageView4);
        // When the shake ends, the dots redraw empty and the keypad accepts input again.
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updatePinDots();
                inputLocked = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Listening starts before the checks. A missing permission or no enrolled fingerprint
        // shows a toast and returns from initLockScreen, which skips the fake cover setup and the
        // theme-icon hiding below.
        if (prefs.getBoolean("isFinger", false)) {
            fingerprintIcon.setVisibility(View.VISIBLE);
            fingerprintAuthenticator = FingerprintAuthenticator.getInstance(this, this);
            fingerprintAuthenticator.startListening();
            if (fingerprintAuthenticator.isFingerprintSupported(this)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),
                            "Fingerprint authentication permission not enabled",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (!fingerprintsEnrolled) {
                    Toast.makeText(getApplicationContext(),
                            "Register at least one fingerprint in Settings", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                fingerprintRequested = true;
                // The hint toast is shown only on the first fingerprint lock, and the flag is
                // persisted at once.
                if (prefs.getBoolean("isFirstTimeFinger", true)) {
                    prefsEditor.putBoolean("isFirstTimeFinger", false);
                    prefsEditor.commit();
                    Toast.makeText(getApplicationContext(), "Touch the fingerprint scanner to unlock",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Optional decoy screen stating that the target has stopped. It uses the target's label,
        // or "App" when the package cannot be resolved.
        if (prefs.getBoolean("isFakeCover", false)) {
            final View fakeView = ((ViewStub) lockView.findViewById(R.id.stub1)).inflate();
            String appName = "App";
            if (wifiLock) {
                appName = "Wifi";
            } else {
                if (btLock) {
                    appName = "Bluetooth";
                } else {
                    try {
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(
                                accessLock ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage, 0);
                        appName = ai.loadLabel(getPackageManager()) + "";
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            }
            ((TextView) fakeView.findViewById(R.id.textView1))
                    .setText("Unfortunately, " + appName + " has stopped");
            // Measured after layout as 45% of the button width; for example, 400 px gives 180 px.
            final Button button = (Button) fakeView.findViewById(R.id.button1);
            button.post(new Runnable() {
                @Override
                public void run() {
                    swipeThreshold = (button.getWidth() * 45) / 100;
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The first tap only shows the swipe hint. Later taps send the user home and
                    // close the lock.
                    if (prefs.getBoolean("isFirstFake", true)) {
                        Toast.makeText(getApplicationContext(),"Swipe from left to right on button.",
                                Toast.LENGTH_SHORT).show();
                        prefsEditor.putBoolean("isFirstFake",false);
                        prefsEditor.commit();
                    } else {
                        goHomeAndDismiss();
                    }
                }
            });
            button.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // A rightward drag of at least the threshold hides the cover, exposing the
                    // keypad. A drag of 50 px or more is consumed without a click. Shorter or
                    // leftward moves return false, so the click listener fires. For example, with
                    // a 180 px threshold, a 200 px drag unhides, a 100 px drag does nothing, and a
                    // 10 px tap clicks.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            touchDownX = (int) event.getX();
                            // If the layout pass has not yet set a measured width (below 50), a
                            // 200 px threshold is used.
                            if (swipeThreshold < 50) {
                                swipeThreshold = 200;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            touchUpX = (int) event.getX();
                            if (touchUpX - touchDownX >= swipeThreshold) {
                                fakeView.setVisibility(View.GONE);
                                    return true;

                            } else if (touchUpX - touchDownX >= 50) {
                                return true;
                            }
                            break;
                    }
                    return false;
                }
            });
        }
        lockView.findViewById(R.id.rlThemeIcon).setVisibility(View.GONE);
    }

    /**
     * Checks one dot per entered digit, from left to right. Lengths above four match no case and
     * leave the dots unchanged.
     */
    void updatePinDots() {
        switch (enteredPin.length()) {
            case 0:
                dot1.setChecked(false);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 1:
                dot1.setChecked(true);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 2:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 3:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(false);
                break;
            case 4:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(true);
                break;
        }
    }

    /**
     * Six simultaneous streams, tagged as game-usage sonification.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPoolModern() {
        AudioAttributes audioAttributes =
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
        soundPool =
                new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(6).build();
    }

    /**
     * Ten streams on the music stream; quality 0 is the value the constructor expects.
     */
    protected void createSoundPoolLegacy() {
        //noinspection deprecation
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Registered in onStartCommand and unregistered in onDestroy. It receives the user-present
     * broadcast but takes no action.
     */
    public class UserPresentReceiver extends BroadcastReceiver {

        public UserPresentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}

/*
 * Runs a lock screen shown over a locked app, or over a WiFi or Bluetooth toggle, and decides
 * whether to let the user through. The intent extras pick the lock target, then stored preferences
 * choose a four-digit keypad or a pattern grid, an optional fake crash cover and optional
 * fingerprint unlock. Every path ends in either onUnlocked or onLockFailed, and the shared
 * isClosed flag makes sure only the first of them acts. Wrong attempts are counted and can trigger
 * a front-camera selfie, whose saved file is recorded and shown after a later unlock. Lifecycle
 * hooks relaunch or close the screen so it cannot simply be left in the background.
 */
package calculator.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import calculator.libs.patternLib.PatternLockUtils;
import calculator.libs.patternLib.PatternLockView;
import calculator.libs.patternLib.PatternLockViewListener;
import calculator.service.ShowSelfieService;
import calculator.utility.ButtonAnimator;
import calculator.utility.PrefUtils;
import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import database.DatabaseHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import manager.AppLockManager;
import lock.ServiceState;

import io.reactivex.rxjava3.schedulers.Schedulers;

import helper.SoundPlayer;
import helper.SwipeListener;

import fingerprint.FingerprintManager;
import fingerprint.FingerprintResult;

import rx.RxUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import io.reactivex.rxjava3.disposables.Disposable;

import logging.Logger;

import com.google.common.base.Objects;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import selfie.SelfieCaptureActivity;
import camera.CameraConfig;
import camera.CameraConfigBuilder;

import pattern.PatternStore;

import broadcast.Broadcasts;

import databinding.LayoutAppLockBinding;
import databinding.LayoutAppLockFakeCoverBinding;
import databinding.KeypadBinding;
import databinding.LayoutPatternViewBinding;

/**
 * Extends the selfie capture base so startCapture and takeSelfie are available and the
 * onSelfieSaved and onSelfieError callbacks arrive here.
 */
public class LockAppsActivity extends SelfieCaptureActivity {
    private final SoundPlayer soundPlayer = new SoundPlayer();
    /**
     * Set once the screen has been resolved by unlock, failure, stop or opening the backgrounds
     * picker. getAndSet makes the first resolution win, so a fingerprint success racing a
     * screen-off event cannot both run.
     */
    private final AtomicBoolean isClosed = new AtomicBoolean();
    private boolean isWifiLock;
    private boolean isBtLock;
    private boolean vibrationEnabled;
    private boolean soundEnabled;
    private Disposable iconDisposable;
    private Disposable fingerprintDisposable;
    private Disposable screenOffDisposable;
    private PackageManager packageManager;
    private LayoutAppLockBinding binding;
    private String lockedPackage;
    private String appName;
    /**
     * Maximum wrong attempts read from preferences (default 4). It is compared for equality with
     * wrongAttempts, so the selfie fires on exactly that attempt.
     */
    private int tryCount;
    private int wrongAttempts;
    /**
     * Set by onUserLeaveHint when the user leaves deliberately, such as pressing Home, so that
     * onStop does not relaunch the lock.
     */
    private boolean userLeaving;

    private void loadAppIcon() {
        // Resolves the icon on the io scheduler because the package manager lookup can be slow,
        // then sets it on the main thread. Failures are swallowed, so the layout's default image
        // stays in place.
        iconDisposable = Single.<Drawable>create(e -> loadIcon(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> setIcon(r), e -> ignoreError(e));
    }

    // Hide the content with a circular reveal shrinking towards the bottom center.
    private void hideWithReveal() {
        try {
            // The reveal collapses onto the bottom centre. With a 1080 by 1920 root, cx is 540 and
            // cy is 1920, giving a radius of hypot(540, 1920) ≈ 1994.5, which reaches the top
            // corners so the whole view is covered at the start.
            int cx = binding.getRoot().getWidth() / 2;
            int cy = binding.getRoot().getHeight();
            float radius = (float) Math.hypot(cx, cy);
            Animator mAnimator = ViewAnimationUtils.createCircularReveal(
                binding.getRoot(), cx, cy, radius, 0f);

            mAnimator.setDuration(200);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator anim) {
                    // Hiding the root after the animation keeps it from snapping back to full size
                    // before finish takes effect.
                    binding.getRoot().setVisibility(View.INVISIBLE);
                }
            });
            mAnimator.start();
        } catch (Exception e) {
            Logger.error(e, "Revel animation error :");
        }
    }

    private void goHome() {
        // Launches the launcher in a new task so the locked app is pushed out of the foreground
        // once the lock gives up.
        Intent callIntent = new Intent(Intent.ACTION_MAIN);
        callIntent.addCategory(Intent.CATEGORY_HOME);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
        Logger.debug("Home intent started");
    }

    private void onWrongAttempt() {
        // The pre-increment counts this failure before it is logged and compared. With tryCount 4,
        // only the fourth wrong entry takes a selfie, and the fifth and later ones do not.
        Logger.debug("Wrong attempt : %s, Try count : %s", ++wrongAttempts, tryCount);
        if (wrongAttempts == tryCount) {
            if (UiUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                if (PrefUtils.getBoolean("isSelfie", true)) {
                    Logger.debug("Taking selfie...");
                    // Selfies go into a private directory under the app's files dir. The file name
                    // uses a time pattern with underscores, for example "yyyy-MM-dd HH_mm_ss.jpg",
                    // so names sort by capture time.
                    File selfieDir = new File(getFilesDir(), "selfieVault");
                    String fileName = UiUtils.formatDate("yyyy-MM-dd HH_mm_ss").concat(".jpg");
                    File outputFile = new File(selfieDir, fileName);
                    boolean shutterSound = PrefUtils.getBoolean("shutterSound", true);
                    boolean started = startCapture(new CameraConfigBuilder()
                            .setContext(this)
                            .setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                            .setResolution(CameraConfig.RESOLUTION_MEDIUM)
                            .setImageFormat(CameraConfig.FORMAT_JPEG)
                            .setImageFile(outputFile)
                            .setShutterSound(shutterSound)
                            .setImageRotation(270)
                            .build()
                    );
                    if (started) {
                        // The shot is only requested a second after the camera starts, and only if
                        // the start succeeded. Without the wait, takeSelfie could run before the
                        // capture session is ready.
                        RxUtils.delay(1000, b -> captureSelfieDone(b));
                    }
                }
            } else
                Logger.debug("Cannot take selfie because of camera permission denied");
        }
    }

    private void updateLayoutForOrientation() {
        try {
            // Picks the landscape or portrait constraint layout from the current configuration. It
            // is called both at creation and on each configuration change.
            boolean isHorizontal = getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE;

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this,
                    isHorizontal ? R.layout.layout_app_lock_landscape
                            : R.layout.layout_app_lock);

            // Keep the fingerprint icon visibility across the constraint change
            int visibility = binding.ivFingerprint.getVisibility();
            constraintSet.applyTo(binding.lockContainer);
            binding.ivFingerprint.setVisibility(visibility);

            Logger.debug("Orientation isHorizontal->%s", isHorizontal);
        } catch (Exception e) {
            Logger.error(e, "ConstraintSet error : ");
        }
    }

    private void onLockFailed() {
        // The first caller wins. Later calls, for example a screen-off after a back press, return
        // without sending the user home again.
        if (isClosed.getAndSet(true)) return;
        Logger.debug("Unlock failed : %s", appName);
        goHome();
        finish();
    }

    private void onUnlocked() {
        if (isClosed.getAndSet(true)) return;
        Logger.debug("Unlocked : %s", appName);
        // Tells the lock manager this package may now be opened, so the lock is not shown again
        // right away.
        AppLockManager.getInstance().allowPackage(lockedPackage);
        try {
            // For a WiFi or Bluetooth lock, the stored "disabled" flag is cleared and the radio is
            // turned back on. Any failure, including a missing system service, ends in the toast
            // below rather than blocking the unlock.
            if (isWifiLock) {
                PrefUtils.putBoolean("wifiDisabled", false);
                WifiManager wifiManager = ContextCompat.getSystemService(this, WifiManager.class);
                if (wifiManager == null) throw new Exception("Wifi manager cannot be null");
                //noinspection deprecation
                wifiManager.setWifiEnabled(true);
                Logger.debug("Wifi enabled");
            } else if (isBtLock) {
                PrefUtils.putBoolean("btDisabled", false);
                BluetoothManager bluetoothManager = ContextCompat.getSystemService(this, BluetoothManager.class);
                if (bluetoothManager == null) throw new Exception("Bluetooth manager cannot be null");
                bluetoothManager.getAdapter().enable();
                Logger.debug("Bluetooth enabled");
            }
        } catch (Exception e) {
            Logger.error(e, "Bluetooth Error : ");
            UiUtils.showToast(this, "Not able to start " + (isWifiLock ? "WiFi" : "Bluetooth"));
        }
        // showSelfie is set by onSelfieSaved, so a selfie captured on an earlier failed attempt is
        // shown by the service once the owner unlocks.
        if (PrefUtils.getBoolean("showSelfie", false)) {
            UiUtils.startServiceSafely(this, new Intent(this, ShowSelfieService.class));
            Logger.debug("ShowSelfie service started");
        }
        // The circular reveal needs API 21. The 250 ms finish delay outlasts the 200 ms animation,
        // so the content shrinks fully before the activity closes.
        if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            hideWithReveal();
            RxUtils.delay(250, b -> finishActivity(b));
        } else finish();
    }

    private void onForgetPassword() {
        // Fails the lock first (home plus finish), then opens the reset screen half a second later
        // so it starts after the home transition.
        onLockFailed();
        RxUtils.delay(500, b -> openReset(b));
    }

    private String getAppLabel() {
        // WiFi and Bluetooth locks use fixed labels. Any lookup failure, such as a null or
        // uninstalled package name, yields "(Unknown)".
        try {
            if (isWifiLock)
                return "WiFi";
            else if (isBtLock)
                return "Bluetooth";
            //noinspection ConstantConditions
            return packageManager.getApplicationInfo(lockedPackage, 0)
                    .loadLabel(packageManager)
                    .toString();
        } catch (Exception ignored) {
            return "(Unknown)";
        }
    }

    private void setupFromIntent(Intent intent) {
        // The order matters: packageManager must be set before getAppLabel, and appName must exist
        // before the fake cover formats its message.
        isWifiLock = intent.getBooleanExtra("wifiLock", false);
        isBtLock = intent.getBooleanExtra("btLock", false);
        lockedPackage = intent.getStringExtra("packName");
        tryCount = PrefUtils.getInt("tryCount", 4);
        soundEnabled = PrefUtils.getBoolean("sound_flag_app", true);
        vibrationEnabled = PrefUtils.getBoolean("vib_flag_app", true);
        packageManager = getPackageManager();
        appName = getAppLabel();
        binding.tvAppName.setText(appName);

        // The click sound is only loaded when sound is on, which matches the soundEnabled check
        // before play in onKeyPressed.
        if (soundEnabled)
            soundPlayer.load(this, R.raw.click);

        loadAppIcon();
        // Exactly one lock view is inflated into the stub, chosen by the isPattern preference. The
        // other setup method is never called.
        if (PrefUtils.getBoolean("isPattern", false)) {
            binding.lockViewStub.setLayoutResource(R.layout.layout_pattern_view);
            setupPattern(LayoutPatternViewBinding.bind(binding.lockViewStub.inflate()));
        } else {
            binding.lockViewStub.setLayoutResource(R.layout.keypad);
            setupDigitKeypad(KeypadBinding.bind(binding.lockViewStub.inflate()));
        }
        if (PrefUtils.getBoolean("isFakeCover", false)) {
            binding.fakeCoverStub.setLayoutResource(R.layout.layout_app_lock_fake_cover);
            setupFakeCover(LayoutAppLockFakeCoverBinding.bind(binding.fakeCoverStub.inflate()));
        }
        setupFingerprint();
        binding.btnBackgrounds.setOnClickListener(v -> openBackgrounds(v));
        // Turning the screen off counts as a failed unlock, so the lock cannot be left waiting and
        // resumed later.
        screenOffDisposable = Broadcasts.observe(this, new IntentFilter(Intent.ACTION_SCREEN_OFF))
                .subscribe(i -> onScreenOff(i));
    }

    private void setupDigitKeypad(KeypadBinding keypad) {
        binding.tvMessage.setVisibility(View.GONE);
        keypad.ivDelete.setVisibility(View.VISIBLE);
        // The stored password is compared with the full four-digit input. If none is stored,
        // equals against null is false, so every complete entry counts as wrong.
        String password = PrefUtils.getString("password", null);
        // Typed digits live in this holder, which is captured by the shared listener. Each keypad
        // setup therefore has its own input that survives between clicks.
        AtomicReference<String> input = new AtomicReference<>("");
        List<AppCompatImageView> dots = ImmutableList.copyOf(new AppCompatImageView[]{
                keypad.ivDot1, keypad.ivDot2, keypad.ivDot3, keypad.ivDot4});
        // Maps each digit key's view id to its character. Ids not in the map, such as the forget,
        // back and delete buttons, are handled by id checks in onKeyPressed first.
        ImmutableMap<Integer, String> keyMap = new ImmutableMap.Builder<Integer, String>()
                .put(R.id.tv0, "0")
                .put(R.id.tv1, "1")
                .put(R.id.tv2, "2")
                .put(R.id.tv3, "3")
                .put(R.id.tv4, "4")
                .put(R.id.tv5, "5")
                .put(R.id.tv6, "6")
                .put(R.id.tv7, "7")
                .put(R.id.tv8, "8")
                .put(R.id.tv9, "9")
                .build();
        // One listener serves all thirteen buttons and dispatches on the clicked view's id.
        View.OnClickListener listener = view -> onKeyPressed(
                input, dots, keyMap, password, keypad, view);

        keypad.tv0.setOnClickListener(listener);
        keypad.tv1.setOnClickListener(listener);
        keypad.tv2.setOnClickListener(listener);
        keypad.tv3.setOnClickListener(listener);
        keypad.tv4.setOnClickListener(listener);
        keypad.tv5.setOnClickListener(listener);
        keypad.tv6.setOnClickListener(listener);
        keypad.tv7.setOnClickListener(listener);
        keypad.tv8.setOnClickListener(listener);
        keypad.tv9.setOnClickListener(listener);
        keypad.ivForget.setOnClickListener(listener);
        keypad.ivBack.setOnClickListener(listener);
        keypad.ivDelete.setOnClickListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupFakeCover(LayoutAppLockFakeCoverBinding fakeCover) {
        // The cover imitates a crash dialog naming the locked app. Clicks on it are consumed and
        // only logged, so the lock underneath cannot be touched while it is up.
        String msg = String.format("Unfortunately, %s has stopped", appName);
        fakeCover.tvMessage.setText(msg);
        fakeCover.getRoot().setOnClickListener(v -> onTouchPrevented(v));
        fakeCover.btnSwipe.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeLeft() {
                // The first left swipe only shows a hint and clears the flag. Later ones count as a
                // failed unlock and send the user home.
                if (PrefUtils.getBoolean("isFirstFake", true)) {
                    UiUtils.showToast(LockAppsActivity.this,
                            "Swipe from left to right on button.");
                    PrefUtils.putBoolean("isFirstFake", false);
                } else
                    onLockFailed();
            }

            @Override
            public void onSwipeRight() {
                // A right swipe hides the cover and exposes the real lock.
                fakeCover.getRoot().setVisibility(View.GONE);
            }
        });
    }

    private void setupFingerprint() {
        // Fingerprint unlock needs both the user preference and hardware support. Otherwise the
        // icon is made invisible and no authentication is started.
        boolean isActive = PrefUtils.getBoolean("isFinger", false)
                && FingerprintManager.isAvailable(this);
        binding.ivFingerprint.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
        if (!isActive) return;

        // Authentication runs off the main thread, and results are handled on it. The disposable
        // is released in onDestroy.
        fingerprintDisposable = FingerprintManager.authenticate(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> onFingerprintResult(e), e -> onFingerprintError(e));
    }

    private void setupPattern(LayoutPatternViewBinding patternBinding) {
        boolean stealthMode = PrefUtils.getBoolean("stealthMode", false);
        patternBinding.patternLockView.setInStealthMode(stealthMode);
        // One handler serves the pattern view, so the pending clear-and-reset can be cancelled and
        // rescheduled on each new mistake.
        Handler handler = new Handler();
        Runnable resetRunnable = () -> resetPattern(patternBinding);
        patternBinding.patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {
                if (vibrationEnabled)
                    UiUtils.vibrate(50);
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // Patterns shorter than four dots are rejected with a message and a reset after a
                // second. They do not count toward wrongAttempts.
                if (pattern.size() < 4) {
                    // 2: wrong-pattern view mode
                    patternBinding.patternLockView.setViewMode(PatternLockView.WRONG);
                    binding.tvMessage.setText("Connect at least 4 dots");
                    // Removing earlier callbacks first makes the grid reset one second after the
                    // latest mistake, not after an older one.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(resetRunnable, 1000);
                    return;
                }

                String savedPattern = PatternStore.getPattern();
                String enteredPattern = PatternLockUtils.patternToString(patternBinding.patternLockView, pattern);
                // Guava's equal is null-safe, so a missing stored pattern simply never matches.
                boolean result = Objects.equal(savedPattern, enteredPattern);
                if (result) {
                    binding.tvMessage.setText("Success");
                    onUnlocked();
                } else {
                    binding.tvMessage.setText("Wrong Pattern");
                    patternBinding.patternLockView.setViewMode(PatternLockView.WRONG);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(resetRunnable, 1000);
                    onWrongAttempt();
                    if (vibrationEnabled)
                        UiUtils.vibrate(300);
                }
            }
        });
    }

    private void finishActivity(Boolean done) {
        finish();
        // Called right after finish to suppress the exit animation, since the reveal already hid
        // the content.
        overridePendingTransition(0, 0);
    }

    private void openReset(Boolean done) {
        Intent intent = new Intent(LockAppsActivity.this, ResetActivity.class);
        intent.putExtra("isFromReset", true);
        // NEW_TASK is set because this is started from a delayed callback after the lock has
        // already finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openBackgrounds(View v) {
        Intent intent = new Intent(LockAppsActivity.this, BackGroundsActivity.class);
        intent.putExtra("fromLock", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Ends the lock with no going home, so onStop does not start it again over the picker.
        isClosed.set(true);
        finish();
    }

    private void onScreenOff(Intent intent) {
        onLockFailed();
    }

    /**
     * Called when the shake animation ends, so the dots clear only after the shake has shown the
     * error.
     */
    private static void resetDots(List<AppCompatImageView> arg, Boolean done) {
        for (AppCompatImageView dot : arg) {
            dot.setImageResource(R.drawable.dot_unpresed);
        }
    }

    private void onKeyPressed(AtomicReference<String> input, List<AppCompatImageView> dots,
                              ImmutableMap<Integer, String> keyMap, String password, KeypadBinding keypad, View view
    ) {
        // Every press animates and, unless the input is already past four characters, also
        // vibrates and plays the click at the end.
        ButtonAnimator.animateClick(view, 0.8f);
        int id = view.getId();
        int inputLength;
        if (id == R.id.ivForget)
            onForgetPassword();
        else if (id == R.id.ivBack)
            onLockFailed();
        else if (id == R.id.ivDelete) {
            // The regex removes the last character. On an empty input nothing matches and the
            // string stays empty. The dots are then redrawn to match the new length.
            input.set(input.get().replaceAll(".$", ""));
            inputLength = input.get().length();
            for (int i = 0; i < dots.size(); i++)
                dots.get(i).setImageResource(i >= inputLength ? R.drawable.dot_unpresed : R.drawable.dot_presed);
        } else {
            String digit = keyMap.getOrDefault(id, null);
            // Keys missing from keyMap append nothing. After a correct entry the input is not
            // cleared, so a further digit makes it five long and the early return skips the dot
            // update, vibration and sound.
            input.set(input.get().concat(digit == null ? "" : digit));
            inputLength = input.get().length();
            if (inputLength > 4)
                return;
            // Dots with an index below the input length show as pressed. For example, input "12"
            // fills dots 0 and 1 and leaves dots 2 and 3 empty.
            for (int i = 0; i < dots.size(); i++)
                dots.get(i).setImageResource(i >= inputLength ? R.drawable.dot_unpresed : R.drawable.dot_presed);
            if (inputLength == 4) {
                if (input.get().equals(password))
                    onUnlocked();
                else {
                    // A wrong code clears the input immediately so the next digit starts a new
                    // attempt, while the dots stay filled until the shake finishes.
                    input.set("");
                    ButtonAnimator.shake(keypad.dotsContainer, b -> resetDots(dots, b));
                    onWrongAttempt();
                    if (vibrationEnabled)
                        UiUtils.vibrate(300);
                }
            }
        }
        if (vibrationEnabled)
            UiUtils.vibrate(50);

        if (soundEnabled)
            soundPlayer.play();
    }

    private static void onTouchPrevented(View v) {
        Logger.debug("Touch prevented");
    }

    private void onFingerprintResult(FingerprintResult res) {
        Logger.debug("Fingerprint auth -> %s", res.toString());
        // Each fingerprint result gives a short buzz while the lock is still open. Only
        // AUTHENTICATED unlocks; other statuses just leave the lock in place.
        if (!isClosed.get() && vibrationEnabled)
            UiUtils.vibrate(50);
        if (res.getStatus() == FingerprintResult.Status.AUTHENTICATED)
            onUnlocked();
    }

    private void onFingerprintError(Throwable e) {
        // On an error the icon is hidden, so the user is not prompted for a sensor that has
        // stopped listening.
        binding.ivFingerprint.setVisibility(View.INVISIBLE);
        Logger.debug("Fingerprint Manager Error : %s", e.getMessage());
        if (vibrationEnabled && !isClosed.get())
            UiUtils.vibrate(300);
    }

    private void resetPattern(LayoutPatternViewBinding patternBinding) {
        patternBinding.patternLockView.clearPattern();
        binding.tvMessage.setText("Draw Pattern to unlock");
    }

    private static void ignoreError(Throwable e) {

    }

    // Load app icon
    private void loadIcon(SingleEmitter<Drawable> emitter) {
        try {
            Drawable drawable;
            // Radio locks use bundled drawables, while app locks load the installed app's icon.
            // Any failure is sent as an error, which loadAppIcon ignores.
            if (isWifiLock)
                drawable =
                ContextCompat.getDrawable(this, R.drawable.wifi);
            else
                if (isBtLock)
                    drawable =
                        ContextCompat.getDrawable(this, R.drawable.bluetooth);
                else {
                    //noinspection ConstantConditions
                    drawable = getPackageManager().getApplicationInfo(lockedPackage, 0)
                            .loadIcon(packageManager);
                }
            RxUtils.emitSuccess(emitter, drawable);
        } catch (Exception e) {
            RxUtils.emitError(emitter, e);
        }
    }

    // Show app icon
    private void setIcon(Drawable icon) {
        binding.ivAppIcon.setImageDrawable(icon);
    }

    private void captureSelfieDone(Boolean done) {
        takeSelfie();
    }

    @Override
    public void onSelfieError(int error) {
        Logger.debug("Selfie Camera error : %s", error);
    }

    @Override
    public void onBackPressed() {
        // Treating back as a failure sends the user home and marks the screen closed before the
        // default back handling finishes the activity.
        onLockFailed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles orientation itself, so only the constraints are swapped and the
        // inflated keypad or pattern state is kept.
        updateLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        // FLAG_SECURE keeps the lock's contents out of screenshots and the recents thumbnail. It
        // is set before the content is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        overridePendingTransition(0, 0);
        super.onCreate(savedState);
        // Marks the lock screen as showing for the rest of the app. onDestroy sets it back to
        // false.
        ServiceState.getLockScreenState().setValue(true);
        // The layout is inflated with a themed context, and the window background is made
        // transparent so the themed lock view supplies the visuals.
        Context uiContext = ThemeUtils.getThemedContext(this);
        View view = UiUtils.inflateView(uiContext, R.layout.layout_app_lock);
        setContentView(view);
        binding = LayoutAppLockBinding.bind(view);
        // A lock opened in landscape starts with the landscape constraints.
        updateLayoutForOrientation();
        UiUtils.setupToolbar(this, binding.toolbar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupFromIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        RxUtils.disposeAll(iconDisposable, fingerprintDisposable, screenOffDisposable);
        soundPlayer.release();
        // If the activity is destroyed without any resolution, the user is still sent home so the
        // locked app does not stay in the foreground.
        if (!isClosed.get())
            goHome();
        super.onDestroy();
        ServiceState.getLockScreenState().setValue(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is decided before isClosed is set. If something else covered the lock without the
        // user leaving on purpose, the lock finishes and restarts itself from the same intent. It
        // is not restarted if it was already resolved or the user pressed Home.
        boolean shouldStartActivity = !isClosed.get() && !userLeaving;
        isClosed.set(true);
        finish();
        if (shouldStartActivity)
            startActivity(getIntent());
    }

    @Override
    protected void onUserLeaveHint() {
        userLeaving = true;
        super.onUserLeaveHint();
    }

    @Override
    public void onSelfieSaved(File photo) {
        Logger.debug("Selfie saved to %s", photo.getPath());

        // Stores the photo path, file name and the app it guarded. The preferences below also keep
        // the latest capture for the selfie service started on the next unlock.
        new DatabaseHelper(this)
                .addSelfie(photo.getPath(), photo.getName(), appName);

        PrefUtils.putBoolean("isNew", true);
        // Unlike the file name, the stored display time uses a day-first pattern with colons.
        String fileTime = UiUtils.formatDate("dd-MM-yyyy HH:mm:ss");
        PrefUtils.putString("filePath", photo.getPath());
        PrefUtils.putString("fileTime", fileTime);
        PrefUtils.putString("appName", appName);
        PrefUtils.putString("appPackage", lockedPackage);
        PrefUtils.putBoolean("showSelfie", true);
    }
}

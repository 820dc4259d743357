/*
 * Shows a full-screen lock over an app, or over the Wi-Fi or Bluetooth toggle, and lifts it after
 * a four-digit PIN, a pattern or a fingerprint. onCreate inflates the lock layout, adds the top
 * and bottom overlays and shows it in a non-cancelable overlay dialog. The first onStartCommand
 * with an intent then reads the target and builds the chosen unlock view. Every success goes
 * through onUnlocked and every failure through onUnlockFailed, and the shared `unlocked` flag lets
 * only the first outcome act. When the wrong-attempt count reaches tryCount, the superclass camera
 * takes a front photo, which onImageCapture records; onDestroy tears everything down and sends the
 * user home unless unlocked.
 */
package calculator.service;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import calculator.activity.BackGroundsActivity;
import calculator.activity.ResetActivity;
import calculator.libs.patternLib.PatternLockUtils;
import calculator.libs.patternLib.PatternLockView;
import calculator.libs.patternLib.PatternLockViewListener;
import calculator.other.LeakHelper;
import calculator.utility.ButtonAnimator;
import calculator.utility.PrefUtils;
import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import helper.HomeWatcher;
import helper.SoundPlayer;

import rx.RxUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import logging.Logger;

import camera.CameraConfig;
import camera.SelfieCameraService;

import broadcast.Broadcasts;

import databinding.KeypadBinding;
import databinding.LayoutAppLockBinding;
import databinding.LayoutAppLockFakeCoverBinding;
import databinding.LayoutPatternViewBinding;

import fingerprint.FingerprintManager;
import fingerprint.FingerprintResult;

public class LockService extends SelfieCameraService {
    /**
     * Set by whichever of onUnlocked or onUnlockFailed runs first, so later calls of either return
     * at once; onDestroy also reads it to decide whether to go home.
     */
    private final AtomicBoolean unlocked = new AtomicBoolean();
    private final SoundPlayer clickSound = new SoundPlayer();
    /**
     * Makes initFromIntent run once, even if the service receives further start commands while the
     * lock is showing.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    private LayoutAppLockBinding binding;
    private PackageManager packageManager;
    private Disposable iconDisposable;
    private Disposable fingerprintDisposable;
    private Disposable receiverDisposable;
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private boolean btLock;
    private boolean wifiLock;
    private String packName;
    private String appName;
    private Dialog lockDialog;
    /**
     * Counts failed PIN and pattern entries together; onWrongAttempt compares it to tryCount with
     * equality, so the selfie fires on exactly that attempt only.
     */
    private int wrongAttempts;
    private int tryCount;
    private HomeWatcher keyWatcher;
    private WindowManager windowManager;
    /**
     * Both overlays are added in onCreate and removed in onDestroy through the shared
     * windowManager.
     */
    private View topOverlay;
    private View bottomOverlay;

    /**
     * Error handler for icon loading: on failure the icon view simply keeps whatever image the
     * layout gave it.
     */
    private static void ignoreError(final Throwable throwable) {

        // no op
    }

    /**
     * Shake-animation callback that clears all four dots after a wrong PIN; the Boolean argument
     * is ignored.
     */
    private static void resetDots(final List<AppCompatImageView> imageViews, final Boolean aBoolean) {

        for (final AppCompatImageView dot : imageViews) {
            dot.setImageResource(R.drawable.dot_unpresed);
        }
    }

    /**
     * Giving the fake cover root a click listener makes it clickable, so it takes the touches
     * instead of the lock views beneath it.
     */
    private static void preventTouch(final View view) {
        Logger.debug("Touch prevented");
    }

    // When shouldUpdate is set, the layout is only reapplied in landscape
    private void updateLayout(final boolean shouldUpdate) {

        // Clones constraints from the portrait or landscape layout resource and animates
        // lockContainer into them.
        try {
            final boolean isHorizontal = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            if (!shouldUpdate || isHorizontal) {

                final ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(this, isHorizontal ? R.layout.layout_app_lock_landscape : R.layout.layout_app_lock);

                // Applying a ConstraintSet also applies the visibility stored in the cloned
                // layout, so the fingerprint icon's current visibility set by checkFingerprint is
                // saved and restored around it.
                final int visibility = binding.ivFingerprint.getVisibility();
                TransitionManager.beginDelayedTransition(binding.lockContainer);
                constraintSet.applyTo(binding.lockContainer);

                binding.ivFingerprint.setVisibility(visibility);

                Logger.debug("Orientation isHorizontal->%s", isHorizontal);
            }

        } catch (final Exception e) {
            Logger.error(e, "ConstraintSet error : ");
        }
    }

    /**
     * Marks the lock as finished without allowing the package. goHome true also opens the
     * launcher; false leaves navigation alone, and because `unlocked` is now true, onDestroy will
     * not go home either. The service stops 200 ms later.
     */
    private void onUnlockFailed(final boolean goHome) {

        if (unlocked.getAndSet(true)) {
            return;
        }

        Logger.debug("Unlock failed : %s", appName);

        if (goHome) {
            goHome();
        }

        RxUtils.delay(200L, this::stopSelfOnUnlock);
    }

    /**
     * Allows the package in AppLockManager, restores the locked radio if any, and optionally
     * starts ShowSelfieService. The else-if means Bluetooth is only re-enabled when this is not a
     * Wi-Fi lock.
     */
    private void onUnlocked() {

        if (unlocked.getAndSet(true)) {
            return;
        }

        Logger.debug("Unlocked : %s", appName);

        manager.AppLockManager.getInstance().allowPackage(packName);

        try {
            if (wifiLock) {
                PrefUtils.putBoolean("wifiDisabled", false);
                final WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
                Logger.debug("Wifi enabled");
            }
            else if (btLock) {
                PrefUtils.putBoolean("btDisabled", false);
                BluetoothAdapter.getDefaultAdapter().enable();
                Logger.debug("Bluetooth enabled");
            }
        }
        catch (final Exception e) {
            // Any failure enabling the radio only shows a toast; unlocking still goes ahead.
            UiUtils.showToast(this, "Not able to start " + (wifiLock ? "WiFi" : "Bluetooth"));
        }

        if (PrefUtils.getBoolean("showSelfie", false)) {
            UiUtils.startServiceSafely(this, new Intent(this, ShowSelfieService.class));
            Logger.debug("ShowSelfie service started");
        }

        // On Lollipop and later the 200 ms reveal animation runs first and the service stops at
        // 250 ms so the animation can finish; older versions stop right away.
        if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            playRevealAnimation();
            RxUtils.delay(250L, this::stopSelfAfterReveal);
        }
        else {
            stopSelf();
        }
    }

    /**
     * Fails the lock and goes home, then opens ResetActivity 500 ms later, flagged with
     * isFromReset.
     */
    private void onForgotPassword() {

        onUnlockFailed(true);
        RxUtils.delay(500L, this::startResetActivity);
    }

    /**
     * Wi-Fi and Bluetooth locks get fixed labels; otherwise the package's label is looked up, and
     * any exception in the lookup yields "(Unknown)".
     */
    private String getLockLabel() {

        try {
            if (wifiLock) {
                return "WiFi";
            }
            else if (btLock) {
                return "Bluetooth";
            }

            return packageManager.getApplicationInfo(packName, 0).loadLabel(packageManager).toString();
        }
        catch (final Exception ignored) {
            return "(Unknown)";
        }
    }

    /**
     * Expects binding to exist already from onCreate. packageManager must be assigned before
     * getLockLabel and startIconLoading, since both use it.
     */
    private void initFromIntent(final Intent intent) {

        wifiLock = intent.getBooleanExtra("wifiLock", false);
        btLock = intent.getBooleanExtra("btLock", false);
        packName = intent.getStringExtra("packName");

        // tryCount defaults to 4 wrong attempts before a selfie.
        tryCount = PrefUtils.getInt("tryCount", 4);

        soundEnabled = PrefUtils.getBoolean("sound_flag_app", true);
        vibrateEnabled = PrefUtils.getBoolean("vib_flag_app", true);

        packageManager = getPackageManager();

        appName = getLockLabel();
        binding.tvAppName.setText(appName);

        if (soundEnabled) {
            clickSound.load(this, R.raw.click);
        }

        startIconLoading();

        // The same stub is inflated with either the pattern view or the keypad, never both.
        if (PrefUtils.getBoolean("isPattern", false)) {
            binding.lockViewStub.setLayoutResource(R.layout.layout_pattern_view);
            setupPatternView(LayoutPatternViewBinding.bind(binding.lockViewStub.inflate()));
        }
        else {
            binding.lockViewStub.setLayoutResource(R.layout.keypad);
            setupDigitPad(KeypadBinding.bind(binding.lockViewStub.inflate()));
        }

        // The fake cover is inflated on top of the lock view and must be swiped away before the
        // real unlock view can be reached.
        if (PrefUtils.getBoolean("isFakeCover", false)) {
            binding.fakeCoverStub.setLayoutResource(R.layout.layout_app_lock_fake_cover);
            setupFakeCover(LayoutAppLockFakeCoverBinding.bind(binding.fakeCoverStub.inflate()));
        }

        // The fingerprint check is delayed 150 ms, and the delay's disposable is handed to
        // LeakHelper.releaseOnDestroy.
        LeakHelper.releaseOnDestroy(this, RxUtils.delay(150L, this::checkFingerprintLater));
        binding.btnBackgrounds.setOnClickListener(this::onBackgroundsClick);

        // Screen off counts as a failure; a configuration change reapplies the layout for the new
        // orientation.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        receiverDisposable = Broadcasts.observe(this, filter).subscribe(this::onBroadcastReceived);
    }

    /**
     * Builds the PIN pad. The typed text lives in an AtomicReference so the shared listener lambda
     * can change it, and one listener serves every key, dispatching on view id. If no password is
     * stored, storedPassword is null and no four-digit entry can equal it.
     */
    private void setupDigitPad(final KeypadBinding binding) {

        this.binding.tvMessage.setVisibility(View.GONE);
        binding.ivDelete.setVisibility(View.VISIBLE);

        final String storedPassword = PrefUtils.getString("password", null);

        final AtomicReference<String> currentText = new AtomicReference<>("");
        final List<AppCompatImageView> dots = ImmutableList.of(binding.ivDot1, binding.ivDot2, binding.ivDot3,
                                                                         binding.ivDot4);
        final ImmutableMap<Integer, String> keys = new ImmutableMap.Builder<Integer, String>()
                .put(R.id.tv0, "0").put(R.id.tv1, "1").put(R.id.tv2, "2").put(R.id.tv3, "3")
                .put(R.id.tv4, "4").put(R.id.tv5, "5").put(R.id.tv6, "6").put(R.id.tv7, "7")
                .put(R.id.tv8, "8").put(R.id.tv9, "9").build();

        final View.OnClickListener onClickListener = view -> onDigitClicked(currentText, dots, keys, storedPassword, binding, view);
        binding.tv0.setOnClickListener(onClickListener);
        binding.tv1.setOnClickListener(onClickListener);
        binding.tv2.setOnClickListener(onClickListener);
        binding.tv3.setOnClickListener(onClickListener);
        binding.tv4.setOnClickListener(onClickListener);
        binding.tv5.setOnClickListener(onClickListener);
        binding.tv6.setOnClickListener(onClickListener);
        binding.tv7.setOnClickListener(onClickListener);
        binding.tv8.setOnClickListener(onClickListener);
        binding.tv9.setOnClickListener(onClickListener);
        binding.ivBack.setOnClickListener(onClickListener);
        binding.ivForget.setOnClickListener(onClickListener);
        binding.ivDelete.setOnClickListener(onClickListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupFakeCover(final LayoutAppLockFakeCoverBinding binding) {

        final String message = String.format("Unfortunately, %s has stopped", appName);
        binding.tvMessage.setText(message);

        binding.getRoot().setOnClickListener(LockService::preventTouch);

        binding.btnSwipe.setOnTouchListener(new helper.SwipeListener(this) {
            @Override
            public void onSwipeLeft() {

                final boolean isFirstFake = PrefUtils.getBoolean("isFirstFake", true);

                if (isFirstFake) {
                    UiUtils.showToast(LockService.this, "Swipe from left to right on button.");
                    PrefUtils.putBoolean("isFirstFake", false);
                }
                else {
                    onUnlockFailed(true);
                }
            }

            @Override
            public void onSwipeRight() {
                binding.getRoot().setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs only when the isFinger preference is set and FingerprintManager reports availability.
     * INVISIBLE rather than GONE keeps the icon's space in the layout. Authentication runs on the
     * io scheduler, and results arrive on the main thread.
     */
    private void checkFingerprint() {

        final boolean useFingerprint = PrefUtils.getBoolean("isFinger", false)
                                       && FingerprintManager.isAvailable(this);
        binding.ivFingerprint.setVisibility(useFingerprint ? View.VISIBLE : View.INVISIBLE);

        if (!useFingerprint) {
            return;
        }

        fingerprintDisposable = FingerprintManager.authenticate(this).subscribeOn(Schedulers.io())
                                                          .observeOn(AndroidSchedulers.mainThread())
                                                          .subscribe(this::onFingerprintResult,
                                                                                  this::onFingerprintError);
    }

    /**
     * Builds the pattern view. The Handler binds to the calling thread's looper; this runs from
     * onStartCommand, so resets happen on the main thread.
     */
    private void setupPatternView(final LayoutPatternViewBinding binding) {

        final boolean stealthMode = PrefUtils.getBoolean("stealthMode", false);
        binding.patternLockView.setInStealthMode(stealthMode);

        final Handler handler = new Handler();
        final Runnable resetRunnable = () -> resetPatternView(binding);

        binding.patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onProgress(final List<PatternLockView.Dot> patternLockView_Cell) {

                if (vibrateEnabled) {
                    UiUtils.vibrate(50);
                }
            }

            @Override
            public void onStarted() {

                // no-op
            }

            @Override
            public void onComplete(final List<PatternLockView.Dot> patternLockView_Cell) {

                // Patterns of fewer than four dots are rejected without counting as a wrong
                // attempt.
                if (patternLockView_Cell.size() < 4) {

                    binding.patternLockView.setViewMode(PatternLockView.WRONG);
                    LockService.this.binding.tvMessage.setText("Connect at least 4 dots");

                    // Clearing pending callbacks keeps only one reset queued, so an older reset
                    // cannot clear a newer pattern early.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(resetRunnable, 1000L);

                    if (vibrateEnabled) {
                        UiUtils.vibrate(150);
                    }

                    return;
                }

                // Objects.equal handles a null saved pattern, which simply never matches.
                final String savedPassword = pattern.PatternStore.getPattern();
                final String generatedPassword = PatternLockUtils.patternToString(binding.patternLockView, patternLockView_Cell);

                if (Objects.equal(savedPassword, generatedPassword)) {
                    LockService.this.binding.tvMessage.setText("Success");
                    onUnlocked();
                }
                else {

                    LockService.this.binding.tvMessage.setText("Wrong Pattern");

                    binding.patternLockView.setViewMode(PatternLockView.WRONG);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(resetRunnable, 1000L);

                    onWrongAttempt();

                    if (vibrateEnabled) {
                        UiUtils.vibrate(300);
                    }
                }
            }

            @Override
            public void onCleared() {

                // no-op
            }
        });
    }

    /**
     * This and the wrappers below take a Boolean only to fit the callback shape that RxUtils.delay
     * expects; the value is ignored.
     */
    private void stopSelfOnUnlock(final Boolean aBoolean) {
        stopSelf();
    }

    private void stopSelfAfterReveal(final Boolean aBoolean) {
        stopSelf();
    }

    private void startResetActivity(final Boolean aBoolean) {
        final Intent intent = new Intent(this, ResetActivity.class);
        intent.putExtra("isFromReset", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void checkFingerprintLater(final Boolean aBoolean) {
        checkFingerprint();
    }

    /**
     * Opens the backgrounds screen and fails the lock without going home, so the new activity
     * stays in front.
     */
    private void onBackgroundsClick(final View view) {
        final Intent intent = new Intent(this, BackGroundsActivity.class);
        intent.putExtra("fromLock", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        onUnlockFailed(false);
    }

    /**
     * Passes false so the layout is reapplied in both orientations, which also restores portrait
     * after rotating back.
     */
    private void reapplyOrientation(final Boolean aBoolean) {
        updateLayout(false);
    }

    private void onBroadcastReceived(final Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            onUnlockFailed(true);
        }
        else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            LeakHelper.releaseOnDestroy(this, RxUtils.delay(100L, this::reapplyOrientation));
        }
    }

    /**
     * Handles every PIN pad key. Delete strips the last character with the regex ".$", so empty
     * text stays empty, and then redraws the dots. Digit keys append their mapped digit; an id
     * missing from the map appends nothing.
     */
    private void onDigitClicked(final AtomicReference<String> currentText,
                                final List<AppCompatImageView> dots, final ImmutableMap<Integer, String> keys,
                                final String storedPassword, final KeypadBinding binding, final View view) {

        ButtonAnimator.animateClick(view, 0.8f);
        final int id = view.getId();

        if (id == R.id.ivForget) {
            onForgotPassword();
        }
        else if (id == R.id.ivBack) {
            onUnlockFailed(true);
        }
        else if (id == R.id.ivDelete) {

            final String after = currentText.get().replaceAll(".$", "");
            currentText.set(after);

            final int length = currentText.get().length();
            for (int index = 0; index < dots.size(); index++) {
                final int resId = index >= length ? R.drawable.dot_unpresed : R.drawable.dot_presed;
                dots.get(index).setImageResource(resId);
            }
        }
        else {

            final String string = keys.getOrDefault(id, null);

            final String after = currentText.get().concat(string != null ? string : "");
            currentText.set(after);

            final int length = after.length();
            // After four digits the text either unlocks or is reset to empty. Only presses made
            // after unlocking reach five characters, and they return here without sound or
            // vibration.
            if (length > 4) {
                return;
            }

            for (int index = 0; index < dots.size(); index++) {
                final int resId = index >= length ? R.drawable.dot_unpresed : R.drawable.dot_presed;
                dots.get(index).setImageResource(resId);
            }

            // Example with stored "1234": pressing 1, 2 and 3 fills three dots, and 4 fills the
            // fourth and unlocks. With 1235 instead, the text is cleared, the dots shake and then
            // reset, a wrong attempt is counted, and a 300 ms vibration follows before the usual
            // 50 ms key vibration.
            if (length == 4) {

                if (after.equals(storedPassword)) {
                    onUnlocked();
                }
                else {

                    currentText.set("");

                    ButtonAnimator.shake(binding.dotsContainer, aBoolean -> resetDots(dots, aBoolean));
                    onWrongAttempt();

                    if (vibrateEnabled) {
                        UiUtils.vibrate(300);
                    }
                }
            }
        }

        if (vibrateEnabled) {
            UiUtils.vibrate(50);
        }

        if (soundEnabled) {
            clickSound.play();
        }
    }

    /**
     * On any fingerprint error the icon is hidden; PIN or pattern still work.
     */
    private void onFingerprintError(final Throwable throwable) {

        Logger.error(throwable, "Fingerprint Manager Error : ");
        binding.ivFingerprint.setVisibility(View.INVISIBLE);
    }

    /**
     * Key feedback vibrates only while still locked. Only an AUTHENTICATED status unlocks; every
     * other status is just logged.
     */
    private void onFingerprintResult(final FingerprintResult authResult) {

        if (!unlocked.get() && vibrateEnabled) {
            UiUtils.vibrate(50);
        }

        if (authResult.getStatus() == FingerprintResult.Status.AUTHENTICATED) {
            onUnlocked();
        }

        Logger.debug("Fingerprint auth -> %s", authResult.toString());
    }

    private void resetPatternView(final LayoutPatternViewBinding binding) {

        binding.patternLockView.clearPattern();
        this.binding.tvMessage.setText("Draw Pattern to unlock");
    }

    /**
     * Runs on the io scheduler through startIconLoading. It picks fixed drawables for radio locks
     * and otherwise the package icon, passing any exception to the emitter as an error.
     */
    private void loadAppIcon(final SingleEmitter<Drawable> emitter) {

        try {
            final Drawable drawable;

            if (wifiLock) {
                drawable = ContextCompat.getDrawable(this, R.drawable.wifi);
            }
            else if (btLock) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bluetooth);
            }
            else {
                drawable = getPackageManager().getApplicationInfo(packName, 0).loadIcon(packageManager);
            }

            RxUtils.emitSuccess(emitter, drawable);
        }
        catch (final Exception e) {
            RxUtils.emitError(emitter, e);
        }
    }

    private void showAppIcon(final Drawable drawable) {
        binding.ivAppIcon.setImageDrawable(drawable);
    }

    /**
     * Consumes every key by returning true, so the dialog never closes on its own; Back fails the
     * lock and goes home.
     */
    private boolean onDialogKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onUnlockFailed(true);
        }

        return true;
    }

    /**
     * Stops the camera 600 ms after a successful startCamera, giving the capture time to finish.
     */
    private void finishAfterSelfie(final Boolean aBoolean) {
        stopCamera();
    }

    private void startIconLoading() {

        iconDisposable = Single.create(this::loadAppIcon).subscribeOn(Schedulers.io())
                                                 .observeOn(AndroidSchedulers.mainThread())
                                                 .subscribe(this::showAppIcon, LockService::ignoreError);
    }

    /**
     * Returns early if the dialog is already up. The window uses the overlay type for Android O
     * and later and the phone type before that, fills the screen, and stays transparent with no
     * dim.
     */
    private void showLockDialog(final View view) {

        if (lockDialog != null && lockDialog.isShowing()) {
            return;
        }

        lockDialog = new Dialog(this);
        lockDialog.setCanceledOnTouchOutside(false);
        lockDialog.setCancelable(false);
        lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lockDialog.setContentView(view);

        final Window window = lockDialog.getWindow();

        if (window != null) {
            window.setType(UiUtils.isSdkAtLeast(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.ServiceDialogAnimation);
            window.setDimAmount(0.0f);
        }

        lockDialog.show();
        lockDialog.setOnKeyListener(this::onDialogKey);

        // Home fails the lock without goHome, since the user is already heading home; Recents
        // fails it and goes home.
        keyWatcher = new HomeWatcher(this);

        keyWatcher.setListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {

                onUnlockFailed(false);
            }

            @Override
            public void onRecentAppsPressed() {

                onUnlockFailed(true);
            }
        });

        keyWatcher.startWatch();

        // Focus is requested so key events reach the dialog's key listener.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Shrinks a circle centred at the bottom middle of the root from the farthest corner to zero,
     * then hides the root. For a 1080x1920 root, the centre is (540, 1920) and the radius is
     * hypot(540, 1920), about 1994.5.
     */
    private void playRevealAnimation() {

        try {
            final int centerX = binding.getRoot().getWidth() / 2;
            final int centerY = binding.getRoot().getHeight();

            final float finalRadius = (float)Math.hypot(centerX, centerY);

            final Animator animator = ViewAnimationUtils.createCircularReveal(binding.getRoot(), centerX, centerY, finalRadius, 0);
            animator.setDuration(200);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {

                    binding.getRoot().setVisibility(View.INVISIBLE);
                }
            });

            animator.start();
        }
        catch (final Exception e) {
            Logger.error(e, "Revel animation error :");
        }
    }

    private void goHome() {

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        Logger.debug("Home intent started");
    }

    /**
     * The check uses equality, so with tryCount 4 only the fourth wrong attempt tries a selfie,
     * and later ones do not. It also needs camera permission and the isSelfie preference, which
     * defaults to true.
     */
    private void onWrongAttempt() {

        Logger.debug("Wrong attempt : %s, Try count : %s", wrongAttempts + 1, tryCount);

        wrongAttempts++;

        if (wrongAttempts != tryCount) {
            return;
        }

        if (!UiUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            Logger.debug("Cannot take selfie because of camera permission denied");
            return;
        }

        if (!PrefUtils.getBoolean("isSelfie", true)) {
            return;
        }

        Logger.debug("Taking selfie...");

        // The photo goes to the app's internal selfieVault folder, named with a timestamp and
        // .jpg; the rotation of 270 is set for the front camera image.
        final File root = new File(getFilesDir(), "selfieVault");
        final String timestamp = UiUtils.formatDate("yyyy-MM-dd HH_mm_ss");
        final String fileName = timestamp.concat(".jpg");
        final File picture = new File(root, fileName);
        final boolean shutterSound = PrefUtils.getBoolean("shutterSound", true);

        if (startCamera(new camera.CameraConfigBuilder().setContext(this)
                                                 .setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                                                 .setResolution(CameraConfig.RESOLUTION_MEDIUM)
                                                 .setImageFormat(CameraConfig.FORMAT_JPEG)
                                                 .setImageFile(picture)
                                                 .setShutterSound(shutterSound)
                                                 .setImageRotation(270)
                                                 .build())) {
            RxUtils.delay(600L, this::finishAfterSelfie);
        }
    }

    @Override
    public void onCameraError(final int errorCode) {
        Logger.debug("Selfie Camera error : %s", errorCode);
    }

    /**
     * Marks the lock screen state as active before building the UI. If any step throws, the lock
     * fails and goes home, and binding may stay null.
     */
    @Override
    public void onCreate() {

        try {
            lock.ServiceState.getLockScreenState().setValue(true);

            final Context context = ThemeUtils.getThemedContext(this);
            windowManager = ContextCompat.getSystemService(this, WindowManager.class);

            final View view = UiUtils.inflateView(context, R.layout.layout_app_lock);
            topOverlay = UiUtils.addTopOverlay(windowManager, context);
            bottomOverlay = UiUtils.addBottomOverlay(windowManager, context);
            showLockDialog(view);

            binding = LayoutAppLockBinding.bind(view);
            UiUtils.loadBackground(this, binding.ivBackground);
        }
        catch (final Exception e) {
            onUnlockFailed(true);
        }

        // updateLayout(true) only acts in landscape, because the inflated layout is already the
        // portrait one; its own catch absorbs a null binding.
        super.onCreate();
        updateLayout(true);
    }

    /**
     * Removes overlays, disposes subscriptions, dismisses the dialog and stops the key watcher. If
     * nothing set `unlocked`, the user is sent home before the lock-state flag is cleared.
     */
    @Override
    public void onDestroy() {

        UiUtils.removeOverlays(windowManager, topOverlay, bottomOverlay);
        RxUtils.disposeAll(iconDisposable, fingerprintDisposable, receiverDisposable);

        if (lockDialog != null && lockDialog.isShowing()) {
            lockDialog.dismiss();
        }

        if (keyWatcher != null) {
            keyWatcher.stopWatch();
        }

        if (!unlocked.get()) {
            goHome();
        }

        clickSound.release();

        super.onDestroy();
        lock.ServiceState.getLockScreenState().setValue(false);
    }

    /**
     * A null intent skips initialisation, as does any start after the first.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null && !started.getAndSet(true)) {
            initFromIntent(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stores the selfie with the locked app's name and saves its path, time, app and package in
     * preferences. Setting showSelfie makes the next successful onUnlocked start
     * ShowSelfieService.
     */
    @Override
    public void onImageCapture(final File picture) {

        Logger.debug("Selfie saved to %s", picture.getPath());

        final database.DatabaseHelper selfieDao = new database.DatabaseHelper(this);
        selfieDao.addSelfie(picture.getPath(), picture.getName(), appName);

        PrefUtils.putBoolean("isNew", true);
        final String time = UiUtils.formatDate("dd-MM-yyyy HH:mm:ss");

        PrefUtils.putString("filePath", picture.getPath());
        PrefUtils.putString("fileTime", time);
        PrefUtils.putString("appName", appName);
        PrefUtils.putString("appPackage", packName);

        PrefUtils.putBoolean("showSelfie", true);
    }
}

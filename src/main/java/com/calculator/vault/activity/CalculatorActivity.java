/*
 * Presents a working calculator that doubles as a lock screen. Digit and operator presses feed a
 * KeypadViewModel, and observers copy its digit buffer and expression into the input and result
 * text views. Whenever the buffer equals the stored passcode, verifyPasscode routes to another
 * screen and finishes this one. The buffer is checked on every text change, or only on the equals
 * key when an equals press is required. Fingerprint listening runs from onResume to onStop and
 * unlocks with the stored passcode. If no passcode of at least four characters exists, onCreate
 * launches the setup screen, and its result supplies the passcode.
 */
package com.calculator.vault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import ads.AdManager;

import base.BaseActivity;

import binding.CalculatorBinding;

import com.calculator.vault.R;
import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.StorageUtils;
import com.calculator.vault.utility.ThemeUtils;
import com.calculator.vault.utility.ViewAnimations;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Strings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import data.LockEvents;

import fingerprint.FingerprintManager;
import fingerprint.FingerprintResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigDecimal;

import math.EvalResult;
import math.Evaluator;

import rx.RxUtils;

import sound.SoundPlayer;

import timber.log.Timber;

import app.vault.viewmodel.KeypadViewModel;

public class CalculatorActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private final SoundPlayer soundPlayer = new SoundPlayer();
    private CalculatorBinding binding;
    private KeypadViewModel viewModel;
    /**
     * Loaded from the "mpass" preference in onCreate and replaced by the setup result;
     * verifyPasscode compares against it by exact string equality.
     */
    private String passcode;
    /**
     * Kept so it can be disposed before re-subscribing and in onStop, which keeps at most one
     * fingerprint listener alive.
     */
    private Disposable fingerprintSubscription;
    /**
     * When true, typing alone never unlocks; the passcode is then checked only through
     * evaluate(true) on the equals key.
     */
    private boolean needEqual;
    private boolean soundEnabled;
    private boolean vibrationEnabled;

    /**
     * With checkPasscode, the buffer is first tried as the passcode and the reset code, because a
     * match leaves the activity before any arithmetic. On success the formatted result replaces
     * the buffer and the expression is cleared, so the next operation continues from the answer.
     */
    private void evaluate(boolean checkPasscode) {
        try {
            String buffer = viewModel.digitBuffer.getValue();
            if (checkPasscode) {
                if (verifyPasscode(buffer)) return;
                // Typing the reset code opens the reset screen
                if (buffer.equals("11223344")) {
                    startActivity(new Intent(this, ResetActivity.class));
                    finish();
                    return;
                }
            }
            String expr = viewModel.expression.getValue() + buffer;
            Evaluator evaluator = new Evaluator(expr);
            EvalResult result = evaluator.evaluate();
            // An invalid state is turned into an exception so it takes the same catch path: a
            // toast, and the expression reset to "0".
            if (!result.getState().isValid()) throw new Exception();
            // BigDecimal formatting avoids double noise and exponent form: 15.0 becomes "15", and
            // 1.5E-7 becomes "0.00000015".
            String formatted = BigDecimal.valueOf(result.getValue())
                    .stripTrailingZeros().toPlainString();
            viewModel.digitBuffer.set(formatted);
            viewModel.expression.clear();
        } catch (Exception e) {
            CommonUtils.showToast(this, "Calculation not possible");
            viewModel.expression.reset("0");
        }
    }

    /**
     * Digit and operator buttons are looked up by the resource ids that key the view model's label
     * maps, so a new key must be added to those maps. Every button shares onClick.
     */
    private void bindListeners() {
        // The watcher lets afterTextChanged test each new input text against the passcode.
        binding.inputText.addTextChangedListener(this);
        binding.equalsButton.setOnClickListener(this);
        binding.clearEntryButton.setOnClickListener(this);
        binding.backspaceButton.setOnClickListener(this);
        binding.clearButton.setOnClickListener(this);
        binding.lockButton.setOnClickListener(this::onLockIconClick);

        for (int id : viewModel.digitLabels.keySet()) findViewById(id).setOnClickListener(this);
        for (int id : viewModel.operatorLabels.keySet()) findViewById(id).setOnClickListener(this);
    }

    private void onLockIconClick(View v) {
        ThemeUtils.open(this);
    }

    private void showFingerprintHint(Disposable d) {
        if (PreferenceUtils.getAndSetBoolean("isFirstTimeFinger", true, false))
            CommonUtils.showToast(this, "Now you can use your fingerprint");
    }

    /**
     * A failed scan only vibrates and leaves the listener running. Success passes the stored
     * passcode to verifyPasscode, so it follows the same routing as typing it. Other statuses are
     * ignored.
     */
    private void handleFingerprintResult(FingerprintResult result) {
        switch (result.getStatus()) {
            case FAILED:
                CommonUtils.vibrate(200);
                break;
            case AUTHENTICATED:
                verifyPasscode(passcode);
                break;
        }
    }

    /**
     * Errors, including cancellation, end the subscription and are only logged; the next onResume
     * starts a new one.
     */
    private static void onFingerprintError(Throwable e) {
        Timber.d("Fingerprint auth cancelled");
    }

    /**
     * A missing intent or a non-OK code closes the activity without animation, because the app
     * cannot run without a passcode. On success the new passcode comes from the "pass" extra, the
     * first-run flag is cleared, the hint is shown and storage is initialised.
     */
    private void onSetPasscodeResult(ActivityResult result) {
        Timber.d("Set passcode result received : %s", result.getResultCode());
        Intent intent = result.getData();
        if (intent == null || result.getResultCode() != RESULT_OK) {
            CommonUtils.showLongToast(this, "You have to set a password to start the Application");
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        PreferenceUtils.putBoolean("isFirstTime", false);
        passcode = intent.getStringExtra("pass");
        showPasswordSnackbar();
        StorageUtils.initStorage();
    }

    private void setInputText(String s) {
        binding.inputText.setText(s);
    }

    private void setResultText(String s) {
        binding.resultText.setText(s);
    }

    /**
     * Driven by the LockEvents reset stream; a false value does nothing.
     */
    private void handleReset(Boolean isReset) {
        if (!isReset) return;
        startActivity(new Intent(this, ResetActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    private static void dismissSnackbar(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }

    /**
     * Runs only when fingerprint unlock is enabled in preferences and the device supports it.
     */
    private void startFingerprintListening() {
        // If it is finger print then initialize it here
        boolean canDetect = PreferenceUtils.getBoolean("isFinger", false)
                && FingerprintManager.isAvailable(this);
        if (!canDetect) return;

        // The previous subscription is disposed first, so repeated onResume calls do not stack
        // listeners.
        RxUtils.dispose(fingerprintSubscription);
        // Authentication runs on the io scheduler, and results arrive on the main thread, where UI
        // and activity calls are allowed.
        fingerprintSubscription = FingerprintManager.authenticate(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showFingerprintHint)
                .subscribe(this::handleFingerprintResult, CalculatorActivity::onFingerprintError);
    }

    /**
     * Returns false with no side effects on a mismatch. On a match it opens the data-clearing
     * screen when the caller is one of two specific system packages, and the vault otherwise. It
     * then finishes, so the calculator does not stay on the back stack. getCallingPackage is null
     * when the activity was not started for a result, and that case also leads to the vault.
     */
    private boolean verifyPasscode(String s) {
        if (!passcode.equals(s)) return false;
        try {
            String caller = this.getCallingPackage();
            System.out.println("++++calling: " + caller);

            Intent intent;
            if (caller != null && (caller.equals("com.android.settings")
                    || caller.equals("com.miui.securitycenter"))) {
                intent = new Intent(this, ClearDataActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
        return true;
    }

    /**
     * Stays visible at the top of the root layout until OK is tapped. The gravity change casts the
     * snackbar view's layout params to FrameLayout params.
     */
    private void showPasswordSnackbar() {
        String info = String.format("Type your password: %s into Calculator to open Secret vault", passcode);
        Snackbar snackbar = Snackbar.make(binding.rootLayout, info, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", v -> dismissSnackbar(snackbar, v));
        View view = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        snackbar.show();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Every change to the input text, including updates pushed by the digit buffer observer, is
     * compared to the passcode unless an equals press is required.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!needEqual) verifyPasscode(s.toString());
    }

    /**
     * When the activity is reopened with the lock-again extra, back exits the whole app instead of
     * returning to the screen beneath.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isFromLockAgain", false))
            CommonUtils.exitApp(this);
        else super.onBackPressed();
    }

    /**
     * The id is tested against the digit map, then the operator map, then the fixed control ids,
     * so each click takes exactly one branch. Vibration and sound feedback follow every click.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean isDigit = viewModel.digitLabels.containsKey(id);
        boolean isOperator = viewModel.operatorLabels.containsKey(id);

        if (isDigit)
            viewModel.digitBuffer.append(viewModel.digitLabels.get(id));
        else if (isOperator) {
            // A pending expression is evaluated first, without passcode checks, so chained
            // operations fold into one value before the new operator is applied.
            if (viewModel.expression.isPending()) evaluate(false);
            viewModel.digitBuffer.applyOperator(viewModel.expression, viewModel.operatorLabels.get(id));
        } else if (id == R.id.clear) {
            viewModel.expression.clear();
            viewModel.digitBuffer.clear();
        } else if (id == R.id.clear_entry)
            viewModel.digitBuffer.clearEntry();
        else if (id == R.id.backspace)
            viewModel.digitBuffer.backspace();
        else if (id == R.id.equals) {
            ViewAnimations.bounce(view, 0.9f);

            // With an empty buffer nothing is evaluated: a non-empty expression becomes "0", and
            // an empty one stays "".
            if (viewModel.digitBuffer.isEmpty()) {
                viewModel.expression.set(viewModel.expression.isEmpty() ? "" : "0");
            } else
                evaluate(true);
        }

        if (vibrationEnabled) CommonUtils.vibrate(50);
        if (soundEnabled) soundPlayer.play();
    }

    /**
     * Order matters here. The view model must exist before bindListeners reads its label maps, and
     * registerForActivityResult must be called during creation, before the activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CalculatorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Only the banner depends on the remote config flag; interstitial setup and preloading
        // always run.
        if (FirebaseRemoteConfig.getInstance().getBoolean("adcalc"))
            AdManager.loadBanner(this, this, binding.adContainer);
        AdManager.init();
        AdManager.preload(null, this, null, null);

        viewModel = new ViewModelProvider(this).get(KeypadViewModel.class);
        passcode = PreferenceUtils.getString("mpass", "");
        needEqual = PreferenceUtils.getBoolean("needEqual", false);
        soundEnabled = PreferenceUtils.getBoolean("sound_flag_app", true);
        vibrationEnabled = PreferenceUtils.getBoolean("vib_flag_app", true);
        if (soundEnabled) soundPlayer.load(this, R.raw.click);

        bindListeners();

        ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onSetPasscodeResult);

        // A missing passcode, or one of three characters or fewer, forces the setup screen; its
        // reply arrives in onSetPasscodeResult.
        if (Strings.isNullOrEmpty(passcode) || passcode.length() <= 3)
            launcher.launch(new Intent(this, StartSetPasswordActivity.class));

        viewModel.digitBuffer.observe(this, this::setInputText);
        viewModel.expression.observe(this, this::setResultText);
        LockEvents.resetRequested().observe(this, this::handleReset);

        // When this screen is opened right after setup with the "fromSet" extra, the same
        // first-run steps as in onSetPasscodeResult run here.
        if (getIntent().getBooleanExtra("fromSet", false)) {
            StorageUtils.initStorage();
            PreferenceUtils.putBoolean("isFirstTime", false);
            showPasswordSnackbar();
        }
    }

    @Override
    protected void onDestroy() {
        soundPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startFingerprintListening();
    }

    @Override
    protected void onStop() {
        // Pairs with the subscription started in onResume, so no fingerprint listener outlives the
        // visible screen.
        RxUtils.dispose(fingerprintSubscription);
        super.onStop();
    }
}

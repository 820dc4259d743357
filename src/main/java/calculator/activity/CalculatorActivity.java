/*
 * Presents a working calculator whose keypad builds an expression held in a shared view model, and
 * which also acts as the entry gate to a hidden area. Typing the stored passcode opens
 * MainActivity, or ClearDataActivity when the caller is the system settings or security center
 * package. The passcode is checked on every text change, or only on equals when the needEqual
 * preference is set. onCreate reads preferences and binds listeners, and it launches
 * StartSetPasswordActivity when no passcode of at least four characters exists;
 * onSetPasscodeResult handles what comes back. Fingerprint authentication is subscribed in
 * onResume and disposed in onStop, and a success reuses checkPassword.
 */
package calculator.activity;

import base.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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

import calculator.service.MyAppLockService;
import calculator.utility.ButtonAnimator;
import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;
import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import expression.ExpressionParser;
import expression.MathExpression;

import java.math.BigDecimal;

import state.LockState;

import helper.SoundPlayer;

import fingerprint.FingerprintManager;
import fingerprint.FingerprintResult;

import rx.RxUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import logging.Logger;

import common.StringUtils;

import viewmodel.CalculatorViewModel;

import databinding.CalculatorBinding;

public class CalculatorActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private CalculatorBinding binding;
    private CalculatorViewModel viewModel;
    /**
     * When true, the passcode is checked only when equals is pressed; when false, afterTextChanged
     * checks it on every edit.
     */
    private boolean needEqual;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    /**
     * Kept so the previous fingerprint subscription can be disposed before a new one starts on
     * resume, and again on stop.
     */
    private Disposable fingerprintSubscription;

    /**
     * Read from "mpass" in onCreate or replaced by the set-passcode result; checkPassword calls
     * equals on it, so it must be non-null before any input is checked.
     */
    private String password;

    private final SoundPlayer soundPlayer = new SoundPlayer();

    /**
     * allowPasscode is true only from the equals button, so chaining operators never triggers the
     * passcode or the reset code. Any failure in parsing, validation or evaluation lands in the
     * catch, which shows a toast and resets the expression to "0" while leaving the current input
     * as it was.
     */
    private void evaluateExpression(boolean allowPasscode) {
        try {
            String latestInput = viewModel.currentInput.getText();

            // On a match, checkPassword has already started the next screen and finished this one,
            // so nothing more may run.
            if (allowPasscode && checkPassword(latestInput)) {
                return;
            }

            // This fixed input opens ResetActivity instead of being computed.
            if (allowPasscode && latestInput.equals("11223344")) {
                startActivity(new Intent(this, ResetActivity.class));
                finish();
                return;
            }

            // expression holds the left operand and operator, so "12+" joined with input "3"
            // parses as "12+3".
            String fullExpression = viewModel.expression.getText() + latestInput;
            MathExpression res = new ExpressionParser(fullExpression).build();

            // Throwing sends an invalid expression to the same catch path as a parse error.
            if (!res.validate().isValid()) throw new Exception();

            // stripTrailingZeros and toPlainString turn 15.0 into "15" and 1.0E10 into
            // "10000000000", with no exponent form.
            String cleanOutput = BigDecimal.valueOf(res.evaluate()).stripTrailingZeros().toPlainString();

            viewModel.currentInput.setText(cleanOutput);
            // The result becomes the new input, so the next operator can chain on it.
            viewModel.expression.clear();
        } catch (Exception e) {
            UiUtils.showToast(this, "Calculation not possible");
            viewModel.expression.resetTo("0");
        }
    }

    private void bindListeners() {
        binding.inputText.addTextChangedListener(this);
        binding.btReset.setOnClickListener(this);
        binding.btPoint.setOnClickListener(this);
        binding.btDelete.setOnClickListener(this);
        binding.btEqual.setOnClickListener(this);
        binding.helpButton.setOnClickListener(this::onHelpClick);

        // Digit and operator buttons are found by the ids used as keys in the view model's maps,
        // so onClick can classify them with the same keys.
        for (Integer id : viewModel.digitKeys.keySet()) findViewById(id).setOnClickListener(this);

        for (Integer id : viewModel.operatorKeys.keySet()) findViewById(id).setOnClickListener(this);
    }

    private void onHelpClick(View view) {
        ThemeUtils.openHelp(this);
    }

    /**
     * Passed to doOnSubscribe, so it runs each time authentication starts; the toast depends on
     * what PrefUtils returns for "isFirstTimeFinger".
     */
    private void showFingerprintHint(Disposable unused) {
        if (PrefUtils.getAndSetBoolean("isFirstTimeFinger", true, false))
            UiUtils.showToast(this, "Now you can use your fingerprint");
    }

    /**
     * A failed scan only vibrates. Success passes the stored passcode itself to checkPassword, so
     * it always matches and opens the next screen. Other statuses are ignored.
     */
    private void handleFingerprintResult(FingerprintResult response) {
        switch (response.getStatus()) {
            case FAILED: {
                UiUtils.vibrate(200);
                break;
            }

            case AUTHENTICATED: {
                checkPassword(password);
                break;
            }

            default:
                break;
        }
    }

    private static void onFingerprintError(Throwable ignored) {
        Logger.debug("Fingerprint auth cancelled");
    }

    /**
     * On OK with data, the new passcode comes from the "pass" extra, is shown in the snackbar, and
     * storage is prepared. Any other outcome closes this screen with no animation, since the
     * calculator cannot run without a passcode.
     */
    private void onSetPasscodeResult(ActivityResult result) {
        Logger.debug("Set passcode result received : %s", result.getResultCode());
        Intent intent = result.getData();

        if (intent != null && result.getResultCode() == Activity.RESULT_OK) {
            PrefUtils.putBoolean("isFirstTime", false);
            password = intent.getStringExtra("pass");
            showPasswordSnackbar();
            StorageUtils.prepareStorage();
        } else {
            UiUtils.showMessage(this, "You have to set a password to start the Application");
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void setInputText(String text) { binding.inputText.setText(text); }

    private void setOutputText(String text) { binding.expressionText.setText(text); }

    /**
     * Observer of LockState's reset request; only a true value replaces this screen with
     * ResetActivity.
     */
    private void onResetRequested(Boolean shouldReset) {
        if (!shouldReset) return;

        startActivity(new Intent(this, ResetActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // In immediate mode every change to the input text is compared with the passcode,
        // including text pushed in from the view model.
        if (!needEqual) checkPassword(s.toString());
    }

    private static void dismissSnackbar(Snackbar snackbar, View view) { snackbar.dismiss(); }

    /**
     * Runs only when the "isFinger" preference is on and hardware is available. The old
     * subscription is disposed first so repeated resumes don't stack listeners. Work runs on the
     * io scheduler and results arrive on the main thread, where handleFingerprintResult may touch
     * the UI.
     */
    private void startFingerprintAuth() {
        if (PrefUtils.getBoolean("isFinger", false) && FingerprintManager.isAvailable(this)) {
            RxUtils.dispose(fingerprintSubscription);

            fingerprintSubscription =
                    FingerprintManager.authenticate(this)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(this::showFingerprintHint)
                            .subscribe(this::handleFingerprintResult, CalculatorActivity::onFingerprintError);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with "isFromLockAgain", back goes to the home screen instead
        // of the default back behaviour.
        if (getIntent().getBooleanExtra("isFromLockAgain", false)) {
            UiUtils.moveToHome(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false on a mismatch, with no side effects. On a match, getCallingPackage (non-null
     * only when started for a result) picks the target: the two system packages get
     * ClearDataActivity, and anything else or an exception gets MainActivity. This activity then
     * finishes and returns true so callers stop.
     */
    private boolean checkPassword(String inputPassword) {
        if (!password.equals(inputPassword)) return false;

        try {
            String caller = getCallingPackage();
            System.out.println("++++calling: " + caller);

            Intent target =
                    (caller != null
                                    && (caller.equals("com.android.settings")
                                            || caller.equals("com.miui.securitycenter")))
                            ? new Intent(this, ClearDataActivity.class)
                            : new Intent(this, MainActivity.class);

            startActivity(target);
        } catch (Exception e) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        boolean isNumeric = viewModel.digitKeys.containsKey(id);
        boolean isOperator = viewModel.operatorKeys.containsKey(id);

        if (isNumeric) {
            viewModel.currentInput.appendDigit(viewModel.digitKeys.get(id));
        } else if (isOperator) {
            // A pending operator is evaluated first, with passcode checks off: "2+" with input "3"
            // becomes 5 before the new operator is applied.
            if (viewModel.expression.hasOperator()) {
                evaluateExpression(false);
            }
            viewModel.currentInput.applyOperator(viewModel.expression, viewModel.operatorKeys.get(id));
        } else if (id == R.id.btReset) {
            viewModel.expression.clear();
            viewModel.currentInput.clear();
        } else if (id == R.id.btPoint) {
            viewModel.currentInput.appendPoint();
        } else if (id == R.id.btDelete) {
            viewModel.currentInput.deleteLast();
        } else if (id == R.id.btEqual) {
            ButtonAnimator.animateClick(v, 0.9f);
            // With no input, equals only sets the expression text: "" if it was empty, otherwise
            // "0".
            if (viewModel.currentInput.isEmpty()) viewModel.expression.setText(viewModel.expression.isEmpty() ? "" : "0");
            else evaluateExpression(true);
        }

        // Feedback follows every click, matched or not.
        if (vibrationEnabled) UiUtils.vibrate(50);
        if (soundEnabled) soundPlayer.play();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CalculatorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The view model must exist before bindListeners, which reads its key maps.
        viewModel = new ViewModelProvider(this).get(CalculatorViewModel.class);

        password = PrefUtils.getString("mpass", "");
        needEqual = PrefUtils.getBoolean("needEqual", false);
        soundEnabled = PrefUtils.getBoolean("sound_flag_app", true);
        vibrationEnabled = PrefUtils.getBoolean("vib_flag_app", true);

        // The click sound is loaded only when sound is on, matching play being called only then.
        if (soundEnabled) soundPlayer.load(this, R.raw.click);

        bindListeners();

        // Registered here unconditionally because result launchers must be registered before the
        // activity starts.
        ActivityResultLauncher<Intent> launcher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSetPasscodeResult);

        if (StringUtils.isNullOrEmpty(password) || password.length() <= 3) {
            if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
                launcher.launch(new Intent(this, StartSetPasswordActivity.class));
            else {
                // Below Lollipop the result path is not used: this screen finishes and the set
                // screen is started directly.
                finish();
                startActivity(new Intent(getApplicationContext(), StartSetPasswordActivity.class));
            }
        }

        // These observers push view model changes into the input and expression views.
        viewModel.currentInput.observe(this, this::setInputText);
        viewModel.expression.observe(this, this::setOutputText);
        LockState.getResetRequest().observe(this, this::onResetRequested);

        MyAppLockService.ensureRunning(this);

        // Arriving from the set-passcode flow with "fromSet" runs the same first-run steps as
        // onSetPasscodeResult.
        if (this.getIntent().getBooleanExtra("fromSet", false)) {
            StorageUtils.prepareStorage();
            PrefUtils.putBoolean("isFirstTime", false);
            showPasswordSnackbar();
        }
    }

    /**
     * The snackbar stays until dismissed and is moved to the top by changing its gravity; the cast
     * requires the snackbar view's layout params to be FrameLayout params.
     */
    private void showPasswordSnackbar() {
        Snackbar snackbar = Snackbar.make(binding.container,
                String.format("Type your password: %s into Calculator to open Secret vault", password),
                BaseTransientBottomBar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", v -> dismissSnackbar(snackbar, v));

        View view = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);

        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        soundPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Authentication restarts on every resume and is disposed in onStop, so it runs only while
        // the screen is visible.
        startFingerprintAuth();
    }

    @Override
    protected void onStop() {
        RxUtils.dispose(fingerprintSubscription);
        super.onStop();
    }

}

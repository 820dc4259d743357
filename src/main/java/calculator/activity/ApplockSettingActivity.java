/*
 * Settings screen for the app lock. Row clicks are routed through onClick, switches write their
 * preference keys directly, and dialogs set the relock mode, the freeze duration and the lock
 * type. Password, pattern and theme, cover or intruder screens open through three result
 * launchers. Several results and dialog choices try to show a preloaded interstitial and request a
 * new one once it is shown. Accessibility state and the "isFrozen" preference are observed, so
 * their status texts stay current. On resume and destroy, AppLockManager's allowed package is
 * cleared.
 */
package calculator.activity;

import ads.AdLoadListener;
import ads.AdManager;

import animation.SlideAnimation;

import animator.ViewAnimator;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import base.BaseActivity;

import calculator.other.LeakHelper;
import calculator.service.MyAppLockService;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import databinding.ActivityApplockSettingBinding;

import data.AppLockRepository;

import lock.ServiceState;

import manager.AppLockManager;

public class ApplockSettingActivity extends BaseActivity implements View.OnClickListener, AdLoadListener<InterstitialAd> {

    private ActivityApplockSettingBinding binding;
    private ActivityResultLauncher<Intent> passwordLauncher;
    private ActivityResultLauncher<Intent> themeLauncher;
    private ActivityResultLauncher<Intent> patternLauncher;
    /**
     * Set only in onAdLoaded, so it stays null until the first load completes.
     */
    private InterstitialAd interstitialAd;

    /**
     * The llIntruder, llFakeCover and llChangeLockTheme rows all use themeLauncher, so returning
     * from any of them goes through onThemeResult. The three switch rows only flip their switch,
     * and the switch listener then stores the value.
     */
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // Opening intruders also stores false for "tvNewIntruder", which keeps the badge hidden on
        // later visits, as read in onCreate.
        if (id == R.id.llIntruder) {
            themeLauncher.launch(new Intent(this, AppIntruderActivity.class));
            PrefUtils.putBoolean("tvNewIntruder", false);
            binding.tvNewIntruder.setVisibility(View.GONE);
        } else if (id == R.id.llUninstallProtection) {
            binding.switchUninstallProtection.setChecked(!binding.switchUninstallProtection.isChecked());
        } else if (id == R.id.llEnableAccessibility) {
            // Both branches end in the system accessibility settings. The disclosure dialog is
            // shown only while the service is off.
            if (ServiceState.accessibilityState().isOn()) {
                showDisableAccessibilityDialog();
            } else {
                showDisclosureDialog();
            }
        } else if (id == R.id.llLockNew) {
            binding.switchLockNew.setChecked(!binding.switchLockNew.isChecked());
        } else if (id == R.id.llFakeCover) {
            themeLauncher.launch(new Intent(this, CoverActivity.class));
            PrefUtils.putBoolean("tvNewFakeCover", false);
            binding.tvNewFakeCover.setVisibility(View.GONE);
        } else if (id == R.id.llChangePassword) {
            passwordLauncher.launch(new Intent(this, CreateDigitPasswordActivity.class));
        } else if (id == R.id.llChangeLockTheme) {
            themeLauncher.launch(new Intent(this, BackGroundsActivity.class));
        } else if (id == R.id.llChangePattern) {
            patternLauncher.launch(new Intent(this, CreatePatternActivity.class));
        } else if (id == R.id.llLockType) {
            showLockTypeDialog(this);
        } else if (id == R.id.llStealthMode) {
            binding.switchStealthMode.setChecked(!binding.switchStealthMode.isChecked());
        } else if (id == R.id.llFreeze) {
            showFreezeDialog();
        } else if (id == R.id.llRelock) {
            showRelockDialog();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityApplockSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ViewAnimator.of(binding.llContainer).with(new SlideAnimation()).start();

        binding.toolbar.setNavigationOnClickListener((v) -> goBack(v));

        binding.llFreeze.setOnClickListener(this);
        binding.llRelock.setOnClickListener(this);
        binding.llLockNew.setOnClickListener(this);
        binding.llLockType.setOnClickListener(this);
        binding.llIntruder.setOnClickListener(this);
        binding.llFakeCover.setOnClickListener(this);
        binding.llStealthMode.setOnClickListener(this);
        binding.llChangePattern.setOnClickListener(this);
        binding.llChangePassword.setOnClickListener(this);
        binding.llChangeLockTheme.setOnClickListener(this);
        binding.llEnableAccessibility.setOnClickListener(this);

        // On devices whose manufacturer matches one of these names, ignoring case, the uninstall
        // protection row is hidden and gets no click listener. Build.MANUFACTURER is null-checked
        // first.
        final String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && (
               manufacturer.equalsIgnoreCase("xiaomi") ||
                  manufacturer.equalsIgnoreCase("oppo") ||
                  manufacturer.equalsIgnoreCase("vivo") ||
                  manufacturer.equalsIgnoreCase("letv") ||
                  manufacturer.equalsIgnoreCase("honor")
        )) {
            binding.llUninstallProtection.setVisibility(View.GONE);
        } else {
            binding.llUninstallProtection.setOnClickListener(this);
        }

        // Status texts and "New" badges are filled from preferences before any listener is
        // attached.
        binding.tvRelockStatus.setText(PrefUtils.getBoolean("immediately", false) ? "Immediately" : "After screen turns off");
        binding.tvNewFakeCover.setVisibility(PrefUtils.getBoolean("tvNewFakeCover", true) ? View.VISIBLE : View.GONE);
        binding.tvNewIntruder.setVisibility(PrefUtils.getBoolean("tvNewIntruder", true) ? View.VISIBLE : View.GONE);
        updateLockTypeStatus();
        updateFreezeStatus();

        // Each switch is set from its stored value before its listener is attached, so restoring
        // the state does not trigger a write. For uninstall protection, such a write would also
        // reach the repository.
        binding.switchStealthMode.setChecked(PrefUtils.getBoolean("stealthMode", false));
        binding.switchStealthMode.setOnCheckedChangeListener((button, isChecked) ->
           onStealthModeChanged(button, isChecked)
        );
        binding.switchLockNew.setChecked(PrefUtils.getBoolean("instaLock", false));
        binding.switchLockNew.setOnCheckedChangeListener((button, isChecked) ->
           onInstaLockChanged(button, isChecked)
        );
        binding.switchUninstallProtection.setChecked(PrefUtils.getBoolean("uninstallProtection", false));
        binding.switchUninstallProtection.setOnCheckedChangeListener((button, isChecked) ->
           onUninstallProtectionChanged(button, isChecked)
        );

        // All three launchers are registered during onCreate, before the activity starts, as the
        // Activity Result API requires.
        passwordLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
           (result) -> onPasswordResult(result)
        );
        patternLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
           (result) -> onPatternResult(result)
        );
        themeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
           (result) -> onThemeResult(result)
        );

        // Each emitted value switches the status text and the hint's visibility.
        ServiceState.accessibilityState().observe(this, isEnabled ->
           updateAccessibilityStatus(isEnabled)
        );
        // observe preference changes
        PrefUtils.registerListener(this, (sp, key) ->
           onPreferenceChanged(sp, key)
        );
        // The first interstitial is requested here. Later requests happen only after an ad has
        // been shown.
        loadInterstitialAd();
    }

    /**
     * A non-OK result shows a toast, but the ad attempt below runs on every result.
     */
    private void onPasswordResult(final ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            UiUtils.showToast(this, "Password did not changed ");
        }
        // When showInterstitial returns true, a new ad is requested for the next trigger. On
        // false, nothing new is requested.
        if (AdManager.showInterstitial(this, interstitialAd)) {
            loadInterstitialAd();
        }
    }

    private void onPatternResult(final ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Only a successful result re-reads "isPattern", updating the lock type label and
            // which option group is visible.
            updateLockTypeStatus();
        }
        if (AdManager.showInterstitial(this, interstitialAd)) {
            loadInterstitialAd();
        }
    }

    private void onThemeResult(final ActivityResult result) {
        if (AdManager.showInterstitial(this, interstitialAd)) {
            loadInterstitialAd();
        }
    }

    private void onPreferenceChanged(final SharedPreferences sp, final String key) {
        // Changes to any other key are ignored.
        if (key.equals("isFrozen")) {
            updateFreezeStatus();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the allowance given to the settings package before accessibility settings were
        // opened.
        AppLockManager.getInstance().clearAllowedPackage();
        super.onDestroy();
    }

    private void updateAccessibilityStatus(final boolean isEnabled) {
        binding.tvAccessibilityStatus.setText(isEnabled ? "Enabled" : "Turn on Accessibility Service");
        binding.tvAccessibilityHint.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // Runs each time the screen returns, for example from accessibility settings, so the
        // package passed to allowPackage is cleared again here.
        AppLockManager.getInstance().clearAllowedPackage();
        super.onResume();
    }

    private void showDisclosureDialog() {
        new MaterialAlertDialogBuilder(this).setTitle("Disclosure")
           .setMessage(getResources().getString(R.string.applock_accessibility_disclosure))
           .setPositiveButton("I Agree", (dialog, which) -> onDisclosureAgree(dialog, which))
           .setNegativeButton("Cancel", (dialog, which) -> onDisclosureCancel(dialog, which))
           .show();
    }

    private void onDisclosureCancel(final DialogInterface dialog, final int which) {
        UiUtils.showToast(this, "Oops! You need to agree with the disclosure and enable accessibility to use faster app lock.");
    }

    /**
     * The settings package is passed to allowPackage before the settings screen opens, and
     * onResume clears it again. The guide is shown right after the settings screen is launched.
     */
    private void onDisclosureAgree(final DialogInterface dialog, final int which) {
        AppLockManager.getInstance().allowPackage("com.android.settings");
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        UiUtils.showAccessibilityGuide(this, false);
    }

    private void goBack(final View view) {
        onBackPressed();
    }

    private static void onStealthModeChanged(final CompoundButton button, final boolean isChecked) {
        PrefUtils.putBoolean("stealthMode", isChecked);
    }

    private static void onInstaLockChanged(final CompoundButton button, final boolean isChecked) {
        PrefUtils.putBoolean("instaLock", isChecked);
    }

    /**
     * The installer package name depends on the SDK level: from Android M it is the Google package
     * installer, and below it the AOSP one. Its lock state is stored as 1 or 0, and the repository
     * then locks or unlocks it.
     */
    private void onUninstallProtectionChanged(final CompoundButton button, final boolean isChecked) {
        PrefUtils.putBoolean("uninstallProtection", isChecked);
        final String installerApp = UiUtils.isSdkAtLeast(Build.VERSION_CODES.M) ?
           "com.google.android.packageinstaller" : "com.android.packageinstaller";
        AppLockRepository.getInstance(this).setLockState(installerApp, isChecked ? 1 : 0);
        if (isChecked) {
            AppLockRepository.getInstance(this).lockApp(installerApp);
        } else {
            AppLockRepository.getInstance(this).unlockApp(installerApp);
        }
    }

    private void updateFreezeStatus() {
        // "frozenTime" holds the end time formatted by onFreezeTimeSelected. An empty default is
        // used if it is missing.
        final boolean isDisabled = PrefUtils.getBoolean("isFrozen", false);
        binding.tvFreezeStatus.setText(isDisabled ?
           String.format("Disabled until %s", PrefUtils.getString("frozenTime", "")) :
           "App Lock Enabled");
    }

    private void updateLockTypeStatus() {
        final boolean isPattern = PrefUtils.getBoolean("isPattern", false);
        binding.tvLockType.setText(isPattern ? "Pattern" : "Passcode");
        binding.llPatternOptions.setVisibility(isPattern ? View.VISIBLE : View.GONE);
        binding.llPasscodeOptions.setVisibility(isPattern ? View.GONE : View.VISIBLE);
    }

    private void showFreezeDialog() {
        final CharSequence[] options = new CharSequence[]{
           "Enable App Lock", "Disable for 1 hour", "Disable for 3 hour",
           "Disable for 6 hour", "Disable for 9 hour", "Disable for 12 hour"
        };
        new MaterialAlertDialogBuilder(this).setTitle("Set Time")
           .setItems(options, (dialog, which) -> onFreezeTimeSelected(dialog, which))
           .show();
    }

    private void onFreezeTimeSelected(final DialogInterface dialog, final int which) {
        // Durations in milliseconds, indexed by option position; index 0, "Enable App Lock", has
        // none. For example, which 2 gives 1000*3600*3 = 10,800,000 ms, three hours. The largest,
        // 43,200,000, still fits in int before widening to long.
        final long diff[] = {0, 1000 * 3600, 1000 * 3600 * 3, 1000 * 3600 * 6,
           1000 * 3600 * 9, 1000 * 3600 * 12};
        final boolean isFrozen = which != 0;
        // The end time is the current time plus the chosen delay, formatted with "hh:mm aa". When
        // not frozen, dateStr is null, and that null is what gets stored as "frozenTime".
        final String dateStr = isFrozen ?
           UiUtils.formatTime("hh:mm aa", System.currentTimeMillis() + diff[which]) : null;

        binding.tvFreezeStatus.setText(isFrozen ? dateStr : "App Lock Enabled");
        PrefUtils.putString("frozenTime", dateStr);
        PrefUtils.putBoolean("isFrozen", isFrozen);
        // The pending alarm for MyAppLockService is cancelled before anything new is scheduled.
        // Freezing stops the service and schedules its start after the chosen delay. Enabling
        // calls ensureRunning instead.
        UiUtils.cancelServiceAlarm(MyAppLockService.class);
        if (isFrozen) {
            MyAppLockService.requestStop(this);
            UiUtils.scheduleServiceStart(MyAppLockService.class, diff[which]);
        } else {
            MyAppLockService.ensureRunning(this);
        }

        if (AdManager.showInterstitial(this, interstitialAd)) {
            loadInterstitialAd();
        }
    }

    private void showRelockDialog() {
        final CharSequence[] options = new CharSequence[]{
           "Immediately", "After screen turns off"
        };
        new MaterialAlertDialogBuilder(this).setTitle("Re-Lock App")
           .setItems(options, (dialog, which) -> onRelockSelected(dialog, which))
           .show();
    }

    private void onRelockSelected(final DialogInterface dialog, final int which) {
        // Option 0 stores true, shown as "Immediately". Option 1 stores false, shown as "After
        // screen turns off".
        final boolean isImmediately = which == 0;
        PrefUtils.putBoolean("immediately", isImmediately);
        binding.tvRelockStatus.setText(isImmediately ? "Immediately" : "After screen turns off");

        if (AdManager.showInterstitial(this, interstitialAd)) {
            loadInterstitialAd();
        }
    }

    /**
     * The shown dialog is handed to LeakHelper.dismissDialogOnDestroy together with this activity.
     */
    private void showLockTypeDialog(final BaseActivity context) {
        final CharSequence[] options = new CharSequence[]{"Passcode", "Pattern"};
        LeakHelper.dismissDialogOnDestroy(this, new MaterialAlertDialogBuilder(context).setTitle("Select Lock Type")
           .setItems(options, (dialog, which) -> onLockTypeSelected(context, dialog, which))
           .show());
    }

    private void onLockTypeSelected(final BaseActivity context, final DialogInterface dialog, final int which) {
        // Choosing the type already in use only shows a toast. Otherwise the screen for the other
        // type opens, in both cases through patternLauncher, so onPatternResult updates the label
        // on RESULT_OK.
        final boolean isPattern = PrefUtils.getBoolean("isPattern", false);
        if (which == 0) {
            if (isPattern) {
                patternLauncher.launch(new Intent(context, CreateDigitPasswordActivity.class));
            } else {
                UiUtils.showToast(context, "Passcode is already set");
            }
        } else {
            if (!isPattern) {
                patternLauncher.launch(new Intent(this, CreatePatternActivity.class));
            } else {
                UiUtils.showToast(context, "Pattern is lock already set");
            }
        }
    }

    private void showDisableAccessibilityDialog() {
        new MaterialAlertDialogBuilder(this)
           .setMessage("Disable accessibility service for app lock?")
           .setPositiveButton("Disable", (dialog, which) -> onDisableAccessibilityConfirmed(dialog, which))
           .setNegativeButton("Cancel", null)
           .show();
    }

    private void onDisableAccessibilityConfirmed(final DialogInterface dialog, final int which) {
        AppLockManager.getInstance().allowPackage("com.android.settings");
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        UiUtils.showAccessibilityGuide(this, false);
    }

    private void loadInterstitialAd() {
        // Requests an interstitial with this activity as listener, so the loaded ad arrives in
        // onAdLoaded.
        AdManager.loadInterstitial(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);
    }

    @Override
    public void onAdLoaded(final InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}

/*
 * Lets the user turn uninstall protection on or off by gaining or dropping device administrator
 * rights for the MyAdmin receiver. onCreate sets the switch from whether that admin is already
 * active. Turning the switch on shows an explanation dialog; its Ok button launches the system
 * add-admin screen through the result launcher, and cancelling the dialog turns the switch back
 * off. onAdminResult turns the switch off on any result other than OK, and turning the switch off
 * removes the admin at once. "com.android.settings" is allowed in AppLockManager while the system
 * screen is open, and the allowance is cleared on the result and on destroy.
 */
package calculator.activity;

import base.BaseActivity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import ads.AdManager;

import calculator.other.MyAdmin;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import manager.AppLockManager;

import databinding.UninstallProtectionBinding;

public class UninstallProtectionActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    private UninstallProtectionBinding binding;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private ActivityResultLauncher<Intent> activationLauncher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=UninstallProtectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(this::navigateBack);
        // A click anywhere on the row flips the switch, so it reaches onCheckedChanged the same
        // way a tap on the switch does.
        binding.llUninstall.setOnClickListener(this::toggleSwitch);
        devicePolicyManager = ContextCompat.getSystemService(this, DevicePolicyManager.class);
        adminComponent = new ComponentName(this, MyAdmin.class);
        // getSystemService can give null here, and then the switch simply starts off.
        boolean isAdminActive = devicePolicyManager != null &&
                devicePolicyManager.isAdminActive(adminComponent);
        binding.smUninstall.setChecked(isAdminActive);
        // The listener is attached only after the initial setChecked, so restoring the saved state
        // neither opens the dialog nor removes the admin.
        binding.smUninstall.setOnCheckedChangeListener(this);
        // Activity result launchers have to be registered while the activity is being created,
        // before it is started, so this cannot wait until the dialog's Ok is pressed.
        activationLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),this::onAdminResult);
        AdManager.loadDefaultBanner(this, this, binding.adContainer,null);

    }
    private void requestAdminPermission(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin Permissions need to Prevent application from Uninstallation and disable Applock.");
        // The allowance is set just before the system admin screen opens and is cleared in
        // onAdminResult, and also in onDestroy if no result arrives.
        AppLockManager.getInstance().allowPackage("com.android.settings");
        activationLauncher.launch(intent);
    }

    private void resetSwitch(DialogInterface dialogInterface) {
        binding.smUninstall.setChecked(false);
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    private void toggleSwitch(View view) {
        binding.smUninstall.setChecked(!binding.smUninstall.isChecked());
    }

    private void onAdminResult(ActivityResult result) {
        // A denial or a back press on the system screen returns something other than RESULT_OK;
        // unchecking the switch here also runs the off branch of onCheckedChanged.
        if (result.getResultCode() != RESULT_OK) {
            UiUtils.showToast(this, "Without permission Protection will not work");
            binding.smUninstall.setChecked(false);
        }
        // Cleared on every result, granted or not, so the allowance never outlives the request.
        AppLockManager.getInstance().clearAllowedPackage();
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        // The id check keeps any other button that might share this listener from changing admin
        // state.
        if (id == R.id.smUninstall) {
            if (isChecked) {
                // The explanation comes first, and the admin request is only sent from the
                // dialog's Ok button, never directly from the switch.
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Information")
                        .setMessage(
                        "By Start Protection, You will be asked to activate Device Administrator Permission for this app. " +
                                "Calculator App uses device administrator permission for prevention of accidentaly Uninstallation and nothing else. " +
                                "To Uninstall this app you need to deactivate device administrator. You can easily deactivate by " +
                                "Turning off Start Protection from the app or you can go to Settings->Security->Device Administrators from your " +
                                "phone anytime."
                )
                        .setPositiveButton(
                        "Ok", this::requestAdminPermission
                )
                        .setOnCancelListener(this::resetSwitch)
                        .show();
            } else {
                // Unchecking drops the admin straight away, with no confirmation, which makes the
                // app uninstallable again.
                devicePolicyManager.removeActiveAdmin(adminComponent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity goes away while the system admin screen is still
        // pending.
        AppLockManager.getInstance().clearAllowedPackage();
        super.onDestroy();
    }
}

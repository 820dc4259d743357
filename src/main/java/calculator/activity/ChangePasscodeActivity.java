/*
 * Replaces the stored "mpass" passcode. All three fields are passed through CryptoHelper's
 * transform and validated together, and the new value is saved only if every check passes. Typing
 * in any field clears all errors through beforeTextChanged.
 */
package calculator.activity;

import base.BaseActivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import common.CryptoHelper;

import databinding.ChangePasscodeBinding;

public class ChangePasscodeActivity extends BaseActivity implements TextWatcher {
    private ChangePasscodeBinding binding;

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    private void onSaveClick(View view) {
        savePassword();
    }

    /**
     * All three fields are checked on each save so every error shows at once. The old input is
     * compared after transform with the stored value as stored.
     */
    private void savePassword() {
        binding.tilOldPassword.setError(null);
        binding.tilNewPassword.setError(null);
        binding.tilRepeatPassword.setError(null);

        // Defaults to empty; an empty old input is rejected before this comparison, so an empty
        // stored value is never matched.
        final String originalPassword = PrefUtils.getString("mpass", "");
        final String inputOld = CryptoHelper.getInstance().transform(UiUtils.getText(binding.etOldPassword));
        final String inputNew = CryptoHelper.getInstance().transform(UiUtils.getText(binding.etNewPassword));
        final String inputRepeat = CryptoHelper.getInstance().transform(UiUtils.getText(binding.etRepeatPassword));

        boolean isOldValid = true;
        boolean isNewValid = true;
        boolean isRepeatValid = true;

        if (inputOld.isEmpty()) {
            binding.tilOldPassword.setError("Please enter old password");
            isOldValid = false;
        } else if (!inputOld.equals(originalPassword)) {
            binding.tilOldPassword.setError("Please Enter valid old Password");
            isOldValid = false;
        }

        if (inputNew.isEmpty()) {
            binding.tilNewPassword.setError("Please enter new password");
            isNewValid = false;
        } else if (inputNew.length() < 4) {
            binding.tilNewPassword.setError("password must be at least 4 digit");
            isNewValid = false;
        }

        if (inputRepeat.isEmpty()) {
            binding.tilRepeatPassword.setError("Please enter repeat password");
            isRepeatValid = false;
        } else if (!inputNew.equals(inputRepeat)) {
            binding.tilRepeatPassword.setError("Repeat password did not matched.");
            isRepeatValid = false;
        }

        // The value is written and the screen closed only when all three checks pass; otherwise
        // the field errors stay until the next edit.
        if (isOldValid && isNewValid && isRepeatValid) {
            PrefUtils.putString("mpass", inputNew);
            UiUtils.showToast(this, "Password Saved.");
            finish();
        }
    }

    /**
     * Registered on all three fields, so any edit clears every error, not just the one being typed
     * in.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        binding.tilOldPassword.setError(null);
        binding.tilNewPassword.setError(null);
        binding.tilRepeatPassword.setError(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ChangePasscodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(this::onNavigateBack);

        binding.etOldPassword.addTextChangedListener(this);
        binding.etNewPassword.addTextChangedListener(this);
        binding.etRepeatPassword.addTextChangedListener(this);

        binding.btSave.setOnClickListener(this::onSaveClick);
    }
}

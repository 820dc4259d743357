/*
 * Lets the user replace the stored passcode after proving they know the current one. savePasscode
 * checks three trimmed fields independently, so each field shows its own error in a single pass.
 * It writes the new value to the "mpass" preference only when all three pass. Typing in any field
 * clears every error, and closing the screen shows an interstitial.
 */
package com.calculator.vault.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.PreferenceUtils;
import com.google.common.base.CharMatcher;

import ads.AdManager;

import binding.ChangePasscodeBinding;

import base.BaseActivity;

public class ChangePasscodeActivity extends BaseActivity implements TextWatcher {
    private ChangePasscodeBinding binding;

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    private void onSubmitClicked(View view) {
        savePasscode();
    }

    private void savePasscode() {
        // Old errors are cleared first, so messages from an earlier attempt do not stay next to
        // fields that now pass.
        binding.oldPasswordLayout.setError(null);
        binding.newPasswordLayout.setError(null);
        binding.repeatPasswordLayout.setError(null);

        String originalPassword = PreferenceUtils.getString("mpass", "");

        // Surrounding whitespace is trimmed, so " 1234 " is checked and stored as "1234".
        String oldPassword = CharMatcher.whitespace().trimFrom(CommonUtils.getText(binding.oldPasswordInput));
        String newPassword = CharMatcher.whitespace().trimFrom(CommonUtils.getText(binding.newPasswordInput));
        String repeatPassword = CharMatcher.whitespace().trimFrom(CommonUtils.getText(binding.repeatPasswordInput));

        boolean isOldPasswordOk = false, isNewPasswordOk = false, isRepeatPasswordOk = false;

        if (oldPassword.isEmpty()) {
            binding.oldPasswordLayout.setError("Please enter old password");
        } else if (!oldPassword.equals(originalPassword)) {
            binding.oldPasswordLayout.setError("Please Enter valid old Password");
        } else
            isOldPasswordOk = true;

        if (newPassword.isEmpty())
            binding.newPasswordLayout.setError("Please enter new password");
        else {
            // Length is the only rule; "123" fails and "1234" passes, which matches the
            // calculator's setup threshold of more than three characters.
            if (newPassword.length() < 4)
                binding.newPasswordLayout.setError("password must be at least 4 digit");
            else
                isNewPasswordOk = true;
        }

        if (repeatPassword.isEmpty()) {
            binding.repeatPasswordLayout.setError("Please enter repeat password");
        } else if (!newPassword.equals(repeatPassword)) {
            binding.repeatPasswordLayout.setError("Repeat password did not matched.");
        } else
            isRepeatPasswordOk = true;

        if (isOldPasswordOk && isNewPasswordOk && isRepeatPasswordOk) {
            PreferenceUtils.putString("mpass", newPassword);
            CommonUtils.showToast(this, "Password Saved.");
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Editing any of the three fields hides the errors on all of them, not only on the edited
        // one.
        binding.oldPasswordLayout.setError(null);
        binding.newPasswordLayout.setError(null);
        binding.repeatPasswordLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void finish() {
        // Every exit, whether after saving or through back navigation, passes through here and so
        // triggers the interstitial.
        super.finish();
        AdManager.showInterstitial(this, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ChangePasscodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(this::onNavigateBack);
        binding.oldPasswordInput.addTextChangedListener(this);
        binding.newPasswordInput.addTextChangedListener(this);
        binding.repeatPasswordInput.addTextChangedListener(this);

        binding.saveButton.setOnClickListener(this::onSubmitClicked);
    }
}

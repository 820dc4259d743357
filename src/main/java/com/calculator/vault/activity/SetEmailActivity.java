/*
 * Edits the recovery email stored under "regEmail", typed in or picked from a device account.
 * Every text change re-runs validateEmail to set or clear the field error. It also shows the save
 * button only when the raw text matches Patterns.EMAIL_ADDRESS. Saving validates again, stores the
 * trimmed address, returns RESULT_OK and closes.
 */
package com.calculator.vault.activity;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.PatternsCompat;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.PreferenceUtils;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import app.binding.ToolbarFormBinding;

import ads.AdManager;

import timber.log.Timber;

import res.ResourceIds;

import base.BaseActivity;

public class SetEmailActivity extends BaseActivity
    implements Toolbar.OnMenuItemClickListener, TextWatcher {
  private ToolbarFormBinding binding;

  private boolean isEmailValid(CharSequence email) {
    return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  private void onSaveClick(View view) {
    saveEmail();
  }

  private void onNavigationClick(View view) {
    onBackPressed();
  }

  private void onAccountPicked(ActivityResult result) {
    Timber.d("Got Result : %s", result);
    // A cancelled picker or a result with no data leaves the field unchanged.
    if (result.getResultCode() != RESULT_OK) {
      return;
    }
    Intent data = result.getData();
    if (data == null) {
      return;
    }
    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    if (!Strings.isNullOrEmpty(accountName)) {
      // setText fires onTextChanged, so the picked name is validated at once. The cursor is then
      // moved to its end.
      binding.inputText.setText(accountName);
      binding.inputText.setSelection(accountName.length());
      binding.extendedFab.setVisibility(View.VISIBLE);
    }
  }

  private void onPickAccountClick(ActivityResultLauncher<Intent> launcher, View view) {
    try {
      // Any exception from launching the picker, such as no app being able to handle it, shows a
      // toast instead of crashing.
      launcher.launch(CommonUtils.createAccountPickerIntent());
    } catch (Exception e) {
      CommonUtils.showToast(this, "No email available");
    }
  }

  private void saveEmail() {
    String email = validateEmail(CommonUtils.getTextOrEmpty(binding.inputText));
    if (Strings.isNullOrEmpty(email)) {
      CommonUtils.showToast(this, "Please enter valid mail address");
    } else {
      // Stores the trimmed value that validateEmail returned.
      PreferenceUtils.putString("regEmail", email);
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
  }

  @Override
  public void finish() {
    super.finish();
    AdManager.showInterstitial(this, null);
  }

  private String validateEmail(String email) {
    var layout = binding.inputLayout;
    if (Strings.isNullOrEmpty(email)) {
      layout.setError("Field is required");
      return null;
    }
    email = CharMatcher.whitespace().trimFrom(email);
    if (Strings.isNullOrEmpty(email)) {
      layout.setError("Email cannot be empty");
      return null;
    }
    if (!PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
      layout.setError("Email is not valid");
      return null;
    }
    layout.setError(null);
    return email;
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    binding = ToolbarFormBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.extendedFab.setOnClickListener(this::onSaveClick);
    binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    binding.toolbar.setOnMenuItemClickListener(this);
    // The saved value is set before the watcher is added, so the prefilled text is not validated
    // and the save button keeps its layout visibility.
    binding.inputText.setText(PreferenceUtils.getString("regEmail", ""));

    binding.inputText.addTextChangedListener(this);

    // registerForActivityResult has to be called during onCreate, before the activity starts.
    var accountPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        this::onAccountPicked);
    binding.actionButton.setOnClickListener(v -> {
      onPickAccountClick(accountPicker, v);
    });
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    int itmId = item.getItemId();
    // The save menu item and the floating button both go through saveEmail.
    if (itmId == ResourceIds.menuSave) {
      saveEmail();
    }
    return true;
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    // Called only to show or clear the field error, and its return value is ignored.
    validateEmail(charSequence.toString());
    binding.extendedFab.setVisibility(isEmailValid(charSequence) ? View.VISIBLE : View.GONE);
  }
}

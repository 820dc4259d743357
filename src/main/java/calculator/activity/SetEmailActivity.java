/*
 * Lets the user enter or pick the recovery email and saves it under "regEmail", the key
 * ResetActivity reads. Each text change runs validateEmail, which sets or clears the field error,
 * and shows the save button only for a valid address. An account picker started through an
 * activity-result launcher can fill the field. Saving from the button or the toolbar stores the
 * trimmed address, sets RESULT_OK and closes.
 */
package calculator.activity;

import base.BaseActivity;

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

import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import timber.log.Timber;

import databinding.ActivitySetEmailBinding;

public class SetEmailActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener,
    TextWatcher {
  private ActivitySetEmailBinding binding;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.binding = ActivitySetEmailBinding.inflate(getLayoutInflater());
    setContentView(this.binding.getRoot());
    this.binding.saveButton.setOnClickListener(this::onSaveClick);
    this.binding.toolbar.setNavigationOnClickListener(this::onNavigateUpClick);
    this.binding.toolbar.setOnMenuItemClickListener(this);
    // The stored address is filled in before the watcher is added, so it triggers no validation
    // and leaves the save button as laid out.
    this.binding.emailInput.setText(PrefUtils.getString("regEmail", ""));
    this.binding.emailInput.addTextChangedListener(this);
    // Registered in onCreate, as activity-result registration must happen before the activity
    // starts.
    var pickAccount = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAccountPicked);
    binding.pickButton.setOnClickListener(v -> onPickAccountClick(pickAccount, v));
  }

  @Override public boolean onMenuItemClick(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.item_save) {
      saveEmail();
    }
    // Every menu item counts as handled.
    return true;
  }

  @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    validateEmail(charSequence.toString());
    binding.saveButton.setVisibility(isValidEmail(charSequence) ? View.VISIBLE : View.GONE);
  }

  @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
  }

  @Override public void afterTextChanged(Editable editable) {
  }

  private boolean isValidEmail(CharSequence email) {
    return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  private void onSaveClick(View view) {
    saveEmail();
  }

  private void onNavigateUpClick(View view) {
    onBackPressed();
  }

  private void onAccountPicked(ActivityResult result) {
    Timber.d("Got Result : %s", result);
    // Only a successful result with a non-empty account name fills the field; setText also runs
    // onTextChanged validation, and the button is then shown directly.
    if (result.getResultCode() != RESULT_OK) return;
    Intent data = result.getData();
    if (data == null) return;
    String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    if (Strings.isNullOrEmpty(email)) return;
    binding.emailInput.setText(email);
    binding.emailInput.setSelection(email.length());
    binding.saveButton.setVisibility(View.VISIBLE);
  }

  private void onPickAccountClick(ActivityResultLauncher<Intent> pickAccount, View view) {
    // Any exception from building or launching the picker intent ends in a toast.
    try {
      pickAccount.launch(UiUtils.getDeviceAccount());
    } catch (Exception e) {
      UiUtils.showToast(this, "No email available");
    }
  }

  private void saveEmail() {
    // Validation runs again on save, so what is stored is always the trimmed address, never the
    // raw text.
    String email = validateEmail(UiUtils.getText(binding.emailInput));
    if (Strings.isNullOrEmpty(email)) {
      UiUtils.showToast(this, "Please enter valid mail address");
      return;
    }
    PrefUtils.putString("regEmail", email);
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Returns the whitespace-trimmed address when it matches, else null, setting the field error
   * either way: empty text gives "Field is required", only spaces give "Email cannot be empty",
   * and an address padded with spaces comes back without them.
   */
  private String validateEmail(String text) {
    String errorMessage;
    if (Strings.isNullOrEmpty(text)) {
      errorMessage = "Field is required";
    } else {
      String email = CharMatcher.whitespace().trimFrom(text);
      if (!Strings.isNullOrEmpty(email)) {
        if (PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
          binding.emailLayout.setError(null);
          return email;
        }
        errorMessage = "Email is not valid";
      } else {
        errorMessage = "Email cannot be empty";
      }
    }
    binding.emailLayout.setError(errorMessage);
    return null;
  }

}

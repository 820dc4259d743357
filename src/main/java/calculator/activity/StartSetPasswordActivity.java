/*
 * Runs the first-time setup in two flipper pages. The first collects a password of at least four
 * characters and its confirmation. The second collects a security question and answer. Saving
 * writes all three to the preferences, then either returns the password as the activity result or
 * starts the calculator, depending on the SDK level.
 */
package calculator.activity;

import base.BaseActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import databinding.ActivityStartSetPasswordBinding;

public class StartSetPasswordActivity extends BaseActivity {
  private ActivityStartSetPasswordBinding binding;
  private String confirmPassword;
  private String password;

  /**
   * Checks run in order, so only the first problem is shown. For example, "12" fails the length
   * check before the confirmation is looked at. Both fields are trimmed first.
   */
  private void onPasswordNextClicked(View v) {
    password = UiUtils.getText(binding.etPassword).trim();
    confirmPassword = UiUtils.getText(binding.etRePassword).trim();
    String message;

    if (password.isEmpty()) message = "Please enter new password";
    else if (password.length() < 4) message = "password must be at least 4 digit";
    else if (confirmPassword.isEmpty()) message = "Please Re-enter password";
    else if (confirmPassword.equals(password)) {
      binding.viewFlipper.showNext();
      return;
    }
    else message = "Please Re-enter correct password";

    UiUtils.showToast(this, message);
  }

  /**
   * Uses password set by the first page. Question and answer are saved untrimmed; only blank
   * values are rejected.
   */
  private void onSaveClicked(View v) {
    Intent intent;
    String question = UiUtils.getText(binding.etQuestion);
    String answer = UiUtils.getText(binding.etAnswer);
    String message;

    if (question.trim().isEmpty()) message = "Please enter question";
    else if (answer.trim().isEmpty()) message = "Please enter answer";
    else {
      PrefUtils.putString("seq_question", question);
      PrefUtils.putString("seq_answer", answer);
      PrefUtils.putString("mpass", password);

      // From Lollipop on, the caller gets the password under "pass" in the result. Older versions
      // start the calculator with fromSet instead.
      if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
        intent = new Intent();
        intent.putExtra("pass", password);
        setResult(RESULT_OK, intent);
      } else {
        intent = new Intent(getApplicationContext(), CalculatorActivity.class);
        intent.putExtra("fromSet", true);
        startActivity(intent);
      }

      finish();
      return;
    }

    UiUtils.showToast(this, message);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    UiUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.start_page_bg));

    super.onCreate(savedInstanceState);
    binding = ActivityStartSetPasswordBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    binding.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
    binding.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));

    binding.btNext.setOnClickListener(this::onPasswordNextClicked);
    binding.btSave.setOnClickListener(this::onSaveClicked);
  }
}

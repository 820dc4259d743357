/*
 * Runs the password recovery flow by switching between security question, email and new-password
 * fragments in one container. onCreate reads the stored recovery data and closes with a toast if
 * none is set. Otherwise it reuses fragments restored by tag or creates them, and on a fresh start
 * shows the question or the email step. Fragment callbacks through ResetListener move between
 * steps using showFragment, which hides the other steps and blocks new switches for 300 ms.
 * SessionManager is marked active while this screen exists and inactive when it is destroyed or
 * the reset completes.
 */
package com.calculator.vault.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.DialogUtils;
import com.calculator.vault.utility.PreferenceUtils;
import com.google.android.material.transition.MaterialSharedAxis;
import com.google.common.base.CharMatcher;

import io.reactivex.rxjava3.disposables.Disposable;

import ui.DialogHelper;

import data.SessionManager;

import rx.RxUtils;

import res.AnimIds;
import res.LayoutIds;
import res.ResourceIds;
import res.TransitionIds;

import listener.ResetListener;

import fragments.PasswordResetFragment;
import fragments.RecoveryEmailFragment;
import fragments.RecoveryQuestionFragment;

public class ResetActivity extends AppCompatActivity implements ResetListener {

  private PasswordResetFragment passwordFragment;
  private RecoveryQuestionFragment questionFragment;
  private RecoveryEmailFragment emailFragment;
  /**
   * Non-null while a switch is locked out, and cleared back to null by onTimerFinished.
   */
  private Disposable pendingTimer;

  /**
   * Builds a horizontal shared-axis transition for the header, title and content views only.
   * forward picks the slide direction.
   */
  private MaterialSharedAxis buildOptions(boolean forward) {
    MaterialSharedAxis transition = new MaterialSharedAxis(MaterialSharedAxis.X, forward);
    transition.addTarget(ResourceIds.transitionHeader);
    transition.addTarget(ResourceIds.transitionTitle);
    transition.addTarget(ResourceIds.transitionContent);
    return transition;
  }

  private void onExitConfirmed(DialogInterface dialog, int which) {
    goHome();
    finish();
  }

  private void onTimerFinished(Boolean value) {
    pendingTimer = null;
  }

  private void showResetPassword() {
    showFragment(passwordFragment, true, false);
  }

  private void showFragment(
      Fragment fragment, boolean forward, boolean skipTransition) {
    // Ignore further switches until the short timer has finished
    if (pendingTimer != null) {
      return;
    }
    // Starts the 300 ms lockout, and onTimerFinished clears it. Extra taps in that window are
    // dropped instead of queued.
    pendingTimer = RxUtils.timer(300L, this::onTimerFinished);
    // Only the first fragment shown from onCreate skips the transition.
    if (!skipTransition) {
      fragment.setEnterTransition(buildOptions(forward));
    }
    String tag;
    // These tags must match the ones looked up in onCreate, so fragments restored after a
    // recreation are found again.
    if (fragment instanceof RecoveryQuestionFragment) {
      tag = "recoveryQuestion";
    } else if (fragment instanceof RecoveryEmailFragment) {
      tag = "recoveryEmail";
    } else {
      tag = "resetPassword";
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if (fragment != questionFragment && questionFragment.isAdded()) {
      transaction.hide(questionFragment);
    }
    if (fragment != emailFragment && emailFragment.isAdded()) {
      transaction.hide(emailFragment);
    }
    if (fragment != passwordFragment && passwordFragment.isAdded()) {
      transaction.hide(passwordFragment);
    }
    // Each fragment is added to the container at most once, and later switches only hide and show
    // it.
    if (fragment.isAdded()) {
      transaction.show(fragment);
    } else {
      transaction.add(
          ResourceIds.fragmentContainer, fragment, tag);
    }
    // commit schedules the transaction, so the change is applied after this method returns.
    transaction.commit();
  }

  private void goHome() {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  @Override
  public void onOpenPasswordReset() {
    showResetPassword();
  }

  @Override
  public void onOpenQuestion() {
    // The question step slides in the backward direction, while email and password slide forward.
    showFragment(questionFragment, false, false);
  }

  @Override
  public void onOpenEmail() {
    showFragment(emailFragment, true, false);
  }

  @Override
  public void onResetComplete() {
    goHome();
    finish();
    // Clears the active flag and then starts CalculatorActivity from the application context,
    // after home has been launched.
    SessionManager.getInstance().setActive(false);
    startActivity(new Intent(this.getApplicationContext(), CalculatorActivity.class));
  }

  @Override
  public void onPasswordResetRequested() {
    showResetPassword();
  }

  @Override
  public void onBackPressed() {
    // Back never steps between recovery stages. It always asks whether to leave the whole flow.
    DialogHelper.show(this, DialogUtils.createInfoDialog(this, "Exit", "Are you sure you want to exit?")
        .setPositiveButton("Yes", this::onExitConfirmed).setNegativeButton("No", null).create());
  }

  @Override
  protected void onCreate(Bundle bundle) {
    SessionManager.getInstance().setActive(true);
    // Theme and window animations are set before super.onCreate and setContentView, so the views
    // are created with them.
    setTheme(AnimIds.resetTheme);
    getWindow().setWindowAnimations(AnimIds.windowAnimations);
    super.onCreate(bundle);
    setContentView(LayoutIds.activityReset);
    String email = PreferenceUtils.getString("regEmail", null);
    String answer = PreferenceUtils.getString("seq_answer", null);
    String question = PreferenceUtils.getString("seq_question", null);
    if (answer != null) {
      // A whitespace-only answer becomes "", which is still non-null and so still counts as set
      // below.
      answer = CharMatcher.whitespace().trimFrom(answer);
    }

    // && binds tighter than ||, so this passes when both question and answer exist, or when an
    // email exists. For example, an email alone leads to the email step.
    if (answer != null && question != null || email != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      questionFragment = (RecoveryQuestionFragment) fragmentManager.findFragmentByTag("recoveryQuestion");
      emailFragment = (RecoveryEmailFragment) fragmentManager.findFragmentByTag("recoveryEmail");
      passwordFragment = (PasswordResetFragment) fragmentManager.findFragmentByTag("resetPassword");
      boolean firstLaunch = false;
      // When the fragment manager has restored any of them, its saved state decides what is
      // visible, and nothing is shown here.
      if (questionFragment == null && emailFragment == null && passwordFragment == null) {
        firstLaunch = true;
      }

      if (questionFragment == null) {
        questionFragment = new RecoveryQuestionFragment();
      }

      if (emailFragment == null) {
        emailFragment = new RecoveryEmailFragment();
      }

      if (passwordFragment == null) {
        passwordFragment = new PasswordResetFragment();
      }

      if (firstLaunch) {
        Fragment initialFragment;
        // The question takes priority whenever both a question and an answer exist.
        if (answer != null && question != null) {
          initialFragment = questionFragment;
        } else {
          initialFragment = emailFragment;
        }

        showFragment(initialFragment, true, true);
      }
    } else {
      CommonUtils.showToast(this, "Recovery option not set");
      // Without any recovery option there is nothing to show, so the screen closes right away.
      this.finish();
    }
  }

  @Override
  protected void onDestroy() {
    SessionManager.getInstance().setActive(false);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Applies the exit animation when the screen pauses, and the enter animation is applied on
    // resume.
    overridePendingTransition(0, TransitionIds.exitAnimation);
    super.onPause();
  }

  @Override
  protected void onResume() {
    overridePendingTransition(TransitionIds.enterAnimation, android.R.anim.fade_out);
    super.onResume();
  }
}

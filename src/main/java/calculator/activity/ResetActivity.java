/*
 * Hosts password recovery, by security question or stored email followed by a reset-password step,
 * as three fragments hidden and shown in one container. The shared LockState flag is set at
 * creation and cleared on destroy. Preferences read in onCreate choose the first screen, and
 * fragment callbacks switch screens through showFragment, which ignores calls while its delay is
 * pending. Leaving goes to the home screen, and without "isFromReset" it also unlocks and starts
 * CalculatorActivity.
 */
package calculator.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import calculator.other.LeakHelper;
import calculator.utility.DialogUtils;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;
import com.google.android.material.transition.MaterialSharedAxis;
import com.google.common.base.CharMatcher;

import callback.RecoveryCallbacks;

import fragment.EmailRecoveryFragment;
import fragment.QuestionRecoveryFragment;
import fragment.ResetPasswordFragment;

import state.LockState;

import io.reactivex.rxjava3.disposables.Disposable;

import rx.RxUtils;

public class ResetActivity extends AppCompatActivity implements RecoveryCallbacks {
  private QuestionRecoveryFragment questionFragment;
  private EmailRecoveryFragment emailFragment;
  private ResetPasswordFragment passwordFragment;
  private boolean fromReset;
  private Disposable pendingDelay;

  @Override protected void onCreate(Bundle savedInstanceState) {
    LockState.getInstance().setLocked(true);
    // Theme and window animation are set before super.onCreate and setContentView so the inflated
    // views use them.
    setTheme(R.style.AppTheme2);
    getWindow().setWindowAnimations(R.style.ServiceDialogAnimation);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password_new);
    String email = PrefUtils.getString("regEmail", null);
    String answer = PrefUtils.getString("seq_answer", null);
    this.fromReset = getIntent().getBooleanExtra("isFromReset", false);
    String question = PrefUtils.getString("seq_question", null);
    if (answer != null) {
      // A whitespace-only answer becomes an empty string, not null, so it still counts as set
      // below.
      answer = CharMatcher.whitespace().trimFrom(answer);
    }
    // Question recovery needs both question and answer; without them an email must be stored, or
    // the screen closes with a toast.
    if ((answer == null || question == null) && email == null) {
      UiUtils.showToast(this, "Recovery option not set");
      finish();
      return;
    }
    FragmentManager fragmentManager = getSupportFragmentManager();
    // After recreation, fragments are found by the same tags showFragment gives them and reused; a
    // first screen is added only when none exists.
    this.questionFragment = (QuestionRecoveryFragment) fragmentManager.findFragmentByTag("recoveryQuestion");
    this.emailFragment = (EmailRecoveryFragment) fragmentManager.findFragmentByTag("recoveryEmail");
    this.passwordFragment = (ResetPasswordFragment) fragmentManager.findFragmentByTag("resetPassword");
    boolean nullFragment = this.questionFragment == null && this.emailFragment == null && this.passwordFragment == null;
    if (this.questionFragment == null) {
      this.questionFragment = new QuestionRecoveryFragment();
    }
    if (this.emailFragment == null) {
      this.emailFragment = new EmailRecoveryFragment();
    }
    if (this.passwordFragment == null) {
      this.passwordFragment = new ResetPasswordFragment();
    }
    if (nullFragment) {
      // Question recovery is preferred whenever a question and an answer are stored.
      showFragment(answer != null && question != null ? this.questionFragment : this.emailFragment
              , true, true);
    }
  }

  @Override public void onResetPasswordClick() {
    openPasswordScreen();
  }

  @Override public void onPasswordChangeClick() {
    openPasswordScreen();
  }

  @Override public void onQuestionRecovery() {
    // Returning to question recovery slides backward; email and password screens slide forward.
    this.showFragment(questionFragment, false, false);
  }

  @Override public void onEmailRecovery() {
    this.showFragment(emailFragment, true, false);
  }

  @Override protected void onDestroy() {
    LockState.getInstance().setLocked(false);
    super.onDestroy();
  }

  @Override public void onExitToHome() {
    goToHome();
    finish();
    // Only outside a reset is the lock flag cleared and the calculator started.
    if (!fromReset) {
      LockState.getInstance()
              .setLocked(false);
      startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
    }
  }

  @Override
  public void onBackPressed() {
    // Back never pops fragments or closes directly; it asks first, and "Yes" leaves to the home
    // screen.
    var builder = DialogUtils.createConfirmDialog(this, "Exit", "Are you sure you want to exit?")
            .setPositiveButton("Yes", (dialogInterface, i) -> {
              goToHome();
              finish();
            })
            .setNegativeButton("No", null);

    LeakHelper.dismissDialogOnDestroy(this, builder.show());
  }

  @Override
  protected void onPause() {
    overridePendingTransition(0, R.anim.exit);
    super.onPause();
  }


  @Override
  protected void onResume() {
    overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
    super.onResume();
  }


  private void goToHome() {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  private void showFragment(Fragment showFragment, boolean forward, boolean add) {
    // While pendingDelay is set, further calls return at once, so quick repeated callbacks cannot
    // start overlapping transactions; the callback given to RxUtils.delay clears it.
    if (this.pendingDelay != null) {
      return;
    }
    this.pendingDelay = RxUtils.delay(300L, aBoolean -> this.pendingDelay = null);
    // The first fragment, added from onCreate, gets no enter transition; later switches slide
    // along X.
    if (!add) {
      showFragment.setEnterTransition(createRecoveryViewSet(forward));
    }
    // Tags must match the lookups in onCreate; a fragment that is neither question nor email gets
    // "resetPassword".
    String tag = showFragment instanceof QuestionRecoveryFragment ? "recoveryQuestion" : showFragment instanceof EmailRecoveryFragment ? "recoveryEmail" : "resetPassword";
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Every other added fragment is hidden so only the target stays visible.
    if (showFragment != this.questionFragment && this.questionFragment.isAdded()) {
      transaction.hide(this.questionFragment);
    }
    if (showFragment != this.emailFragment && this.emailFragment.isAdded()) {
      transaction.hide(this.emailFragment);
    }
    if (showFragment != this.passwordFragment && this.passwordFragment.isAdded()) {
      transaction.hide(this.passwordFragment);
    }
    if (showFragment.isAdded()) {
      transaction.show(showFragment);
    } else {
      transaction.add(R.id.container, showFragment, tag);
    }
    transaction.commit();
  }

  private MaterialSharedAxis createRecoveryViewSet(boolean forward) {
    MaterialSharedAxis viewSet = new MaterialSharedAxis(MaterialSharedAxis.X, forward);
    viewSet.addTarget(R.id.llEmailRecovery);
    viewSet.addTarget(R.id.llQuestionRecovery);
    viewSet.addTarget(R.id.llChangePassword);
    return viewSet;
  }

  private void openPasswordScreen() {
    // From a reset, the stored "isPattern" choice picks which create screen opens and this one
    // closes; otherwise the password fragment takes over here.
    if (fromReset) {
      startActivity(PrefUtils.getBoolean("isPattern", false)?
              new Intent(ResetActivity.this, CreatePatternActivity.class)
              : new Intent(ResetActivity.this, CreateDigitPasswordActivity.class));
      finish();
    } else {
      ResetActivity.this.showFragment(this.passwordFragment, true, false);
    }
  }
}

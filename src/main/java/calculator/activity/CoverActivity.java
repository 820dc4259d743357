/*
 * Keeps one switch in step with the stored flag, which is the source of truth. showState redraws
 * the switch from the flag at start and after every trial. Turning the switch on goes to the trial
 * through the launcher, and onTrialResult then saves and redraws. Turning it off saves at once.
 */
package calculator.activity;

import base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import calculator.utility.PrefUtils;

import databinding.ActivityCoverBinding;

/**
 * The fake-cover setting: a switch for "isFakeCover", the key the lock screens read. Turning it on
 * opens the trial (CoverTrialActivity) and sets the key only when the trial is passed; turning it
 * off clears it.
 */
public class CoverActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ActivityCoverBinding binding;
    /**
     * Registered as a field, since registerForActivityResult must run before the activity starts.
     */
    private final ActivityResultLauncher<Intent> trialLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTrialResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCoverBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(this::onBackClick);
        // Tapping the row toggles the switch, which reaches onCheckedChanged just like a direct
        // tap.
        binding.llFakeCover.setOnClickListener(v -> binding.swFakeCover.toggle());
        // Also attaches the listener, so the listener is active only once the switch shows the
        // stored value.
        showState();
    }

    private void onBackClick(View view) { onBackPressed(); }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // The switch stays checked while the trial runs. onTrialResult later redraws it, for
            // example back to off when the trial returns anything but RESULT_OK.
            trialLauncher.launch(new Intent(this, CoverTrialActivity.class));
        } else {
            // Turning the cover off needs no trial.
            PrefUtils.putBoolean("isFakeCover", false);
        }
    }

    /**
     * The trial's RESULT_OK turns the cover on; any other return leaves it off.
     */
    private void onTrialResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            PrefUtils.putBoolean("isFakeCover", true);
        }
        // Runs on every return, so the switch always ends up matching what was saved.
        showState();
    }

    /**
     * The switch shows the stored key; the listener is detached meanwhile, so showing saves nothing.
     */
    private void showState() {
        binding.swFakeCover.setOnCheckedChangeListener(null);
        binding.swFakeCover.setChecked(PrefUtils.getBoolean("isFakeCover", false));
        binding.swFakeCover.setOnCheckedChangeListener(this);
    }
}

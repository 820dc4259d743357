/*
 * Runs a two-stage pattern setup. The user draws a pattern of at least four dots, presses the
 * button to enter the confirm stage, redraws it, and presses again to save. The lock view's
 * listener callbacks turn each accepted draw into a string and store it in firstPattern or
 * secondPattern, depending on confirmStage. confirmPattern reads those fields and the
 * patternRecorded flag to decide whether to advance or to save. One Handler posts a one-second
 * view reset after a rejected draw, and that reset is cancelled whenever a new draw starts.
 */
package calculator.activity;

import base.BaseActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import calculator.libs.patternLib.PatternLockUtils;
import calculator.libs.patternLib.PatternLockView;
import calculator.libs.patternLib.PatternLockViewListener;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import java.util.List;

import pattern.PatternStore;

import databinding.ActivityCreatePatternBinding;

public class CreatePatternActivity
        extends
            BaseActivity
        implements
            PatternLockViewListener
{
    // binding
    private ActivityCreatePatternBinding binding;

    // Handler for pattern reset
    private final Handler handler = new Handler();

    // Track pattern entry stages
    private boolean patternRecorded;
    /**
     * Flips from false to true only inside confirmPattern and is never reset here, so after that
     * every completed draw counts as the confirmation attempt.
     */
    private boolean confirmStage;

    // Store patterns for comparison
    private String firstPattern, secondPattern;

    // Vibration setting
    private boolean vibrateEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UiUtils.setStatusBarColor(this, Color.BLACK);
        binding = ActivityCreatePatternBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Load vibration preference
        vibrateEnabled = PrefUtils.getBoolean("vib_flag_app", true);

        // Configure pattern view
        binding.patternLayout.patternLockView.addPatternLockListener(this);
        // The view's own haptics are off because vibration comes from onProgress and onComplete
        // instead, gated by the "vib_flag_app" preference (default true).
        binding.patternLayout.patternLockView.setEnableHapticFeedback(false);
        binding.tvStatus.setText("Create new pattern");

        // confirm
        binding.btnConfirm.setOnClickListener(this::onConfirmClick);

        // Back button
        binding.btnBack.setOnClickListener(this::onBackClick);

        // Pick background
        ActivityResultLauncher<Intent> backgroundLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        this::onBackgroundResult);


        // Pick background
        binding.llBackground.setOnClickListener(mV ->
                onPickBackgroundClick(backgroundLauncher, mV));

        // Load background
        UiUtils.loadBackground(this, binding.ivBackground);
    }

    private void onBackgroundResult(ActivityResult result)
    {
        // Only RESULT_OK reloads the image, so a cancelled pick keeps the current background.
        if (result.getResultCode() == RESULT_OK)
        {
            UiUtils.loadBackground(this, binding.ivBackground);
        }
    }

    private void onPickBackgroundClick(
            ActivityResultLauncher<Intent> launcher,
            final View mV)
    {
         // The result of this launch is delivered to onBackgroundResult through the launcher
         // registered in onCreate.
         launcher.launch(
                 new Intent(this,
                 BackGroundsActivity.class));
    }

    private void onBackClick(final View mV)
    {
         onBackPressed();
    }

    private void onConfirmClick(final View mV)
    {
         confirmPattern();
    }

    // ===== LOGIC =====

    private void confirmPattern()
    {
        // In the confirm stage, saving happens only when both strings exist and are equal. A
        // mismatch does nothing here because onComplete already showed the error. Before that
        // stage, a press with no recorded pattern is ignored.
        if (confirmStage)
        {
            if (secondPattern != null && firstPattern != null && secondPattern.equals(firstPattern))
            {
                // ===== SAVE PATTERN =====
                PatternStore.savePattern(secondPattern);
                // These flags are written only after savePattern returns, so they change only once
                // the pattern itself has been stored.
                PrefUtils.putBoolean("passSet", false);
                PrefUtils.putBoolean("isPattern", true);

                UiUtils.showMessage(this, "Pattern has been set");
                // RESULT_OK tells the caller the pattern was saved before this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (patternRecorded)
        {
            // Clears the drawing from the view but keeps the string in firstPattern for the later
            // comparison.
            confirmStage = true;
            binding.tvStatus.setText("Redraw pattern to confirm");
            binding.patternLayout.patternLockView.clearPattern();
            // The same button now leads into the save branch on its next press.
            binding.btnConfirm.setText("Confirm");
        }
    }

    /**
     * Posted one second after a mismatched confirmation; clears the view and restores the prompt
     * for the current stage.
     */
    private void resetPatternView()
    {
        binding.patternLayout.patternLockView.clearPattern();
        binding.tvStatus.setText(confirmStage
                ? "Redraw pattern to confirm"
                : "Create new pattern");
    }

    /**
     * Posted after a too-short pattern; its body matches resetPatternView.
     */
    private void resetPatternHint()
    {
        binding.patternLayout.patternLockView.clearPattern();
        binding.tvStatus.setText(confirmStage ? "Redraw pattern to confirm" :
                "Create new pattern");
    }

    /**
     * Fires as the finger crosses dots, and each call gives a 50 ms vibration when vibration is
     * enabled.
     */
    @Override
    public void onProgress(List<PatternLockView.Dot> pattern)
    {
        if (vibrateEnabled)
            UiUtils.vibrate(50);
    }

    @Override
    public void onCleared()
    {
    }

    @Override
    public void onStarted()
    {
        // Cancels any pending reset so a reset left over from the previous wrong draw cannot wipe
        // the pattern being drawn now.
        handler.removeCallbacksAndMessages(null);
        if (!confirmStage)
            binding.tvStatus.setText("Release finger when done");
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern)
    {
        // Draws with fewer than four dots are rejected in both stages and leave both stored
        // strings unchanged. For example, three dots show "Connect at least 4 dots", switch the
        // view to WRONG, schedule a reset in 1000 ms and vibrate for 200 ms.
        if (pattern.size() >= 4)
        {
            if (!confirmStage)
            {
                binding.tvStatus.setText("Pattern Recorded");
                // A later valid draw in this stage overwrites firstPattern, so the last one drawn
                // before pressing the button is the one kept.
                patternRecorded = true;
                firstPattern = PatternLockUtils.patternToString(
                        binding.patternLayout.patternLockView, pattern);
            }
            else
            {
                secondPattern = PatternLockUtils.patternToString(binding.patternLayout.patternLockView,
                        pattern);

                if (firstPattern == null)
                    return;

                // A match only updates the text, and the save waits for the button. A mismatch
                // leaves the wrong string in secondPattern, so pressing the button then saves
                // nothing.
                if (firstPattern.equals(secondPattern))
                {
                    binding.tvStatus.setText("Your new pattern");
                }
                else
                {
                    binding.tvStatus.setText("Wrong Pattern");
                    binding.patternLayout.patternLockView.setViewMode(PatternLockView.WRONG);
                    handler.removeCallbacksAndMessages(null);
                    // The earlier pending reset is removed first, so only one reset is ever
                    // queued.
                    handler.postDelayed(this::resetPatternView, 1000);

                    if (vibrateEnabled)
                        UiUtils.vibrate(300);
                }
            }
        }
        else
        {
            binding.tvStatus.setText("Connect at least 4 dots");
            binding.patternLayout.patternLockView.setViewMode(PatternLockView.WRONG);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::resetPatternHint, 1000);

            if (vibrateEnabled)
                UiUtils.vibrate(200);
        }
    }
}

/*
 * Collects a four-digit passcode twice on a custom keypad, with four dots showing progress. After
 * the first full entry, a 200 ms delay moves it into firstEntry, and pendingTimer blocks keys
 * until then. A matching second entry is saved under "password" with "passSet" and ends with
 * RESULT_OK. A mismatch clears the input and shakes the dots.
 */
package calculator.activity;

import base.BaseActivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import calculator.utility.ButtonAnimator;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import java.util.List;

import helper.SoundPlayer;

import rx.RxUtils;

import common.StringUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.reactivex.rxjava3.disposables.Disposable;

import databinding.CreateDigitPasswordBinding;

public class CreateDigitPasswordActivity extends BaseActivity implements View.OnClickListener {
    private CreateDigitPasswordBinding binding;

    /**
     * Keypad button id to the digit it adds; filled in onCreate.
     */
    private ImmutableMap<Integer, String> digitMap;
    private List<AppCompatImageView> dotViews;

    /**
     * firstEntry stays null until the first four digits are accepted. input holds the digits of
     * the current step and may be null, so reads go through nullToEmpty.
     */
    private String firstEntry, input;
    /**
     * Non-null only while the delay before the confirm step runs; digit and backspace handlers
     * ignore taps while it is set.
     */
    private Disposable pendingTimer;

    private boolean vibrationEnabled, soundEnabled;

    private final SoundPlayer soundPlayer = new SoundPlayer();

    private void onHomeClick(View view) {
        ButtonAnimator.animateClick(view, 0.8f);
        onBackPressed();

        if (vibrationEnabled) UiUtils.vibrate(50);
        if (soundEnabled) soundPlayer.play();
    }

    private void onBackspaceClick(View view) {
        // Like a digit, a backspace waits for the confirm step, so the first entry keeps 4 digits.
        if (pendingTimer != null) return;
        ButtonAnimator.animateClick(view, 0.8f);
        removeLastDigit();

        if (vibrationEnabled) UiUtils.vibrate(50);
        if (soundEnabled) soundPlayer.play();
    }

    /**
     * Delay callback. It moves input into firstEntry and empties the dots, then clears
     * pendingTimer last to release the key lock.
     */
    private void resetToConfirmStep(Boolean done) {
        firstEntry = input;
        binding.title.setText("Confirm Passcode");
        input = null;
        updateDots();
        pendingTimer = null;
    }

    /**
     * Shake callback after a mismatch; input is already null, so only the images need resetting.
     */
    private void resetDots(Boolean done) {
        for (AppCompatImageView iv : dotViews) iv.setImageResource(R.drawable.dot_unpresed);
    }

    private void removeLastDigit() {
        // The regex drops the final character; empty input stays "".
        input = StringUtils.nullToEmpty(input).replaceAll(".$", "");
        updateDots();
    }

    private void updateDots() {
        int length = StringUtils.nullToEmpty(input).length();
        // Input longer than four changes no dots and triggers no checks.
        if (length > 4) return;

        // Dots below the length are filled: with length 2, dots 0 and 1 are pressed and 2 and 3
        // are not.
        for (int i = 0; i < dotViews.size(); ++i)
            dotViews.get(i).setImageResource(i >= length ? R.drawable.dot_unpresed : R.drawable.dot_presed);

        if (length == 4) {
            if (StringUtils.isNullOrEmpty(firstEntry)) {
                // The delay lets the fourth dot show filled before the step resets.
                pendingTimer = RxUtils.delay(200, this::resetToConfirmStep);
            } else if (input.equals(firstEntry)) {
                PrefUtils.putBoolean("isPattern", false);
                PrefUtils.putBoolean("passSet", true);
                PrefUtils.putString("password", firstEntry);
                setResult(Activity.RESULT_OK);
                finish();
                UiUtils.showToast(this, "Passcode has been set");
            } else {
                // Only the second entry is cleared; firstEntry is kept, so the user retries the
                // confirmation.
                input = null;
                UiUtils.showToast(this, "Please enter correct repeat passcode");
                UiUtils.vibrate(300);
                ButtonAnimator.shake(binding.keypad.dotsLayout, this::resetDots);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (pendingTimer != null) return;

        int id = v.getId();
        // Ids missing from the map give null and add nothing, but the click still animates and
        // runs updateDots.
        String value = digitMap.getOrDefault(id, null);

        input = StringUtils.nullToEmpty(input).concat(value == null ? "" : value);
        ButtonAnimator.animateClick(v, 0.8f);
        updateDots();

        if (vibrationEnabled) UiUtils.vibrate(50);
        if (soundEnabled) soundPlayer.play();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setStatusBarColor(this, Color.BLACK);

        binding = CreateDigitPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        soundEnabled = PrefUtils.getBoolean("sound_flag_app", true);
        vibrationEnabled = PrefUtils.getBoolean("vib_flag_app", true);

        // List order is the order in which dots fill.
        dotViews = ImmutableList.of(binding.keypad.dot1, binding.keypad.dot2, binding.keypad.dot3, binding.keypad.dot4);

        if (soundEnabled) soundPlayer.load(this, R.raw.click);

        digitMap = new ImmutableMap.Builder<Integer, String>()
                .put(R.id.tv0, "0").put(R.id.tv1, "1")
                .put(R.id.tv2, "2").put(R.id.tv3, "3")
                .put(R.id.tv4, "4").put(R.id.tv5, "5")
                .put(R.id.tv6, "6").put(R.id.tv7, "7")
                .put(R.id.tv8, "8").put(R.id.tv9, "9")
                .build();

        binding.keypad.tv0.setOnClickListener(this);
        binding.keypad.tv1.setOnClickListener(this);
        binding.keypad.tv2.setOnClickListener(this);
        binding.keypad.tv3.setOnClickListener(this);
        binding.keypad.tv4.setOnClickListener(this);
        binding.keypad.tv5.setOnClickListener(this);
        binding.keypad.tv6.setOnClickListener(this);
        binding.keypad.tv7.setOnClickListener(this);
        binding.keypad.tv8.setOnClickListener(this);
        binding.keypad.tv9.setOnClickListener(this);

        // The cancel button acts as backspace.
        binding.keypad.btCancel.setImageResource(R.drawable.cancel);
        binding.keypad.btCancel.setOnClickListener(this::onBackspaceClick);

        binding.keypad.btHome.setImageResource(R.drawable.home_circle);
        binding.keypad.btHome.setOnClickListener(this::onHomeClick);

        UiUtils.applyInsets(this, binding.appBar);
    }

    @Override
    protected void onDestroy() {
        soundPlayer.release();
        super.onDestroy();
    }
}

/*
 * Settings screen for the intruder detector: an on/off switch, a shutter-sound switch, the number
 * of wrong unlock attempts, and a help popup. Values are kept in the "isSelfie", "shutterSound"
 * and "tryCount" preferences. onCreate reads them into the views, and the listeners write them
 * back. The detector switch can be on only with CAMERA granted: switching it on without the
 * permission reverts it and requests the permission. The grant callback switches it on again,
 * which goes back through onCheckedChanged and saves. Row clicks toggle the matching switch, so
 * they follow the same listener path.
 */
package calculator.activity;

import base.BaseActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import calculator.other.LeakHelper;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import listener.PermissionCallback;

import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import databinding.ActivityIntruderSettingBinding;
import databinding.DialogIntruderHelpBinding;

public class IntruderSettingActivity
        extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener
{
    // binding
    private ActivityIntruderSettingBinding binding;
    // media player
    private MediaPlayer shutterPlayer;

    /* Attempt options */
    private final CharSequence tryCountOptions[] =  {
            "1 time",
            "2 times",
            "3 times",
            "4 times",
            "5 times",
            "6 times",
            "7 times",
            "8 times",
            "9 times",
            "10 times"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /* Initialize binding */
        binding = ActivityIntruderSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        /* Back navigation */
        binding.toolbar
                .setNavigationOnClickListener(
                        this::onBackClick);

        // "isSelfie" defaults to whether CAMERA is granted. Like the switch, the status reads on
        // only with the permission granted.
        /* Detector status */
        binding.tvStatus
                .setText(String.format(
                        "Intruder Detector is turned %s",
                        UiUtils.hasPermission(this, Manifest.permission.CAMERA) && PrefUtils.getBoolean(
                                "isSelfie",
                                UiUtils
                                        .hasPermission(
                                        this,
                                        Manifest.permission.CAMERA)) ?
                                "ON" : "OFF"));
        /* Current attempt count */
        // "tryCount" defaults to 4, shown as "4 times". Stored values must stay within 1 to 10 to
        // index tryCountOptions.
        binding.tvAttempts.setText(tryCountOptions[PrefUtils
                .getInt("tryCount", 4) - 1].toString());

        /* Enable detector switch reflects camera permission */
        boolean allowed = UiUtils.
                hasPermission(this,
                        Manifest.permission.CAMERA);
        // Same default rule as the status line: without a stored value, the detector counts as
        // enabled when the camera is allowed.
        boolean enabled = PrefUtils.getBoolean("isSelfie", allowed);

        // A stored true without the permission displays as off, while the preference itself stays
        // true.
        binding.swEnableIntruder.setChecked(allowed && enabled);
        // The listener is attached after the initial setChecked, so loading the saved state does
        // not write it back to preferences.
        binding.swEnableIntruder.setOnCheckedChangeListener(this);

        binding.sbShutterSound.setChecked(PrefUtils.getBoolean(
                "shutterSound", true));
        // Attached after setting the initial value, for the same reason as the detector switch.
        binding.sbShutterSound.setOnCheckedChangeListener(this);

        /* Click listeners */
        binding.llEnableIntruder
                .setOnClickListener(this);
        binding.llIntruderSound
                .setOnClickListener(this);
        binding.llTryCount
                .setOnClickListener(this);
        binding.tvHelp
                .setOnClickListener(this);
    }

    /* Toggle handling */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked)
    {
        final int mId = v.getId();
        final String key;

        // Turning the detector off never needs the permission; only switching it on without CAMERA
        // is intercepted.
        if (mId == R.id.swEnableIntruder)
        {
            /* Enable intruder detection */
            if (!UiUtils.hasPermission(this, Manifest.permission.CAMERA)
                    && isChecked)
            {
                /* Cancel toggle and request permission */
                v.setChecked(false);
                // The setChecked(false) just above re-enters this method with isChecked false,
                // which sets the status to OFF and stores "isSelfie" as false before the request
                // is made.
                requestCameraPermission();
                return;
            }
            String msg = String.format("Intruder Detector is turned %s",
                    isChecked ? "ON" : "OFF");
            binding.tvStatus
                    .setText(msg);

            key = "isSelfie";
        }
        else if (mId == R.id.sbShutterSound)
        {
            key = "shutterSound";
        }
        else
        {
            return;
        }

        // One write serves both switches, using the key chosen above.
        PrefUtils.putBoolean(key, isChecked);
    }


    /* UI click handling */
    @Override
    public void onClick(final View mV)
    {
        final int mId = mV.getId();
        if (mId == R.id.llEnableIntruder)
        {
            // Toggling through setChecked fires onCheckedChanged, so a row tap takes the same
            // permission check and save as a switch tap.
            binding.swEnableIntruder
                    .setChecked(!binding.swEnableIntruder.isChecked());
        }
        else if (mId == R.id.llIntruderSound)
        {
            binding.sbShutterSound
                    .setChecked(!binding.sbShutterSound.isChecked());
        }
        else if (mId == R.id.llTryCount)
        {
            /* Number of failed attempts before capture */
            AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                    .setTitle("Wrong unlock attempts")
                    .setItems(tryCountOptions , this::onTryCountSelected)
                    .show();
            LeakHelper.dismissDialogOnDestroy(this, dialog);
        }
        else if (mId == R.id.tvHelp)
        {
            /* Show help popup */
            showCapturedPhotoDialog();
        }
    }

    // ===== UI ACTIONS =====

    private void onTryCountSelected(DialogInterface mV, int index)
    {
        // Converts the 0–9 index to a 1–10 count. For example, picking "3 times" is index 2 and
        // stores 3, which onCreate maps back to index 3 − 1 = 2.
        binding.tvAttempts
                .setText(tryCountOptions [index]);
        PrefUtils.putInt("tryCount", index + 1);
    }

    private void onBackClick(final View mV)
    {
         onBackPressed();
    }

    // ===== PERMISSIONS =====

    private void requestCameraPermission()
    {
         requestPermission(Manifest.permission.CAMERA, new PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                // Setting the switch re-enters onCheckedChanged, now with the permission granted,
                // so the status text and preference are updated there.
                binding.swEnableIntruder.setChecked(true);
            }
        });
    }

    // ===== SHUTTER POPUP =====

    /**
     * Plays the shutter sound and shows the help popup
     */
    private void showCapturedPhotoDialog()
    {
        // Create shutter sound player once
        if (shutterPlayer == null)
        {
            // Created on the first help open and reused afterwards; each open restarts playback
            // from this single player.
            shutterPlayer = MediaPlayer.create(this,
                    R.raw.shuttersound);
        }
        shutterPlayer.start();

        // Initialize popup layout
        final DialogIntruderHelpBinding binding = DialogIntruderHelpBinding.inflate(
                getLayoutInflater());

        // Configure dialog
        final Dialog dialog = new Dialog(this);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());

        // The close button only dismisses; the player is left for onDestroy to release.
        binding.btnClose.setOnClickListener(mV -> dismissDialog(dialog, mV));

        // Flash animation effect
        final Animation animation =
                AnimationUtils.loadAnimation(this,
                        R.anim.abc_fade_out);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // not needed
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // not needed
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Fading the content out and then back in gives a camera-flash effect while the
                // shutter sound plays.
                binding.getRoot().startAnimation(
                        AnimationUtils.loadAnimation(IntruderSettingActivity.this,
                                R.anim.abc_fade_in));
            }
        });
        dialog.show();

        LeakHelper.dismissDialogOnDestroy(this, dialog);
        // The fade-out starts after show, on the popup's own root view rather than the screen's.
        binding.getRoot().startAnimation(animation);
    }

    // dismiss dialog
    private static void dismissDialog(final Dialog dialog, final View mV)
    {
        dialog.dismiss();
    }

    @Override
    protected void onDestroy()
    {
        // The player exists only if the help popup was opened, hence the null check before
        // releasing it.
        if (shutterPlayer != null)
        {
            shutterPlayer.release();
        }
        super.onDestroy();
    }
}

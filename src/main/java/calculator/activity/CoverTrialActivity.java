/*
 * Practice screen for the swipe gesture: the try button shows and animates a hint, a tap on the
 * swipe button shows a toast, and a right swipe finishes with RESULT_OK so the caller learns the
 * gesture was done.
 */
package calculator.activity;

import base.BaseActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import calculator.utility.UiUtils;

import com.calculator.vault.R;

import helper.SwipeListener;

import databinding.CoverTrialBinding;

/**
 * The lint warning is suppressed because a raw touch listener is set on the swipe button.
 */
@SuppressLint("ClickableViewAccessibility")
public class CoverTrialActivity extends BaseActivity {
    private CoverTrialBinding binding;

    private void onBackClick(View view) { onBackPressed(); }

    private void showSwipeHint(Animation anim, View unused) {
        binding.swipeLayout.swipeHint.setVisibility(View.VISIBLE);
        binding.swipeLayout.swipeHint.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CoverTrialBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(this::onBackClick);

        // Loaded once and reused on every press of the try button.
        Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.move_left_to_right);
        binding.tryButton.setOnClickListener(v -> showSwipeHint(fadeAnim, v));

        binding
                .swipeLayout
                .swipeButton
                .setOnTouchListener(
                        new SwipeListener(this) {
                            @Override
                            public void onTap() {
                                UiUtils.showToast(CoverTrialActivity.this,
                                        "Swipe from left to right on button.");
                            }

                            // The only path that returns RESULT_OK; leaving by back keeps the
                            // default result.
                            @Override
                            public void onSwipeRight() {
                                CoverTrialActivity.this.setResult(RESULT_OK);
                                CoverTrialActivity.this.finish();
                            }
                        });
    }
}

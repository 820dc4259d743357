/*
 * Two-step first-time setup: the first page takes a new passcode twice, the second a security
 * question and answer. Passing the first step sets passwordVerified and switches pages; after
 * that, back, the finish text or saving all return the passcode to the caller as the pass extra
 * with RESULT_OK. Saving writes seq_question, seq_answer and mpass; the other exits write only
 * mpass.
 */
package com.calculator.vault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.PreferenceUtils;

import core.BaseActivity;

import app.binding.EditorBinding;

import resources.ColorRes;

public class StartSetPasswordActivity extends BaseActivity {

    private EditorBinding binding;
    private String confirmPassword;
    private String password;
    private boolean passwordVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar color is set before super.onCreate.
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, ColorRes.statusBar));
        super.onCreate(savedInstanceState);

        binding = EditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.switcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        binding.switcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));

        binding.primaryButton.setOnClickListener(this::verifyPasswordEntry);

        binding.textOne.setOnClickListener(this::onFinishClick);

        binding.secondaryButton.setOnClickListener(this::saveSecurityQuestion);

        binding.inputTwo.requestFocus();
        CommonUtils.showKeyboard(this, binding.inputTwo);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                // Back before verification closes with no result; after it, the passcode is
                // returned without saving a question.
                if (passwordVerified) {
                    returnPasswordResult();
                } else {
                    finish();
                }
            }
        });
    }

    private void verifyPasswordEntry(View v) {

        String msg;

        // Both entries are trimmed before comparing, so "1234 " and "1234" match and the stored
        // passcode has no surrounding spaces.
        password = CommonUtils.getTextOrEmpty(binding.inputTwo).trim();
        confirmPassword = CommonUtils.getTextOrEmpty(binding.inputFour).trim();

        if (password.isEmpty()) {
            msg = "Please enter new password";
        } else if (confirmPassword.isEmpty()) {
            // An empty confirmation moves focus to that field and returns early, unlike the other
            // failures, which share the toast at the end.
            msg = "Please Re-enter password";
            CommonUtils.showToast(this, msg);
            binding.inputFour.requestFocus();
            return;
        } else if (confirmPassword.equals(password)) {
            // The page switch and focus move happen only on a match; the saved fields are read by
            // saveSecurityQuestion and returnPasswordResult.
            passwordVerified = true;
            binding.switcher.showNext();
            binding.inputThree.requestFocus();
            CommonUtils.showKeyboard(this, binding.inputThree);
            return;
        } else {
            msg = "Please Re-enter correct password";
        }

        CommonUtils.showToast(this, msg);
    }

    private void onFinishClick(View v) {
        returnPasswordResult();
    }

    private void saveSecurityQuestion(View v) {
        String ques = CommonUtils.getTextOrEmpty(binding.inputThree);
        String ans = CommonUtils.getTextOrEmpty(binding.inputOne);
        String msg = null;
        // The blank checks use trimmed text, but the question and answer are stored with their
        // spaces.
        if (ques.trim().isEmpty()) {
            msg = "Please enter question";
        } else if (ans.trim().isEmpty()) {
            msg = "Please enter answer";
            binding.inputOne.requestFocus();
            CommonUtils.showToast(this, msg);
            return;
        }

        if (msg != null) {
            CommonUtils.showToast(this, msg);
        } else {
            PreferenceUtils.putString("seq_question", ques);
            PreferenceUtils.putString("seq_answer", ans);
            PreferenceUtils.putString("mpass", password);
            returnPasswordResult();
        }
    }

    private void returnPasswordResult() {
        // password holds what verifyPasswordEntry last read, and mpass is written here on every
        // exit, even when saveSecurityQuestion has just written it.
        PreferenceUtils.putString("mpass", password);
        Intent intent = new Intent();
        intent.putExtra("pass", password);
        setResult(RESULT_OK, intent);
        finish();
    }
}

package com.calculator.vault.activity;

import ads.AdManager;

import android.os.Bundle;
import android.view.View;

import app.binding.FrameFormBinding;

import com.calculator.vault.utility.CommonUtils;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import fileio.FileUtils;
import fileio.StreamUtils;

import res.R;

import java.io.File;
import java.io.FileInputStream;

/**
 * Edits one text note. A null "path" means a new note, which is saved into "currentDir".
 */
public class ViewNoteActivity extends base.BaseActivity implements View.OnClickListener {
    private String path;
    private String currentDir;
    private FrameFormBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FrameFormBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        currentDir = getIntent().getStringExtra("currentDir");
        path = getIntent().getStringExtra("path");
        // Without "currentDir" a new note has nowhere to be saved, so the screen closes before
        // anything is wired up.
        if (currentDir == null) {
            CommonUtils.showToast(this, "Something went wrong");
            finish();
        } else {
            binding.labelText.setText(CommonUtils.fmt("MMM,d hh:mm:a"));
            binding.actionTwo.setOnClickListener(this);
            binding.actionOne.setOnClickListener(this);
            loadNote();
        }

        binding.inputField.requestFocus();
        CommonUtils.showKeyboard(this, binding.inputField);
    }

    private void loadNote() {
        try {
            // For a new note "path" is null, so this throws. The catch below then leaves the field
            // empty; a note that cannot be read is not opened, so a save cannot overwrite it.
            String text = StreamUtils.readToString(new FileInputStream(path));
            binding.inputField.setText(text);
        } catch (Exception e) {
            if (path != null) {
                CommonUtils.showToast(this, "Error while opening note");
                finish();
            }
        }
    }

    private void saveNote() {
        try {
            final String text = CommonUtils.getTextOrEmpty(binding.inputField);
            if (text.isEmpty()) {
                CommonUtils.showToast(this, "Cannot save empty note");
                return;
            }
            if (path == null) {
                // New note: derive the file name from its text, falling back to a timestamp
                final String input = text.replaceAll("[^a-zA-Z0-9\\-]", " ");
                final String name = CharMatcher.whitespace().trimAndCollapseFrom(input, ' ');
                final String baseName = Strings.isNullOrEmpty(name) ? CommonUtils.fmt(
                        "MMM d hh_mm_ss_a") : name;
                // Names are cut to at most 18 characters before ".txt". A name that is taken gets
                // a number, as "name(1).txt", so an existing note is not overwritten.
                final int last = Math.min(baseName.length(), 18);
                final String fileName = baseName.substring(0, last) + ".txt";
                // "path" is set before writing, so a retry after a failed write targets the same
                // file.
                path = com.calculator.vault.utility.FileUtils.getUniqueFile(new File(currentDir, fileName)).getPath();
            }
            FileUtils.writeString(new File(path), text);
            // RESULT_OK is set only after a successful write.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            CommonUtils.showToast(this, "Error while saving note");
        }
    }

    @Override
    public void finish() {
        // Every close shows an interstitial, including back, save and the missing-directory exit.
        super.finish();
        AdManager.showInterstitial(this, null);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_save) {
            saveNote();
        } else if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (binding != null) {
            binding.inputField.clearFocus();
            CommonUtils.hideKeyboard(this, binding.inputField);
        }
        overridePendingTransition(0, R.anim.activity_exit);
        super.onPause();
    }
}

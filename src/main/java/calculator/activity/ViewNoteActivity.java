/*
 * Note editor that opens the note at the intent's "path", or a blank note when there is no path,
 * and saves it into the intent's "currentDir". onCreate closes the screen when currentDir is
 * missing, and otherwise loads the text with loadNoteText. saveNote writes to the existing path,
 * or makes up a unique .txt name for a new note, then returns RESULT_OK and closes; Cancel closes
 * without writing.
 */
package calculator.activity;

import base.BaseActivity;

import android.os.Bundle;
import android.view.View;

import ads.AdManager;

import calculator.utility.StorageUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import java.io.File;
import java.io.FileInputStream;

import fileio.FileUtils;
import fileio.TextReader;

import common.CryptoHelper;
import com.google.common.base.Strings;

import databinding.ViewNoteBinding;

public class ViewNoteActivity extends BaseActivity implements View.OnClickListener {

    private ViewNoteBinding binding;
    private String filePath;
    private String currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding =ViewNoteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        AdManager.loadBanner(this, this, binding.adContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        currentDir = getIntent().getStringExtra("currentDir");
        filePath = getIntent().getStringExtra("path");

        // currentDir is required because a new note's file is created inside it.
        if (currentDir != null) {
            binding.tvDate.setText(UiUtils.formatDate("MMM,d hh:mm:a"));

            binding.btSave.setOnClickListener(this);
            binding.btCancel.setOnClickListener(this);

            loadNoteText();
        } else {
            UiUtils.showToast(this, "Something went wrong");
            finish();
        }
        binding.etNote.requestFocus();
        UiUtils.showKeyboard(this, binding.etNote);
    }

    private void loadNoteText() {
        try {
            // A new note has no path, and its read fails, leaving the editor empty.
            String text = TextReader.readText(new FileInputStream(filePath));
            binding.etNote.setText(text);
        } catch (Exception e) {
            // A note that cannot be read is not opened, so a save cannot overwrite it.
            if (filePath != null) {
                UiUtils.showToast(this, "Error while opening note");
                finish();
            }
        }
    }

    private void saveNote() {
        try {
            String text = UiUtils.getText(binding.etNote);
            // An empty note is not saved, and the editor stays open.
            if (text.isEmpty()) {
                UiUtils.showToast(this, "Cannot save empty note");
                return;
            }

            if (filePath == null) {
                // Derive the file name from the note text
                String sanitized = text.replaceAll("[^a-zA-Z0-9\\-]", " ");
                String fileName = CryptoHelper.getInstance().collapse(sanitized, ' ');

                if (Strings.isNullOrEmpty(fileName)) {
                    // The date-based name is used when the text leaves nothing usable for a name,
                    // such as a note of only symbols.
                    fileName = UiUtils.formatDate("MMM d hh_mm_ss_a");
                }

                // Names are cut to 18 characters before ".txt". A name that is taken gets a number,
                // as "name(1).txt", so an existing note is not overwritten.
                if (fileName.length() > 18) {
                    // For "Shopping list for the week" the name becomes "Shopping list for " and
                    // then "Shopping list for .txt".
                    fileName = fileName.substring(0, 18);
                }
                fileName += ".txt";
                filePath = StorageUtils.getUniqueFile(new File(currentDir, fileName)).getPath();
            }
            // An existing note keeps its path, and its file is written over with the edited text.
            FileUtils.writeText(new File(filePath), text);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            // On a failure the editor stays open with the text still in it, so the user can try
            // again.
            UiUtils.showToast(this, "Error while saving note");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btSave) {
            saveNote();
        } else if (id == R.id.btCancel) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (binding != null) {
            // The keyboard is hidden whenever the screen pauses, and the exit animation is set for
            // the screen leaving.
            binding.etNote.clearFocus();
            UiUtils.hideKeyboard(this, binding.etNote);
        }
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }
}

/*
 * Offers ways to add content to the directory passed in as "currentDir": creating a folder or
 * note, picking photos, videos or audio, and capturing an image or video. Camera and picker
 * actions first request the matching permission, then go through one of three launchers registered
 * in onCreate. A successful return from any of them sets RESULT_OK and closes the screen. Captures
 * are written straight into currentDir, and a cancelled capture deletes its target file. On exit
 * an interstitial shows only while the shared application flag set in onCreate is still true.
 */
package com.calculator.vault.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.calculator.vault.R;
import com.calculator.vault.mediaPicker.audio.AudioPhotoActivity;
import com.calculator.vault.mediaPicker.folder.MediaFolderActivity;
import com.calculator.vault.other.MyApplication;
import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.StorageUtils;
import com.calculator.vault.utility.TransitionUtils;

import listeners.FolderCreateListener;
import listeners.PermissionCallback;

import dialogs.CreateFolderDialog;

import model.MediaType;

import app.binding.SettingsBinding;

import ads.AdManager;

import base.BaseActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ImportActivity extends BaseActivity implements View.OnClickListener, FolderCreateListener {
    private ActivityResultLauncher videoLauncher;
    private ActivityResultLauncher imageLauncher;
    private ActivityResultLauncher pickLauncher;
    /**
     * Remembers the last camera target so a cancelled capture can delete its file; it is reset to
     * null after deletion.
     */
    private Uri capturedUri;
    private String currentDir;

    /**
     * Photo and video share the folder picker, which is told which media type to list; audio uses
     * its own picker. Each picker receives currentDir and reports back through pickLauncher. Any
     * other id launches nothing.
     */
    private void openMediaPicker(int id) {
        Intent intent = null;
        if (id == R.id.import_photo) {
            intent = new Intent(this, MediaFolderActivity.class);
            intent.putExtra("currentDir", currentDir);
            MediaType.PHOTO.putInto(intent);
        } else if (id == R.id.import_video) {
            intent = new Intent(this, MediaFolderActivity.class);
            intent.putExtra("currentDir", currentDir);
            MediaType.VIDEO.putInto(intent);
        } else if (id == R.id.import_audio)
            intent = new Intent(this, AudioPhotoActivity.class);

        if (intent == null) return;
        if (id == R.id.import_audio) intent.putExtra("currentDir", currentDir);
        pickLauncher.launch(intent);
    }

    private void deleteCapturedFile() {
        try {
            if (capturedUri != null) {
                // Only the file name is taken from the uri and resolved against currentDir, which
                // relies on launchCamera having placed the file there.
                String name = FilenameUtils.getName(capturedUri.getPath());
                FileUtils.deleteQuietly(new java.io.File(currentDir, name));
                capturedUri = null;
            }
        } catch (Exception ignore) {
        }
    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The camera contract reports whether a file was saved. On success the shared finish runnable
     * closes with RESULT_OK; otherwise the target file is removed.
     */
    private void onImageCaptured(Runnable finish, Boolean isSaved) {
        CommonUtils.showToast(this, isSaved ? "Image saved successfully" : "Cancelled");
        if (isSaved)
            finish.run();
        else
            deleteCapturedFile();
    }

    private void onVideoCaptured(Runnable finish, Boolean isSaved) {
        CommonUtils.showToast(this, isSaved ? "Video saved successfully" : "Cancelled");
        if (isSaved)
            finish.run();
        else
            deleteCapturedFile();
    }

    /**
     * Any code other than RESULT_CANCELED counts as success, including custom codes.
     */
    private static void runIfResultOk(Runnable finish, ActivityResult result) {
        if (result.getResultCode() != RESULT_CANCELED) finish.run();
    }

    /**
     * Names the file by media type and current time in milliseconds, such as "Image-<millis>.jpg".
     * From API 23 on, the uri comes from StorageUtils.getFileUri; below that a plain file uri is
     * used. capturedUri is set before launching so the result handler can clean up.
     */
    private void launchCamera(boolean video) {
        try {
            String name = String.format("%s-%s.%s", video ? "Video" : "Image",
                    System.currentTimeMillis(), video ? "mp4" : "jpg");
            java.io.File outputFile = new java.io.File(currentDir, name);
            Uri uri = CommonUtils.isSdkAtLeast(Build.VERSION_CODES.M) ? StorageUtils.getFileUri(this, outputFile) : Uri.fromFile(outputFile);
            ActivityResultLauncher lcr = video ? videoLauncher : imageLauncher;
            capturedUri = uri;
            lcr.launch(uri);
        } catch (Exception exception) {
            CommonUtils.showToast(this, "Camera error");
        }
    }

    @Override
    public void onFolderCreate(String parentPath, String name) {
        try {
            java.io.File dir = new java.io.File(parentPath, name);
            // mkdirs returns false both when the folder already exists and when it cannot be
            // created; either case shows the error toast and keeps the screen open.
            if (!dir.mkdirs()) throw new Exception("Cannot create folder");
            CommonUtils.showToast(this, "Success");
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            CommonUtils.showToast(this, "Error please try again");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is cleared after it is read, so a second finish shows no ad until another
        // onCreate sets it again.
        if (MyApplication.getInstance().showAdOnExit) {
            MyApplication.getInstance().showAdOnExit = false;
            AdManager.showInterstitial(this, null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.create_folder) {
            CreateFolderDialog.newInstance(currentDir).show(getSupportFragmentManager(), null);
        } else if (id == R.id.create_note) {
            Intent intent1 = new Intent(this, ViewNoteActivity.class);
            intent1.putExtra("currentDir", currentDir);
            pickLauncher.launch(intent1);
        } else {
            // Camera actions request the camera permission, and every other action, including the
            // pickers, requests write storage. The chosen action runs only from onGranted.
            boolean camera = id == R.id.take_image || id == R.id.take_video;
            String permission = camera ? android.Manifest.permission.CAMERA
                    : android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            PermissionCallback callback = new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (camera) launchCamera(id == R.id.take_video);
                    else openMediaPicker(id);
                }
            };

            requestPermission(permission, callback);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().showAdOnExit = true;
        TransitionUtils.setup(this, "add_file_transition");
        SettingsBinding binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(this::onNavigateBack);
        currentDir = getIntent().getStringExtra("currentDir");

        binding.createNoteButton.setOnClickListener(this);
        binding.importVideoButton.setOnClickListener(this);
        binding.importAudioButton.setOnClickListener(this);
        binding.importPhotoButton.setOnClickListener(this);
        binding.takeImageButton.setOnClickListener(this);
        binding.createFolderButton.setOnClickListener(this);
        binding.takeVideoButton.setOnClickListener(this);

        // One runnable shared by all three launcher callbacks, so every successful path ends with
        // RESULT_OK and finish.
        Runnable finish = this::finishWithResult;

        // All launchers are registered during onCreate, as the result API requires before the
        // activity starts.
        imageLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(),
                result -> onImageCaptured(finish, result));

        videoLauncher = registerForActivityResult(new ActivityResultContracts.CaptureVideo(),
                result -> onVideoCaptured(finish, result));

        pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> runIfResultOk(finish, result));

        AdManager.loadBanner(this, this, binding.adContainer);
    }
}

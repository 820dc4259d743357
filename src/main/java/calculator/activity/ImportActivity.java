/*
 * Offers ways to add content to the folder given by the "currentDir" extra: a camera photo or
 * video, the photo or video picker, the audio picker, a new text note, or a new subfolder. Camera
 * captures go through the TakePicture and CaptureVideo launchers, which write to a timestamped
 * file in that folder. The picker screens and the note editor go through one
 * StartActivityForResult launcher. Every successful route ends in finishWithResult, which advances
 * a static ad counter, may show an interstitial, and returns RESULT_OK. Camera and picker actions
 * start from the onGranted callback passed to requestPermission.
 */
package calculator.activity;

import base.BaseActivity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import ads.AdLoadListener;
import ads.AdManager;

import calculator.mediaPicker.audio.AudioPhotoActivity;
import calculator.mediaPicker.folder.MediaFolderActivity;
import calculator.utility.TransitionUtils;
import calculator.utility.StorageUtils;
import calculator.utility.UiUtils;

import callbacks.FolderCreateListener;
import listener.PermissionCallback;

import com.calculator.vault.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import databinding.ActivityImportBinding;

import dialogs.CreateFolderDialog;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import logging.Logger;

import model.MediaType;

public class ImportActivity
        extends BaseActivity
        implements
            View.OnClickListener,
            FolderCreateListener,
            AdLoadListener<InterstitialAd>
{
    // current folder
    private String currentDirectory;

    // Launchers
    private ActivityResultLauncher<Intent> pickerLauncher;
    /**
     * Writes a photo to the Uri passed at launch and reports success as a Boolean.
     */
    private ActivityResultLauncher<Uri> imageCaptureLauncher;
    /**
     * Same contract as the image launcher, for video.
     */
    private ActivityResultLauncher<Uri> videoCaptureLauncher;

    /**
     * The Uri handed to the last camera launch, kept so a cancelled capture's file can be deleted.
     * It is cleared only by that deletion.
     */
    private Uri pendingCaptureUri;

    // Ads
    private InterstitialAd interstitialAd;
    /**
     * Static, so it is shared by all instances for the life of the process, starting at 3. An
     * interstitial is loaded when adCounter + 1 is even, and finishWithResult increments the
     * counter and shows the ad when it is even. So a load always precedes the open that can show
     * it. For example, 3 loads (4 is even) and finishing makes it 4, which shows the ad; the next
     * open at 4 does not load, and finishing makes it 5, which shows nothing.
     */
    private static int adCounter = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TransitionUtils.setup(
                this,
                "add_file_transition");

        ActivityImportBinding binding =
                ActivityImportBinding.inflate(
                getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(this::onBackClick);
        // Used as the parent for camera files and passed on to child screens; it is null when the
        // extra is missing.
        currentDirectory = getIntent().getStringExtra("currentDir");

        // click listeners
        binding.llCamera.setOnClickListener(this);
        binding.llGallery.setOnClickListener(this);
        binding.llCreateFolder.setOnClickListener(this);
        binding.llCreateText.setOnClickListener(this);
        binding.llRecordVideo.setOnClickListener(this);
        binding.llAudio.setOnClickListener(this);
        binding.llVideoGallery.setOnClickListener(this);

        // activity launcher for camera capture
        final Runnable finish = this::finishWithResult;

        // All three launchers are registered in onCreate, because the result API requires
        // registration before the activity starts. They share the finish Runnable, so each success
        // path ends in finishWithResult.
        imageCaptureLauncher =
                registerForActivityResult(new ActivityResultContracts.TakePicture(),
                        mV -> onImageSaved(finish, mV));
        videoCaptureLauncher =
                registerForActivityResult(new ActivityResultContracts.CaptureVideo(), mV ->
                        onVideoSaved(finish, mV));
        // runIfPickerResult treats any result code other than RESULT_CANCELED as success.
        pickerLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(), mV ->
                                        runIfPickerResult(finish, mV));

        AdManager.loadNativeAd(this,
                this,
                binding.adContainer, "YOUR_NATIVE_AD_UNIT_ID");

        // check for ad counter in order to show ad
        if ((adCounter + 1) % 2 == 0)
        {
            // The loaded ad arrives later through onAdLoaded.
            AdManager.loadInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    this);
        }
    }

    @Override
    public void onClick(final View mV)
    {
        final int mId = mV.getId();
        // The folder and note options need no permission. The camera and video-recording options
        // ask for CAMERA. Every other id asks for WRITE_EXTERNAL_STORAGE and goes to
        // openMediaPicker, which ignores ids it does not know.
        if (
                mId == R.id.llCreateFolder)
        {
            CreateFolderDialog.newInstance(currentDirectory)
                    .show(getSupportFragmentManager(), null);
        }
        else if (mId == R.id.llCreateText)
        {
            final Intent intent = new
                    Intent(this,
                    ViewNoteActivity.class);
            intent.putExtra(
                    "currentDir",
                    currentDirectory);
            // Launched through pickerLauncher so the editor's result follows the same success
            // check as the pickers.
            pickerLauncher.launch(intent);
        }
        else
        {
            final String permission;
            final PermissionCallback onGranted;

            if (
                    mId == R.id.llCamera ||
                    mId == R.id.llRecordVideo )
            {
                // Capture new media
                permission = Manifest.permission.CAMERA;
                onGranted = new PermissionCallback()
                {
                    @Override
                    public void onGranted()
                    {
                        // The clicked id is captured here and decides between video
                        // (llRecordVideo) and photo.
                        launchCamera(mId == R.id.llRecordVideo);
                    }
                };
            } else
            {
                // Open media picker (gallery/audio)
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                onGranted = new PermissionCallback()
                {
                    @Override
                    public void onGranted()
                    {
                        openMediaPicker(mId);
                    }
                };
            }
            requestPermission(permission, onGranted);
        }
    }

    private void launchCamera(final boolean video)
    {
        try
        {
            // Generate file name based on media type
            final String type = video ? "Video" : "Image";
            final String extension = video ? "mp4" : "jpg";

            // For example, a video is named "Video-<current millis>.mp4" inside currentDirectory.
            final String fileName =
                    String.format("%s-%s.%s", type,
                            System.currentTimeMillis(), extension);

            final File outputFile =
                    new File(currentDirectory, fileName);

            final Uri uri;

            // Choose the URI form by API level
            if (UiUtils.isSdkAtLeast( Build.VERSION_CODES.M))
            {
                uri = StorageUtils.getUriForFile(this, outputFile);
            }
            else
            {
                // Fallback for older versions
                uri = Uri.fromFile(outputFile);
            }

            // Launch appropriate capture action
            final ActivityResultLauncher<Uri> launcher =
                    video ? videoCaptureLauncher : imageCaptureLauncher;

            // Save URI for cancellation handling
            pendingCaptureUri = uri;

            // pendingCaptureUri is set before launching, so the cancel handler can find the target
            // file.
            launcher.launch(uri);
        }
        catch (Exception e)
        {
            // Any exception while building the Uri or launching shows this toast, and no capture
            // starts.
            UiUtils.showToast(this, "Camera error");
        }
    }

    private void openMediaPicker(final int mId)
    {
        final Intent intent;

        // Photos and videos use the same folder screen and differ only by the MediaType written
        // into the intent.
        if (mId == R.id.llGallery)
        {
            intent =
                    new Intent(this,
                    MediaFolderActivity.class);
            intent.putExtra(
                    "currentDir",
                    currentDirectory);
            MediaType.PHOTO.putInto(intent);
        }
        else if (
                mId == R.id.llVideoGallery)
        {
            intent =
                    new Intent(this,
                    MediaFolderActivity.class);
            intent.putExtra(
                    "currentDir",
                    currentDirectory);
            MediaType.VIDEO.putInto(intent);
        } else if (mId ==  R.id.llAudio)
        {
            intent =
                    new Intent(this,
                    AudioPhotoActivity.class);
            intent.putExtra(
                    "currentDir",
                    currentDirectory);
        } else
        {
            return;
        }

        pickerLauncher.launch(intent);
    }


    /**
     * A true result runs the shared finish path; a false result deletes the file reserved for the
     * capture.
     */
    private void onImageSaved(
            final Runnable onSuccess,
            final Boolean isSuccess)
    {
        UiUtils.showToast(this,
                isSuccess
                        ? "Image saved successfully"
                        : "Cancelled");

        if (isSuccess) {
            onSuccess.run();
        } else {
            deletePendingCapture();
        }
    }

    /**
     * Same flow as onImageSaved, with video wording.
     */
    private void onVideoSaved(
            final Runnable onSuccess,
            final Boolean isSuccess)
    {
        UiUtils.showToast(this,
                isSuccess
                        ? "Video saved successfully"
                        : "Cancelled");

        if (isSuccess) {
            onSuccess
                    .run();
        } else {
            deletePendingCapture();
        }
    }

    /**
     * Rebuilds the target from the Uri's last path segment joined with currentDirectory, which
     * matches where launchCamera created it. Errors are swallowed, and the Uri is cleared only
     * after a deletion attempt.
     */
    private void deletePendingCapture()
    {
        try
        {
            if (pendingCaptureUri != null)
            {
                final String fileName = FilenameUtils.getName(pendingCaptureUri.getPath());
                final File file = new File(
                        currentDirectory,
                        fileName);

                FileUtils.deleteQuietly(file);
                pendingCaptureUri = null;
            }
        }
        catch (Exception ignored)
        {
        }
    }

    // ===== HELPERS =====

    private void finishWithResult()
    {
        // The counter is incremented before the parity check, so the 3→4 step shows the ad.
        adCounter++;
        if (adCounter % 2 == 0)
        {
            AdManager.showInterstitial(this, interstitialAd);
        }
        setResult(RESULT_OK);
        finish();
    }

    // ===== CALLBACKS =====

    private void onBackClick(final View mV)
    {
         onBackPressed();
    }

    private static void runIfPickerResult(
            final Runnable onSuccess,
            final ActivityResult result
    )
    {
        // Static because it uses only its arguments; RESULT_OK and any custom codes all count as
        // success.
        if (result.getResultCode() != RESULT_CANCELED)
        {
            onSuccess.run();
        }
    }

    /**
     * "title" is used as the parent directory and "folderPath" as the child name. mkdirs returns
     * false when the folder already exists, which shows the error toast instead of finishing.
     */
    @Override
    public void onCreateFolder(final String title,
                                   final String folderPath)
    {
        try
        {
            final File dir =
                    new File(title,
                    folderPath);

            if (!dir.mkdirs())
            {
                throw new Exception(
                        "Cannot create folder");
            }

            UiUtils.showToast(this, "Success");
            setResult(RESULT_OK);
            finish();

        }
        catch (Exception e)
        {
            UiUtils.showToast(this, "Error please try again");
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd)
    {
        // interstitialAd stays null until this runs, so finishing earlier passes null to
        // showInterstitial.
        Logger
                .log("Interstitial ad loaded");
        this
                .interstitialAd =
                interstitialAd;
    }
}

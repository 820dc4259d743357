/*
 * Takes files shared from other apps and hands those with a known media type to an ImportFragment
 * dialog aimed at the private GalleryFiles folder. It imports only when an mpass passcode is
 * stored and the intent is not flagged isFromSelf; otherwise it shows a message and closes. It has
 * no layout of its own and closes without animation when the fragment reports RELEASED.
 */
package com.calculator.vault.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.importer.ImportFragment;
import app.media.MediaItem;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.StorageUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import core.UriUtils;

import listeners.ActionListener;

import model.ActionResult;
import model.ActionType;
import model.MediaType;

import org.apache.commons.io.FilenameUtils;

public class ShareImportActivity extends AppCompatActivity implements ActionListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overridePendingTransition(0, 0);

        // A fragment the manager has restored after recreation is still showing, so a second
        // import must not start.
        if (getSupportFragmentManager().findFragmentByTag("importTask") != null) {
            // return if fragment already exists
            return;
        }

        String mpass = PreferenceUtils.getString("mpass", null);

        // mpass is written by the set-password screen, so without it sharing is refused.
        if (mpass != null) {
            boolean isFromSelf = getIntent().getBooleanExtra("isFromSelf", false);
            if (!isFromSelf) {
                importSelectedFiles();
                return;
            }

            CommonUtils.showLongToast(this, "Files are already imported");
        } else {
            CommonUtils.showToast(this, "Navigate calculator first");
        }

        finish();
    }

    private void importSelectedFiles() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();

            List<Uri> list = Lists.newArrayList();

            // Multiple-share intents carry a list of URIs and single shares carry one; any
            // exception in this block, including an empty result, ends in the same "Unsupported
            // file type" toast and finish.
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                list.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            } else {
                list.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }

            List<String> secondaryList = filterSupportedFiles(list);

            if (secondaryList.isEmpty()) {
                throw new Exception("No files available");
            }

            File file = new File(StorageUtils.getPrivateDirectory(), "GalleryFiles");
            // Lists.transform returns a view that calls createFileItem on each access instead of a
            // copied list.
            List<MediaItem> fileList = Lists.transform(secondaryList, ShareImportActivity::createFileItem);
            ImportFragment fragment = ImportFragment.newInstance(fileList, file.getPath(), MediaType.UNKNOWN);
            fragment.show(getSupportFragmentManager(), "importTask");
        } catch (Exception e) {
            CommonUtils.showToast(this, "Unsupported file type");
            finish();
        }
    }

    private static MediaItem createFileItem(String p) {
        // The id is -1 and the name is the last path segment, e.g. "/a/b/photo.jpg" gives
        // "photo.jpg".
        return new MediaItem(-1L, FilenameUtils.getName(p), p, null);
    }

    public List<String> filterSupportedFiles(List<Uri> uris) {
        List<String> filePaths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = UriUtils.getPath(this, uri);
            // Drops URIs that resolve to no path or to a path whose type is UNKNOWN, so an
            // unrecognised file yields an empty list.
            if (!Strings.isNullOrEmpty(path) && StorageUtils.getFileType(path) != MediaType.UNKNOWN) {
                filePaths.add(path);
            }
        }
        return filePaths;
    }

    @Override
    public void onStateChanged(ActionType actionType, ActionResult actionResult) {
        // Only RELEASED closes the activity; other states leave the fragment running.
        if (actionResult == ActionResult.RELEASED) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to finish, so it also closes without animation.
        finish();
    }
}

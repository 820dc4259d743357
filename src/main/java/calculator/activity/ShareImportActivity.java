/*
 * Receives files that other apps share and passes the supported ones to an import dialog that
 * targets the GalleryFiles folder in the vault directory. onCreate goes ahead only when a master
 * password is stored and the intent is not marked as coming from this app. The shared URIs are
 * resolved to paths and filtered to known media types. The activity finishes when the dialog
 * reports RELEASED or when nothing can be imported, and it suppresses transition animations on
 * open and close.
 */
package calculator.activity;

import core.FileUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import calculator.utility.StorageUtils;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import listener.ActionListener;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import androidx.appcompat.app.AppCompatActivity;

import dialog.ImportDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

import org.apache.commons.io.FilenameUtils;

import action.ActionResult;
import action.ActionType;

import model.MediaType;

public class ShareImportActivity extends AppCompatActivity implements ActionListener {

  private void importSharedFiles() {
    try {
      Intent intent = getIntent();
      String action = intent.getAction();
      List<Uri> uris = Lists.newArrayList();

      // SEND_MULTIPLE carries a list of stream URIs, and any other action a single one. A missing
      // list makes addAll throw, which lands in the catch below.
      if (Intent.ACTION_SEND_MULTIPLE.equals(action)) uris.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
      else uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));

      List<String> paths = filterSupportedUris(uris);

      // Throwing here reuses the catch path, so an empty result shows the same toast and finishes
      // the activity.
      if (paths.isEmpty()) throw new Exception("No files available");

      // Guava's Lists.transform returns a lazy view, so toImportItem runs each time an element is
      // read.
      List<MediaItem> items = Lists.transform(paths, ShareImportActivity::toImportItem);
      String targetPath = new File(StorageUtils.getVaultDir(true), "GalleryFiles").getPath();
      ImportDialog importer = ImportDialog.newInstance(items, targetPath, MediaType.UNKNOWN);
      importer.show(getSupportFragmentManager(), "importTask");
    } catch (Exception e) {
      UiUtils.showToast(this, "Unsupported file type");
      finish();
    }
  }

  /**
   * The display name is the last segment of the path.
   */
  private static MediaItem toImportItem(String path) {
    return new MediaItem(-1L, FilenameUtils.getName(path), path, null);
  }

  public List<String> filterSupportedUris(List<Uri> uris) {
    List<String> result = new ArrayList<>();

    for (Uri u : uris) {
      String path = FileUtils.getPath(this, u);

      if (!Strings.isNullOrEmpty(path) && StorageUtils.getFileType(path) != MediaType.UNKNOWN) {
        result.add(path);
      }
    }
    return result;
  }

  @Override
  public void onAction(ActionType task, ActionResult status) {
    if (status == ActionResult.RELEASED) finish();
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(0, 0);

    // If the import dialog survived a recreation, it is left to finish instead of starting a
    // second import.
    if (getSupportFragmentManager().findFragmentByTag("importTask") != null) return;

    if (PrefUtils.getString("mpass", null) != null) {
      if (!getIntent().getBooleanExtra("isFromSelf", false)) importSharedFiles();
      else {
        UiUtils.showMessage(this, "Files are already imported");
        finish();
      }
    } else {
      UiUtils.showToast(this, "Navigate calculator first");
      finish();
    }
  }
}

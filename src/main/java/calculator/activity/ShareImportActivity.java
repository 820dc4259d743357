package calculator.activity;

import core.FileUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import calculator.utility.StorageUtils;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import callback.TaskListener;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import f.b_2;

import importer.FileImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.ImportItem;

import mime.MimeUtils;

import task.FileType;
import task.Task;
import task.TaskStatus;

public class ShareImportActivity extends b_2 implements TaskListener {

  private void importSharedFiles() {
    try {
      Intent intent = getIntent();
      String action = intent.getAction();
      List<Uri> uris = Lists.newArrayList();

      if (Intent.ACTION_SEND_MULTIPLE.equals(action)) uris.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
      else uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));

      List<String> paths = filterSupportedUris(uris);

      if (paths.isEmpty()) throw new Exception("No files available");

      Function<String, ImportItem> mapper = ShareImportActivity::toImportItem;
      List<ImportItem> items = Lists.transform(paths, mapper);
      String targetPath = new File(StorageUtils.getRootDir(), "GalleryFiles").getPath();
      FileImporter importer = FileImporter.newInstance(items, targetPath, FileType.UNKNOWN);
      importer.show(getSupportFragmentManager(), "importTask");
    } catch (Exception e) {
      UiUtils.showToast(this, "Unsupported file type");
      finish();
    }
  }

  private static ImportItem toImportItem(String path) {
    return new ImportItem(-1L, MimeUtils.getMimeType(path), path, null);
  }

  public List<String> filterSupportedUris(List<Uri> uris) {
    List<String> result = new ArrayList<>();

    for (Uri u : uris) {
      String path = FileUtils.getPath(this, u);

      if (!Strings.isNullOrEmpty(path) && StorageUtils.getFileType(path) != FileType.UNKNOWN) {
        result.add(path);
      }
    }
    return result;
  }

  @Override
  public void onStatusChanged(Task task, TaskStatus status) {
    if (status == TaskStatus.RELEASED) finish();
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

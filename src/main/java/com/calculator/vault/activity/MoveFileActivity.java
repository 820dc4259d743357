/*
 * Lets the user browse folders and pick one as a move destination. The picked path goes back to
 * the caller together with the caller's own "list" extra. FolderPickerViewModel holds the current
 * path, the folder list and the load state. Tapping a row loads that folder, and each state change
 * runs updateState, which redraws the list once loading succeeds. Back first asks the view model
 * to navigate up. New folders are requested through CreateFolderDialog, which calls back into
 * createFolder.
 */
package com.calculator.vault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calculator.vault.utility.CommonUtils;

import adapter.FolderAdapter;

import app.binding.ButtonListBinding;
import binding.FileItemBinding;

import app.vault.viewmodel.FolderPickerViewModel;

import dialogs.CreateFolderDialog;

import java.io.File;

import res.LayoutIds;
import res.ResourceIds;

import base.BaseActivity;

import listener.FolderCreateListener;

import data.MediaScanner;

import ads.AdManager;

import types.LoadState;

public class MoveFileActivity extends BaseActivity implements
    FolderAdapter.ItemBinder, Toolbar.OnMenuItemClickListener, FolderCreateListener {
  private ButtonListBinding binding;

  /**
   * Built over the view model's own folders list, so a refresh after a load shows the new contents
   * without passing a list in.
   */
  private FolderAdapter adapter;

  private FolderPickerViewModel viewModel;

  private void openFolder(File folder, View view) {
    // Passes true here, while the reload after creating a folder passes false.
    viewModel.loadPath(folder.getPath(), true);
  }

  private void onNavigationClick(View view) {
    onBackPressed();
  }

  private void updateState(LoadState state) {
    binding.titleText.setText(state == LoadState.LOADING ? "Loading..." : "Move here...");
    // The title is only visible when the folder list is empty, so it acts as the loading or
    // empty-state message.
    binding.titleText.setVisibility(viewModel.folders.isEmpty() ? View.VISIBLE : View.GONE);
    if (state == LoadState.SUCCESS) {
      // The move button appears after the first successful load and is not hidden again here.
      binding.actionButton.setVisibility(View.VISIBLE);
      adapter.refresh();
    }
  }

  private void onMoveClick(View view) {
    returnResult();
  }

  private void returnResult() {
    Intent data = new Intent();
    // Sends back the folder currently being shown, not a tapped row.
    data.putExtra("selectedDir", viewModel.currentPath);
    // The caller's "list" extra is returned unchanged, so the caller receives the items and their
    // destination in one result.
    data.putExtra("list", getIntent().getStringArrayListExtra("list"));
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public void createFolder(String parentPath, String folderName) {
    try {
      // mkdirs returns false when the folder already exists or cannot be made. Both cases go to
      // the catch, which skips the reload and the rescan.
      if (new File(parentPath, folderName).mkdirs()) {
        CommonUtils.showToast(this, "Success");
      } else {
        throw new Exception("Cannot create folder");
      }
      // Reloads the shown path rather than parentPath, so the new folder appears in the list.
      viewModel.loadPath(viewModel.currentPath, false);
      MediaScanner.getInstance().rescan();
    } catch (Exception e) {
      CommonUtils.showToast(this, "Error please try again");
    }
  }

  @Override
  public void bindItem(View view, Object item, int position) {
    // The cast assumes the adapter only ever holds File items.
    bindFileItem(view, (File) item, position);
  }

  public void bindFileItem(View view, File item, int position) {
    FileItemBinding itemBinding = FileItemBinding.bind(view);
    itemBinding.nameText.setText(item.getName());
    // Only the row's action button opens the folder, not a tap on the whole row.
    itemBinding.actionButton.setOnClickListener(v -> openFolder(item, v));
  }

  @Override
  public void finish() {
    super.finish();
    // Runs after every finish, including the one in returnResult.
    AdManager.showInterstitial(this, null);
  }

  @Override
  public void onBackPressed() {
    // The screen closes only when viewModel is still null or navigateUp returns true. A false
    // result keeps the activity open.
    if (viewModel == null || viewModel.navigateUp()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    binding = ButtonListBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    binding.toolbar.setOnMenuItemClickListener(this);
    viewModel = new ViewModelProvider(this)
        .get(FolderPickerViewModel.class);
    adapter =
        FolderAdapter.create(this, viewModel.folders, LayoutIds.itemFolder, this);
    binding.itemList.setLayoutManager(new LinearLayoutManager(this));
    binding.itemList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    binding.itemList.setAdapter(adapter);
    // The observer is tied to this activity's lifecycle, so updateState only runs while the screen
    // is started.
    viewModel.state.observe(this, this::updateState);
    binding.actionButton.setOnClickListener(this::onMoveClick);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    int itmId = item.getItemId();
    if (itmId == ResourceIds.menuMove) {
      returnResult();
    } else if (itmId == ResourceIds.menuCreateFolder) {
      // The dialog receives the current path as the parent, and its answer comes back through
      // createFolder.
      CreateFolderDialog.newInstance(viewModel.currentPath).show(getSupportFragmentManager(), null);
    }
    // Consumes every menu click, including ids not handled above.
    return true;
  }
}

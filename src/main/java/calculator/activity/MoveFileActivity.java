/*
 * Lets the user browse folders and pick one as a destination, which goes back to the caller with
 * the "list" extra it was started with. MoveFileViewModel holds the current path, the folder items
 * and a load state. Tapping a row navigates into that folder, and each SUCCESS state redraws the
 * list. Back and the toolbar arrow both go through popDirectory before the screen may close, and a
 * created folder comes back through onCreateFolder.
 */
package calculator.activity;

import base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import calculator.utility.UiUtils;

import com.calculator.vault.R;

import callbacks.FolderCreateListener;

import dialogs.CreateFolderDialog;

import model.LoadState;

import java.io.File;

import manager.FileWatcher;

import adapters.RecyclerAdapter;

import viewmodel.MoveFileViewModel;

import databinding.ActivityMoveFileBinding;
import databinding.RawItemMoveFileBinding;

public class MoveFileActivity extends BaseActivity implements RecyclerAdapter.ItemBinder<File>,
    Toolbar.OnMenuItemClickListener, FolderCreateListener {
  private ActivityMoveFileBinding binding;
  private MoveFileViewModel viewModel;
  private RecyclerAdapter<File> adapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.binding = ActivityMoveFileBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.toolbar.setNavigationOnClickListener(this::onNavigateClick);
    binding.toolbar.setOnMenuItemClickListener(this);
    this.viewModel = new ViewModelProvider(this).get(MoveFileViewModel.class);
    // The adapter reads viewModel.items; onStateChanged calls refresh once a load succeeds so new
    // contents appear.
    this.adapter = RecyclerAdapter.create(this, viewModel.items, R.layout.raw_item_move_file, this);
    binding.folderList.setLayoutManager(new LinearLayoutManager(this));
    binding.folderList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    binding.folderList.setAdapter(adapter);
    viewModel.loadState.observe(this, this::onStateChanged);
  }

  @Override public void onBindItem(View itemView, File item, int pos) {
    var itemBinding = RawItemMoveFileBinding.bind(itemView);
    itemBinding.nameView.setText(item.getName());
    itemBinding.root.setOnClickListener(v -> openFolder(item, v));
  }

  @Override public void onBackPressed() {
    // The screen closes only when viewModel is null or popDirectory returns true; a false result
    // consumes the press.
    if (viewModel == null || viewModel.popDirectory()) {
      super.onBackPressed();
    }
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.action_move) {
      var intent = new Intent();
      // The destination is the folder shown now, and the launching intent's "list" extra is passed
      // back unchanged, so the caller gets both in one result.
      intent.putExtra("selectedDir", viewModel.currentPath);
      intent.putExtra("list", getIntent().getStringArrayListExtra("list"));
      setResult(RESULT_OK, intent);
      finish();
    } else if (itemId == R.id.action_create) {
      var dialog = CreateFolderDialog.newInstance(viewModel.currentPath);
      dialog.show(getSupportFragmentManager(), null);
    }
    return true;
  }

  @Override public void onCreateFolder(String path, String name) {
    try {
      // mkdirs returns false when it created nothing, including when the folder already exists;
      // throwing sends that case to the same error toast as any other exception.
      if (!new File(path, name).mkdirs()){
        throw new Exception("Cannot create folder");
      }
      UiUtils.showToast(MoveFileActivity.this, "Success");
      // Reloads the current folder with false, where a folder tap passes true, so the new folder
      // shows in the list.
      viewModel.navigateTo(viewModel.currentPath, false);
      FileWatcher.getInstance().notifyChanged();
    } catch (Exception e){
      UiUtils.showToast(MoveFileActivity.this, "Error please try again");
    }
  }

  private void openFolder(File folder, View view) {
    viewModel.navigateTo(folder.getPath(), true);
  }

  private void onNavigateClick(View v) {
    onBackPressed();
  }

  private void onStateChanged(LoadState state) {
    binding.moveHereButton.setText(state == LoadState.LOADING ? "Loading..." : "Move here...");
    // The move button shows only while the folder list is empty, reading "Loading..." during a
    // load.
    binding.moveHereButton.setVisibility(viewModel.items.isEmpty() ? View.VISIBLE : View.GONE);
    if (state == LoadState.SUCCESS) {
      adapter.refresh();
    }
  }
}

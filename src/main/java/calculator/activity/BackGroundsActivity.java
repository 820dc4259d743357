/*
 * Shows a two-column grid of background images from BackgroundViewModel, with a lock icon on items
 * not marked available. Tapping an item, or picking an image from the gallery, passes a
 * BackgroundItem to viewModel.setBackground. Its applyStatus drives a progress dialog: LOADING
 * shows it, SUCCESS closes it, reports success and finishes with RESULT_OK, and ERROR closes it
 * and shows an error message. The grid is redrawn when loadStatus reports SUCCESS. The gallery
 * button is hidden when the "fromLock" extra is true.
 */
package calculator.activity;

import adapters.RecyclerAdapter;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import base.BaseActivity;

import calculator.utility.UiUtils;

import com.bumptech.glide.Glide;
import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import databinding.ActivityBackgroundsBinding;
import databinding.RawItemBgBinding;

import entity.BackgroundItem;

import state.Status;

import viewmodel.BackgroundViewModel;

public class BackGroundsActivity extends BaseActivity implements RecyclerAdapter.ItemBinder<BackgroundItem> {

    private RecyclerAdapter<BackgroundItem> backgroundAdapter;
    private BackgroundViewModel viewModel;

    @Override
    public void onBindItem(final View view, final BackgroundItem item, final int position) {
        final RawItemBgBinding binding = RawItemBgBinding.bind(view);
        Glide.with(this)
           .load(item.imageUrl)
           .into(binding.ivBackground);
        binding.getRoot().setOnClickListener((v) -> selectBackground(item, v));
        // The lock icon is visible only when item.available is false. The click above still calls
        // selectBackground either way.
        binding.ivLock.setVisibility(item.available ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActivityBackgroundsBinding binding = ActivityBackgroundsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener((v) -> goBack(v));

        viewModel = new ViewModelProvider(this).get(BackgroundViewModel.class);
        backgroundAdapter = RecyclerAdapter.create(this, viewModel.backgrounds, R.layout.raw_item_bg, this);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        binding.recyclerView.setAdapter(backgroundAdapter);

        // Registered in onCreate, before the activity starts. GetContent delivers the chosen
        // content Uri, or null when the user backs out.
        final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(
           new ActivityResultContracts.GetContent(), (result) -> onImagePicked(result)
        );

        viewModel.loadStatus.observe(this, (result) -> onBackgroundsLoaded(result));

        final boolean isLockBg = getIntent().getBooleanExtra("fromLock", false);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        binding.btnGallery.setVisibility(isLockBg ? View.INVISIBLE : View.VISIBLE);
        binding.btnGallery.setOnClickListener((v) -> launchGalleryPicker(pickImageLauncher, v));

        final View customProgressView = UiUtils.inflateView(this, R.layout.dialog_download_progress);
        // One dialog is built up front and reused for every applyStatus change.
        final AlertDialog progressDialog =
           new MaterialAlertDialogBuilder(this)
              .setView(customProgressView)
              .create();
        viewModel.applyStatus.observe(this, (state) -> onSetBackgroundState(progressDialog, state));
    }

    private void onSetBackgroundState(
       final AlertDialog progressDialog,
       final Status state
    ) {
        if (state == Status.LOADING) {
            progressDialog.show();
        } else if (state == Status.SUCCESS) {
            progressDialog.dismiss();
            UiUtils.showMessage(this, "Lock background has been set");
            setResult(RESULT_OK);
            finish();
        } else if (state == Status.ERROR) {
            progressDialog.dismiss();
            UiUtils.showMessage(this, "Error setting gallery background\n try again");
        }
    }

    private static void launchGalleryPicker(
       final ActivityResultLauncher<String> pickImageLauncher,
       final View view
    ) {
        pickImageLauncher.launch("image/*");
    }

    private void onBackgroundsLoaded(final Status state) {
        if (state == Status.SUCCESS) {
            backgroundAdapter.notifyDataSetChanged();
        }
    }

    private void onImagePicked(final Uri result) {
        // A null Uri means nothing was picked, so nothing is applied.
        if (result == null) {
            return;
        }
        final String uri = result.toString();
        // The same Uri string is passed as both constructor arguments.
        final BackgroundItem pickedImage = new BackgroundItem(uri, uri);
        viewModel.setBackground(this, pickedImage);
    }


    private void goBack(final View view) {
        onBackPressed();
    }

    private void selectBackground(final BackgroundItem item, final View view) {
        viewModel.setBackground(this, item);
    }
}
